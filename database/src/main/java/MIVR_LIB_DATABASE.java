import com.cisco.database.log.LogCatalog;

/* Log moment Database Access Service mnemonic catalog
 */
public class MIVR_LIB_DATABASE extends LogCatalog {
    /**
     * The only state is the name MIVR handed to LogCatalog.
     */
    public MIVR_LIB_DATABASE() {
       super ("MIVR");
    }
}
