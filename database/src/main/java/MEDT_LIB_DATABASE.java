/*
 * Defines a log catalog whose constructor hands the mnemonic MEDT to LogCatalog.
 */
import com.cisco.database.log.LogCatalog;

public class MEDT_LIB_DATABASE extends LogCatalog {

    public MEDT_LIB_DATABASE (){
        super("MEDT");
    }
};
