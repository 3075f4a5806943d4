import com.cisco.database.log.LogCatalog;

/**
 *
 * Log moment Database Administration Service mnemonic catalog
 */
public class MADM_LIB_DATABASE extends LogCatalog {

    /**
     * The only state is the name MADM handed to LogCatalog.
     */
    public MADM_LIB_DATABASE() {
        super ("MADM");
    }
};
