/*
 * Defines a log catalog whose constructor hands the mnemonic MCVD to LogCatalog.
 */
import com.cisco.database.log.LogCatalog;

public class MCVD_LIB_DATABASE extends LogCatalog {

    public MCVD_LIB_DATABASE() {
        super ("MCVD");
    }
};
