/*
 * Runs replication commands by launching a setup script through sudo as root, and turns the
 * script's text output into booleans, status codes and detail objects. main calls the helpers in a
 * fixed order on three template names. It finds the group names, checks publications and
 * templates, stops, lists, starts and merge-checks replicates, deletes and recreates templates,
 * then reads repair, error and receive statistics and stops and cleanstarts two named nodes. Each
 * helper builds its own argument list, starts a process for each command, reads the output and
 * waits for the exit; when its try block throws, it logs the error and returns a failure value or
 * whatever it had collected so far. The only state shared across calls is the final fields holding
 * the script path, the sudo path and the command strings. The delete, stop and start helpers first
 * list replicates through getAllReplDetailsForTemplate, and checkReplicateWithMerge asks
 * getOtherServerName for a missing target group.
 */
package com.cisco.database.replication.test;

import com.cisco.database.replication.CdrErrorDetails;
import com.cisco.database.replication.CdrReceiveQueueDetails;
import com.cisco.database.replication.ReplicateDetails;
import com.cisco.database.replication.ServerDetails;
import com.cisco.database.util.DBException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Test driver for the replication helpers. Every helper runs uccxReplSetup.sh through sudo as
 * root, blocks until the child process ends, and parses its merged stdout and stderr by fixed line
 * positions and token indexes. A change in the command output layout therefore shifts the fields
 * each helper reads.
 */
public class TestCdrUtils {

    /**
     * These are the script's subcommand words, always placed at argument index 4. EXECUTE_CMD is
     * followed by a cdr command string and its options. DEL_TEMPLATE and DEFINE_TEMPLATE are
     * followed directly by a group name and a template name.
     */
    private static final String DEL_TEMPLATE = "deleteTemplate";
    private static final String DEFINE_TEMPLATE = "defineTemplate";
    private static final String EXECUTE_CMD = "executeCmd";

    /**
     * Results are only printed, so a failing step does not stop the steps after it. Only a failed
     * host lookup ends the run early. The order still matters, because later steps read the state
     * that earlier ones leave behind: the listings after the stop and start steps show isActive,
     * and the existence checks after the delete step are expected to print false.
     */
    public static void main(String[] args) {
        // The same three template names are used in every step. Only the first two are recreated
        // near the end, so template_fcrsvr stays deleted after a full run.
        String template_db_cra = "template_db_cra";
        String template_db_cra_repository = "template_db_cra_repository";
        String template_fcrsvr = "template_fcrsvr";

        TestCdrUtils cdrUtils = new TestCdrUtils();

        // These are filled in order. groupOtherServerName is looked up with groupLocalServerName,
        // so the local group name must be set first.
        String localHostname = null;
        String groupLocalServerName = null;
        String groupOtherServerName = null;

        // Every check below needs the host name, so the run ends if the lookup fails.
        try {
            InetAddress addr = InetAddress.getLocalHost();
            localHostname = addr.getHostName();
        } catch (UnknownHostException e) {
            System.out.println("Unable to get Hostname");
            return;
        }

        // get local servername
        groupLocalServerName = "g_" + localHostname.toLowerCase().replace("-", "_") + "_uccx";
        // The group name is "g_" plus the lower-cased host name with '-' replaced by '_', plus
        // "_uccx". Example: "UCCX-Node-1" gives "g_uccx_node_1_uccx". The helpers repeat this
        // derivation, so the forms must stay identical for names built here to match theirs.
        System.out.println("Local Group servername: " + groupLocalServerName);

        // getOtherServerName compares the group name with the first column of "cdr list server",
        // so it needs the group form rather than the host name.
        groupOtherServerName = cdrUtils.getOtherServerName(groupLocalServerName);
        // getOtherServerName returns "" when every listed line matches the local group or when its
        // command fails, and that empty text is what gets printed here.
        System.out.println("Get other server name using localservername: otherServerName: " + groupOtherServerName);

        // get all server details
        System.out.println("Check getServerDetails  : size(): > 0 is success:  "
                + cdrUtils.getServerDetails().size());

        System.out.println("*******************************************************************************");

        // doesPublicationExist declares DBException, so these six calls share one try block. One
        // exception skips the checks that remain in the block but none of the later steps.
        try {
            // Argument 0 checks publication on the local group and 1 checks subscription on the
            // other group. A result of 1 means yes and -1 means no or error.
            System.out.println("Check doesPublication for template : " + template_db_cra +
                    "Exist on groupLocalServerName:" + groupLocalServerName + ": result : "
                    + cdrUtils.doesPublicationExist(0, template_db_cra, localHostname));

            System.out.println("Check doesPublication for template : " + template_db_cra +
                    "Exist on groupLocalServerName:" + groupOtherServerName + ": result : "
                    + cdrUtils.doesPublicationExist(1, template_db_cra, groupOtherServerName));

            System.out.println("Check doesPublication for template : " + template_db_cra_repository +
                    "Exist on groupLocalServerName:" + groupLocalServerName + ": result : "
                    + cdrUtils.doesPublicationExist(0, template_db_cra_repository, localHostname));

            System.out.println("Check doesPublication for template : " + template_db_cra_repository +
                    "Exist on groupLocalServerName:" + groupOtherServerName + ": result : "
                    + cdrUtils.doesPublicationExist(1, template_db_cra_repository, groupOtherServerName));

            System.out.println("Check doesPublication for template : " + template_fcrsvr +
                    "Exist on groupLocalServerName:" + groupLocalServerName + ": result : "
                    + cdrUtils.doesPublicationExist(0, template_fcrsvr, localHostname));

            System.out.println("Check doesPublication for template : " + template_fcrsvr +
                    "Exist on groupLocalServerName:" + groupOtherServerName + ": result : "
                    + cdrUtils.doesPublicationExist(1, template_fcrsvr, groupOtherServerName));

        } catch (DBException e) {
            System.out.println("Unable to check doesPubExist: " + e.getLocalizedMessage());
        }

        System.out.println("*******************************************************************************");
        System.out.println("Check doesTemplateExist : ");
        // doesTemplateExist decides from the fourth output line alone. It returns false when that
        // line begins with "INVALID" and also on any error, so false by itself does not tell a
        // missing template from a failed command.
        System.out.println(" doesTemplateExist for template : " + template_db_cra + " : "
                + cdrUtils.doesTemplateExist(template_db_cra));
        
        System.out.println(" doesTemplateExist for template : " + template_db_cra_repository + " : "
                + cdrUtils.doesTemplateExist(template_db_cra_repository));

        System.out.println(" doesTemplateExist for template : " + template_fcrsvr + " : "
                + cdrUtils.doesTemplateExist(template_fcrsvr));

        // A null target server makes the stop helper list the replicates on the local host's group
        // and run the stop there. It returns true when replicates were found and no exception
        // occurred.
        System.out.println("*******************************************************************************");
        // stop replicates for template on server
        System.out.println("Check stopAllReplicatesForTemplateOnServer  : " + template_db_cra
                + " sourceServer : " + localHostname
                + " targetServer : " + null
                + " result : " + cdrUtils.stopAllReplicatesForTemplateOnServer(template_db_cra, localHostname, null));

        System.out.println("Check stopAllReplicatesForTemplateOnServer  : " + template_db_cra_repository
                + " sourceServer : " + localHostname
                + " targetServer : " + null
                + " result : " + cdrUtils.stopAllReplicatesForTemplateOnServer(template_db_cra_repository, localHostname, null));

        System.out.println("Check stopAllReplicatesForTemplateOnServer  : " + template_fcrsvr
                + " sourceServer : " + localHostname
                + " targetServer : " + null
                + " result : " + cdrUtils.stopAllReplicatesForTemplateOnServer(template_fcrsvr, localHostname, null));

        System.out.println("*******************************************************************************");
        // get all replicates for templates on server ("cdr list replset")
        Map<String, ReplicateDetails> replicateDetails = null;
        // These four locals are reused by all six listing blocks below. Each block reassigns
        // replicateDetails and itr before it reads them.
        ReplicateDetails replDetails = null;
        Iterator itr = null;
        Map.Entry entry = null;

        // get all replicate for template on server
        replicateDetails = cdrUtils.getAllReplDetailsForTemplate(template_db_cra, localHostname);
        // For an empty map the loop below prints nothing.
        if (replicateDetails != null)  itr = replicateDetails.entrySet().iterator();

        // The size counts distinct replicate names whose REPLICATE line begins with the template
        // name.
        System.out.println("Check getAllReplDetailsForTemplate  : " + template_db_cra + " size(): > 0 is success: "
                + replicateDetails.size());

        // Each value was built from one REPLICATE block. isActive holds what the STATE line said
        // when the list was read, so this shows whether the stop just above took effect.
        while (itr.hasNext()) {
            entry = (Map.Entry) itr.next();
            replDetails = (ReplicateDetails) entry.getValue();
            System.out.println(" check stopped or not : "
                    + "Repl Name : " + replDetails.getReplName()
                    + " Is Active:  " + replDetails.isActive());
        }

        // get all replicate for template on server
        replicateDetails = cdrUtils.getAllReplDetailsForTemplate(template_db_cra_repository, localHostname);
        if (replicateDetails != null)  itr = replicateDetails.entrySet().iterator();

        System.out.println("Check getAllReplDetailsForTemplate  : " + template_db_cra_repository + " size(): > 0 is success: "
                + replicateDetails.size());

        while (itr.hasNext()) {
            entry = (Map.Entry) itr.next();
            replDetails = (ReplicateDetails) entry.getValue();
            System.out.println(" check stopped or not : "
                                + "Repl Name : " + replDetails.getReplName()
                                + " Is Active:  " + replDetails.isActive());
        }

        // get all replicate for template on server
        replicateDetails = cdrUtils.getAllReplDetailsForTemplate(template_fcrsvr, localHostname);
        if (replicateDetails != null)  itr = replicateDetails.entrySet().iterator();

        System.out.println("Check getAllReplDetailsForTemplate  : " + template_fcrsvr + " size(): > 0 is success: "
                + replicateDetails.size());

        while (itr.hasNext()) {
            entry = (Map.Entry) itr.next();
            replDetails = (ReplicateDetails) entry.getValue();
            System.out.println(" check stopped or not : "
                    + "Repl Name : " + replDetails.getReplName()
                    + " Is Active:  " + replDetails.isActive());
        }

        // With a null target the start helper uses the local group. It looks only at the first
        // listed replicate and runs the start command only if that replicate is inactive. The
        // helper returns true even when the list is empty.
        System.out.println("*******************************************************************************");
        // start replicates for template on server
        System.out.println("Check startAllReplicatesForTemplateOnServer  : " + template_db_cra
                + " sourceServer : " + localHostname
                + " targetServer : " + null
                + " result : " + cdrUtils.startAllReplicatesForTemplateOnServer(template_db_cra, localHostname, null));

        System.out.println("Check startAllReplicatesForTemplateOnServer  : " + template_db_cra_repository
                + " sourceServer : " + localHostname
                + " targetServer : " + null
                + " result : " + cdrUtils.startAllReplicatesForTemplateOnServer(template_db_cra_repository, localHostname, null));

        System.out.println("Check startAllReplicatesForTemplateOnServer  : " + template_fcrsvr
                + " sourceServer : " + localHostname
                + " targetServer : " + null
                + " result : " + cdrUtils.startAllReplicatesForTemplateOnServer(template_fcrsvr, localHostname, null));

        // With a null target, checkReplicateWithMerge asks getOtherServerName for the other group,
        // using the local group name, and passes the answer as the -R argument.
        System.out.println("*******************************************************************************");
        //cdr check replset with merge
        System.out.println("Check checkReplicateWithMerge  : " + template_db_cra
                + " sourceServer : " + localHostname
                + " targetServer : " + null
                + " result : " + cdrUtils.checkReplicateWithMerge(template_db_cra, localHostname, null));

        System.out.println("Check checkReplicateWithMerge  : " + template_db_cra_repository
                + " sourceServer : " + localHostname
                + " targetServer : " + null
                + " result : " + cdrUtils.checkReplicateWithMerge(template_db_cra_repository, localHostname, null));

        System.out.println("Check checkReplicateWithMerge  : " + template_fcrsvr
                + " sourceServer : " + localHostname
                + " targetServer : " + null
                + " result : " + cdrUtils.checkReplicateWithMerge(template_fcrsvr, localHostname, null));

        // This second round of listings, taken after the start and merge-check steps, shows
        // whether each replicate is now active.
        System.out.println("*******************************************************************************");

        // get all replicate for template on server
        replicateDetails = cdrUtils.getAllReplDetailsForTemplate(template_db_cra, localHostname);
        if (replicateDetails != null)  itr = replicateDetails.entrySet().iterator();

        System.out.println("Check getAllReplDetailsForTemplate  : " + template_db_cra + " size(): > 0 is success: "
                + replicateDetails.size());

        while (itr.hasNext()) {
            entry = (Map.Entry) itr.next();
            replDetails = (ReplicateDetails) entry.getValue();
            System.out.println(" check start or not : "
                            + "Repl Name : " + replDetails.getReplName()
                            + " Is Active:  " + replDetails.isActive());
        }

        // get all replicate for template on server
        replicateDetails = cdrUtils.getAllReplDetailsForTemplate(template_db_cra_repository, localHostname);
        if (replicateDetails != null)  itr = replicateDetails.entrySet().iterator();

        System.out.println("Check getAllReplDetailsForTemplate  : " + template_db_cra_repository + " size(): > 0 is success: "
                + replicateDetails.size());

        while (itr.hasNext()) {
            entry = (Map.Entry) itr.next();
            replDetails = (ReplicateDetails) entry.getValue();
            System.out.println(" check start or not : "
                                    + "Repl Name : " + replDetails.getReplName()
                                    + " Is Active:  " + replDetails.isActive());
        }

        // get all replicate for template on server
        replicateDetails = cdrUtils.getAllReplDetailsForTemplate(template_fcrsvr, localHostname);
        if (replicateDetails != null)  itr = replicateDetails.entrySet().iterator();

        System.out.println("Check getAllReplDetailsForTemplate  : " + template_fcrsvr + " size(): > 0 is success: "
                + replicateDetails.size());

        while (itr.hasNext()) {
            entry = (Map.Entry) itr.next();
            replDetails = (ReplicateDetails) entry.getValue();
            System.out.println(" check start or not : "
                    + "Repl Name : " + replDetails.getReplName()
                    + " Is Active:  " + replDetails.isActive());
        }

        // Each delete lists the template's replicates, deletes the template, and then deletes each
        // listed replicate. It returns false when the template delete fails, or when no replicates
        // were listed, because deleteAllReplicates returns false for an empty map.
        System.out.println("*******************************************************************************");

        // cdr delete template
        System.out.println("Check deleteTemplateAndAllReplForTemplate  : " + template_db_cra + " using Server : "
        + localHostname + ": result : " + cdrUtils.deleteTemplateAndAllReplForTemplate(template_db_cra, localHostname));

        // cdr delete template
        System.out.println("Check deleteTemplateAndAllReplForTemplate  : " + template_db_cra_repository + " using Server : "
                + localHostname + ": result : " + cdrUtils.deleteTemplateAndAllReplForTemplate(template_db_cra_repository, localHostname));

        // cdr delete template
        System.out.println("Check deleteTemplateAndAllReplForTemplate  : " + template_fcrsvr + " using Server : "
                + localHostname + ": result : " + cdrUtils.deleteTemplateAndAllReplForTemplate(template_fcrsvr, localHostname));

        // These checks reuse doesTemplateExist, so "false" here means either that the fourth
        // output line began with INVALID or that the command failed.
        System.out.println("*******************************************************************************");
        // verify whether deleted
        System.out.println("Check whether " + template_db_cra + " are deleted or not: if false deleted : "
                        + cdrUtils.doesTemplateExist(template_db_cra));

        System.out.println("Check whether " + template_db_cra_repository + " are deleted or not: if false deleted : "
                + cdrUtils.doesTemplateExist(template_db_cra_repository));

        System.out.println("Check whether " + template_fcrsvr + " are deleted or not: if false deleted : "
                + cdrUtils.doesTemplateExist(template_fcrsvr));

        // Each template is defined on the local host's group. The result is true only when the
        // define process started, ran to the end and exited with code 0.
        System.out.println("*******************************************************************************");
        // recreate deleted templates
        System.out.println("Check createTemplateAndRealize  : " + template_db_cra + " using Server : "
                        + localHostname + ": result : "
                        + cdrUtils.createTemplateAndRealize(template_db_cra, localHostname, "db_cra"));

        System.out.println("Check createTemplateAndRealize  : " + template_db_cra_repository + " using Server : "
                + localHostname + ": result : "
                + cdrUtils.createTemplateAndRealize(template_db_cra_repository, localHostname, "db_cra_repository"));

        System.out.println("*******************************************************************************");

        // verify whether recreated
        System.out.println("Check whether " + template_db_cra + " are created or not: if true created : "
                + cdrUtils.doesTemplateExist(template_db_cra));

        System.out.println("Check whether " + template_db_cra_repository + " are created or not: if true created: "
                + cdrUtils.doesTemplateExist(template_db_cra_repository));

        // Repair checks return true when no matching output line has a second column other than
        // "Completed", so empty output also prints true.
        System.out.println("*******************************************************************************");

        // check whether sync is complete and error details
        System.out.println("Check if isRepairJobCompleted  for " + template_db_cra + ": "
                + cdrUtils.isRepairJobCompleted(template_db_cra));

        System.out.println("Check if isRepairJobCompleted  for " + template_db_cra + ": "
                + cdrUtils.isRepairJobCompleted(template_db_cra_repository));

        System.out.println("Check if isRepairJobCompleted :for " + template_db_cra + " : "
                + cdrUtils.isRepairJobCompleted(template_fcrsvr));

        // The error list is empty both when there are no error rows and when the command fails, so
        // a size of 0 does not tell the two apart.
        System.out.println("*******************************************************************************");

        // get cdr error details
        System.out.println("Check if getCdrErrorDetails : : " + cdrUtils.getCdrErrorDetails(localHostname).size());

        // The history map is keyed by the column-1 text of each ten-column row, so rows with the
        // same key collapse and the size counts distinct keys.
        System.out.println("*******************************************************************************");
        // cdr stats receive
        System.out.println("Check if getLastHistory  for server: " + cdrUtils.getLastHistory(localHostname).size());

        System.out.println("*******************************************************************************");
        // Both nodes are stopped before either is cleanstarted. The node names are passed as
        // given, without the group-name derivation.
        System.out.println("cdr stop testnode_70" + cdrUtils.doCleanStartOnServer("cdr stop", "testnode_70"));

        // "cdr stop" goes through the same helper as cleanstart. It passes the command and the
        // node name unchanged after -c and returns true once the process has ended, whatever its
        // exit code.
        System.out.println("cdr stop testnode_64" + cdrUtils.doCleanStartOnServer("cdr stop", "testnode_64"));

        // Cleanstart is issued only after both nodes have been stopped by the two calls above.
        System.out.println("cdr start testnode_70" + cdrUtils.doCleanStartOnServer("cdr cleanstart", "testnode_70"));

        System.out.println("cdr start testnode_64" + cdrUtils.doCleanStartOnServer("cdr cleanstart", "testnode_64"));
    }

    /**
     * Each command string goes to the script as one argument. ProcessBuilder does not use a shell,
     * so "cdr list replset" arrives as a single entry and is not split on its spaces.
     */
    private final String CDR_LIST_REPLSET = "cdr list replset";
    /**
     * The brief listing is read only by doesTemplateExist, which looks at its fourth line. The
     * full listing at CDR_LIST_TEMPLATE is read only by doesPublicationExist, which looks at its
     * first line.
     */
    private final String CDR_LIST_TEMPLATE_BRIEF = "cdr list temp brief";
    private final String CDR_LIST_TEMPLATE = "cdr list temp";
    /**
     * Both getServerDetails and getOtherServerName run this listing but read it differently.
     * getServerDetails skips two header lines; getOtherServerName reads every line from the top.
     */
    private final String CDR_LIST_SERVER = "cdr list server";
    private final String CDR_STOP_REPLSET = "cdr stop replset";
    private final String CDR_START_REPLSET = "cdr start replset";
    private final String CDR_CLEANSTART = "cdr cleanstart";
    private final String CDR_ERROR = "cdr error";
    private final String CDR_RECEIVEQUEUE_DETAILS = "cdr stats recv";
    /**
     * isRepairJobCompleted joins this string with " | grep " and the template name into one
     * argument, so the pipe text reaches the script inside a single command string.
     */
    private final String CDR_LIST_REPAIR = "cdr list repair";
    private final String CDR_DEL_REPLSET = "cdr delete replicateset";
    private final String CDR_DEL_REPL = "cdr delete replicate";
    private final String CDR_CHECK_REPLSET = "cdr check replicateset";

    /**
     * If UCCX_HOME is unset, getenv gives null and string concatenation turns it into the text
     * "null". The script path then becomes "null/bin/uccxReplSetup.sh", and every command fails
     * when the process starts. Example: with UCCX_HOME=/opt/x the path is
     * /opt/x/bin/uccxReplSetup.sh.
     */
    private final String rootDir =  System.getenv("UCCX_HOME");
    /**
     * The separator is read once per instance and feeds both the script path and the sudo path
     * below.
     */
    private final String fileSep = System.getProperty("file.separator");

    /**
     * The script path is built once per instance from UCCX_HOME and the platform file separator.
     */
    private final String uccxReplSetup = rootDir+fileSep+"bin"+fileSep+"uccxReplSetup.sh";
    /**
     * This yields /usr/bin/sudo when the separator is "/".
     */
    private final String sudoStr = fileSep + "usr" + fileSep + "bin" + fileSep + "sudo";

    /**
     * deletes replicates  cdr delete replicate replicate_name
     *
     * @param replNames
     * @param server
     */
    public boolean deleteAllReplicates(Map<String, ReplicateDetails> replNames, String server) {
        // For each map entry, one process runs "cdr delete replicate -c group name", and the next
        // process starts only after the previous one has ended. The method returns false on any
        // exception, and also for a null or empty map, because proc then stays null. Otherwise the
        // last process's exit code decides the result.
        Process proc = null;
        BufferedReader br = null;
        List<String> commandList = null;
        ProcessBuilder procBuilder = null;

        try {
            System.out.println("Entering CdrUtils --> deleteAllReplicates ");

            // The server name is turned into the group form used by the other helpers. The String
            // overload of replace gives the same result as the char form used elsewhere.
            String groupName = "g_" + server.toLowerCase().replace("-", "_") + "_uccx";

            // When the map is null or empty this block is skipped and no process runs.
            if (replNames != null && replNames.size() > 0) {
                ReplicateDetails repldet = null;
                Iterator itr = replNames.entrySet().iterator();
                Map.Entry entry = null;
                while (itr.hasNext()) {
                    entry = (Map.Entry) itr.next();
                    repldet = (ReplicateDetails) entry.getValue();

                    // add(index, value) requires index <= size, so the adds must run in ascending
                    // order with no gap, or IndexOutOfBoundsException is thrown. The constructor
                    // argument is only an initial capacity and may be smaller than the number of
                    // adds.
                    commandList = new ArrayList<String>(9);

                    // Indexes 0 to 3 are the same in every helper: sudo, "-u", "root" and the
                    // script path, so the script always runs as root.
                    commandList.add(0, sudoStr);
                    commandList.add(1, "-u");
                    commandList.add(2, "root");
                    commandList.add(3, uccxReplSetup);
                    commandList.add(4, EXECUTE_CMD);
                    commandList.add(5, CDR_DEL_REPL);
                    commandList.add(6, "-c");
                    commandList.add(7, groupName);
                    commandList.add(8, repldet.getReplName());

                    System.out.println(" Deleting replicate : " + repldet.getReplName());

                    System.out.println(" CdrUtils--> deleteAllReplicates : commandList :" + commandList);

                    procBuilder = new ProcessBuilder(commandList);
                    // Merging stderr into stdout means reading one stream drains both. Without it,
                    // output the child writes to an unread stderr pipe could fill the pipe and
                    // stop the child.
                    procBuilder.redirectErrorStream(true);

                    proc = procBuilder.start();
                    br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                    // Only the first output line of each delete is read and logged. The rest is
                    // not read before waitFor and close.
                    if (br != null)  {
                        System.out.println(" output if any : " + br.readLine());
                    }

                    // waitFor must come before exitValue below, because exitValue throws
                    // IllegalThreadStateException while the process is still running.
                    proc.waitFor();
                    // The reader is closed on every pass, and the finally block closes the last
                    // one again. A second close on a BufferedReader does nothing.
                    br.close();
                    System.out.println("Deleted Repl :" + repldet.getReplName());
                }
            }

        } catch (Exception e) {
            System.out.println("Unable to delete replicates:" + e.getLocalizedMessage());

            // proc refers to the process of the replicate being handled when the exception
            // occurred, or to an earlier one that has already ended.
            if (proc != null)  proc.destroy();

            return false;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        // proc holds only the last replicate's process, so an earlier replicate that exited
        // non-zero does not change the result.
        if(null != proc && 0 == proc.exitValue()) {
            System.out.println("Executed the python script [uccx_repl_setup deleteReplicates] with no errors");
        } else {
            System.out.println("Errors in executing the python script [uccx_repl_setup deleteReplicates], please check python errors output file");
            return false;
        }

        return true;
    }

    /**
     * deletes template cdr delete temp templaneName
     *
     * @param templateName
     * @param server
     */
    public boolean deleteTemplateAndAllReplForTemplate(String templateName, String server) {
        // The result is false if the template delete throws or exits non-zero. Otherwise it is
        // whatever deleteAllReplicates returns for the replicates listed before the delete, and
        // that is false when none were listed. A successful delete of a template with no
        // replicates therefore still returns false.
        List<String> commandList = null;
        Process proc = null;
        ProcessBuilder procBuilder = null;

        BufferedReader bufferedReader = null;

        // get all the replicates for the template first, delete the template and then the replicates
        Map<String,ReplicateDetails> replDetails = getAllReplDetailsForTemplate(templateName, server);
        // The replicate map is taken before the template delete runs, so the listing reflects the
        // template's replicates as they were before deletion.
        System.out.println("CdrUtils --> deleteTemplateAndAllReplForTemplate-> replicateList size: " + replDetails.size());

        String groupName = "g_" + server.toLowerCase().replace("-", "_") + "_uccx";
        System.out.println("CdrUtils --> deleteTemplateAndAllReplForTemplate-> groupName: " + groupName + " templateName: " + templateName);

        // The command is: sudo -u root script deleteTemplate group template. The group and
        // template are separate list entries, so neither is split or interpreted by a shell.
        commandList = new ArrayList<String>(7);

        commandList.add(0, sudoStr);
        commandList.add(1, "-u");
        commandList.add(2, "root");
        commandList.add(3, uccxReplSetup);
        commandList.add(4, DEL_TEMPLATE);
        commandList.add(5, groupName);
        commandList.add(6, templateName);

        try {
            procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);

            proc = procBuilder.start();
            bufferedReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            System.out.println("Execute --> CDR_DEL_TEMPLATE : commandList: " + commandList);

            String line;
            // The output is drained to its end before waitFor so the child never blocks on a full
            // pipe.
            while((line = bufferedReader.readLine()) != null){
                System.out.println("line : " + line);
            }

            // By the time waitFor runs, readLine has returned null, meaning the output stream is
            // finished. An InterruptedException from waitFor is caught below and returns false.
            proc.waitFor();

            System.out.println("Executed succesfully --> CDR_DEL_REPLSET : commandList: " + commandList);

        } catch (Exception e) {
            System.out.println("Failed to execute [uccx_repl_setup deleteTemplate] python script" + e.getLocalizedMessage());
            return false;
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        // Reached only when the process started and ran, since any exception has already returned
        // false. A non-zero exit code stops the method before the replicate deletion.
        if(null != proc && 0 == proc.exitValue()) {
            System.out.println("Executed the python script [uccx_repl_setup deleteTemplate] with no errors");
        } else {
            System.out.println("Errors in executing the python script [uccx_repl_setup deleteTemplate], please check python errors output file");
            return false;
        }

        // Replicate deletion runs only after the template delete exited with code 0.
        System.out.println("Calling deleteAllReplicates from delAllrepland **** " + replDetails.size());
        return deleteAllReplicates(replDetails, server);
    }

    /**
     * gets all details of replicates for given template on server - is used for start , stop and check replicates
     *
     * @param templateName
     * @param server
     */
    public Map<String, ReplicateDetails> getAllReplDetailsForTemplate(String templateName, String server) {
        // The command is "cdr list replset -c group template". The output is scanned line by line
        // into a map keyed by replicate name. The map is created before anything else that can
        // throw, so on any exception the method returns the entries parsed so far, never null.
        Map<String, ReplicateDetails> replicateDetails = null;

        String line = null;
        Process proc = null;
        List<String> commandList = null;
        BufferedReader bufferedReader = null;

        try {
            // The capacity of 5 is only a sizing hint for the HashMap.
            replicateDetails = new HashMap<String, ReplicateDetails>(5);
            // A null server throws NullPointerException here. It is caught below and the empty map
            // is returned, which the stop and start helpers then treat as having no replicates.
            String groupName = "g_" + server.toLowerCase().replace('-', '_') + "_uccx";

            System.out.println("CDRUtils --> getAllReplDetailsForTemplate : templateName: " + templateName + "server: " + server);
            System.out.println("CdrUtils --> getAllReplDetailsForTemplate : groupName: " + groupName);

            // The template name is the last of nine arguments, after "-c" and the group.
            commandList = new ArrayList<String>(9);

            commandList.add(0, sudoStr);
            commandList.add(1, "-u");
            commandList.add(2, "root");
            commandList.add(3, uccxReplSetup);
            commandList.add(4, EXECUTE_CMD);
            commandList.add(5, CDR_LIST_REPLSET);
            commandList.add(6, "-c");
            commandList.add(7, groupName);
            commandList.add(8, templateName);

            System.out.println("CdrUtils->getAllReplDetailsForTemplate: commandlist: " + commandList);

            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);

            proc = procBuilder.start();

            // The extra BufferedInputStream only adds buffering. The reader reads characters in
            // the platform default charset.
            bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(proc.getInputStream())));
            System.out.println("CdrUtils -> getAllReplDetailsForTemplate: executed command : Now get details :");

            while ((line = bufferedReader.readLine()) != null) {
                // Lines are split on ':'. On a REPLICATE, STATE or PARTICIPANT line with fewer
                // colons than the indexes read, the array is too short, and the
                // ArrayIndexOutOfBoundsException that follows ends the parse in the catch below.
                // If the output ends in the middle of a block, readLine gives null and split
                // throws NullPointerException, which is also caught.
                Pattern p = Pattern.compile(":");
                System.out.println("In CDRUtils --> getAllReplDetailsForTemplate : line :" + line);

                String[] tokens = p.split(line);
                // Only blocks whose REPLICATE name begins with templateName are parsed. The reads
                // below then take the next lines by fixed position: STATE, three logged and
                // ignored lines, PARTICIPANT, options, then ReplId. Lines of other blocks are
                // passed over one at a time. The prefix test also accepts longer names: template
                // "t_a" matches replicate "t_a_x".
                if ("REPLICATE".equalsIgnoreCase(tokens[0].trim()) && (tokens[1].trim().startsWith(templateName))) {
                    // The trimmed replicate name is the map key, so a later block with the same
                    // name replaces the earlier entry.
                    String replName = tokens[1].trim();
                    line = bufferedReader.readLine();
                    System.out.println("In CDRUtils --> getAllReplDetailsForTemplate : line :" + line);

                    tokens = p.split(line);
                    // If the line after REPLICATE is not a STATE line, the block is dropped.
                    // Scanning then continues with the next line read, which may itself start a
                    // new block.
                    if ("STATE".equalsIgnoreCase(tokens[0].trim())) {
                        // True only for the exact text "Active ON", ignoring case. "STATE: Active
                        // ON" gives true, while "STATE: Inactive" or "STATE: Active OFF" gives
                        // false.
                        boolean state = "Active ON".equalsIgnoreCase(tokens[1].trim());

                        //Conflict
                        System.out.println("Conflict Not of use --- " + bufferedReader.readLine());
                        //Frequency
                        System.out.println("Frequency Not of use --- " + bufferedReader.readLine());
                        //Queue Size
                        System.out.println("Queue Size Not of use --- " + bufferedReader.readLine());

                        // The line read after the three logged lines must be a PARTICIPANT line.
                        // If it is not, the block is dropped and no entry is stored.
                        line = bufferedReader.readLine();
                        tokens = p.split(line);
                        // participant is set only inside the PARTICIPANT branch, and only that
                        // branch stores an entry, so every stored entry has a non-null
                        // participant.
                        String participant = null;
                        if ("PARTICIPANT".equalsIgnoreCase(tokens[0].trim())) {
                            // The participant value itself contains a colon, so tokens 1 and 2 are
                            // joined again. Example: "PARTICIPANT: g_a_uccx:db.own.tab" gives
                            // "g_a_uccx:db.own.tab". Any text after a second colon in the value is
                            // dropped.
                            participant = tokens[1].trim() + ':' + tokens[2].trim();

                            System.out.println(" Participant : " + participant);
                            //Options
                            System.out.println("Options : Not of use --- " + bufferedReader.readLine());

                            //ReplId
                            line = bufferedReader.readLine();
                            System.out.println(" ReplId   --- " + line);

                            tokens = p.split(line);
                            // The value after the first colon is cut at "/" and the part before it
                            // is kept. Example: "REPLID: 65539 / 0x10003" gives "65539".
                            p = Pattern.compile("/");
                            tokens = p.split(tokens[1]);
                            String replId = tokens[0].trim();

                            System.out.println("In CDRUtils --> getAllReplDetailsForTemplate : replName: " + replName
                                                + " state: " + state + " replId:" + replId + " participant: " + participant);
                            // replId goes through Integer.parseInt, so "65539" becomes 65539,
                            // while text that is not a number throws and ends the parse. The last
                            // argument is the text after the last '.', so "g_a_uccx:db.own.tab"
                            // gives "tab". A participant with no '.' gives lastIndexOf -1, and
                            // substring(0) then keeps the whole string.
                            replicateDetails.put(replName, new ReplicateDetails(replName, state,
                                    Integer.parseInt(replId), participant, participant.substring(participant.lastIndexOf('.') + 1)));
                        }
                    }
                }
            }

            // waitFor runs only after readLine has returned null, so the whole output has been
            // consumed.
            proc.waitFor();
            System.out.println("Exiting CdrUtils --> getAllReplDetailsForTemplate : size of replNames list :" + replicateDetails.size());

        } catch (Exception e) {
            System.out.println("Error in CdrUtils --> getAllReplDetailsForTemplate: " + e.getLocalizedMessage());
            if (proc != null) proc.destroy();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        // The map is returned as built, including a partial map after an error, and is empty when
        // nothing matched.
        return replicateDetails;
    }

    /**
     * checks the existence of a participant as publication or subscription cdr list temp brief and cdr list temp
     *
     * @param checkPubOrSub 0 to check publication, 1 to check subscription
     * @param templateName
     * @param server
     */
    public int doesPublicationExist(int checkPubOrSub, String templateName, String server) throws DBException {
        // The command is "cdr list temp template" followed by "|", "grep" and "SERVER:" as three
        // more separate arguments, which ProcessBuilder passes to the script unchanged. Only the
        // first output line is examined. The method returns 1 for yes and -1 for no or for any
        // error.
        Process proc = null;
        String line = null;
        String groupServer = null;
        List<String> commandList = null;
        BufferedReader br = null;

        try {
            // With a null server, groupServer stays null and equalsIgnoreCase(null) is false. The
            // publication check can then succeed only through the first branch below, and the
            // subscription check succeeds for any SERVER line.
            if (server != null)  groupServer = "g_" + server.toLowerCase().replace('-', '_') + "_uccx";

            System.out.println("Entering CdrUtils-->doesPublicationExist ---> isPubOrSub: " + checkPubOrSub  + " templateName: " + templateName
                                + " server : " +  groupServer);

            // There are ten list entries. Indexes 7 to 9 hold the pipe and grep words as plain
            // arguments.
            commandList = new ArrayList<String>(10);

            commandList.add(0, sudoStr);
            commandList.add(1, "-u");
            commandList.add(2, "root");
            commandList.add(3, uccxReplSetup);
            commandList.add(4, EXECUTE_CMD);
            commandList.add(5, CDR_LIST_TEMPLATE);
            commandList.add(6, templateName);
            commandList.add(7, "|");
            commandList.add(8, "grep");
            commandList.add(9, "SERVER:");

            System.out.println("Execute cmd in  CdrUtils-->doesPublicationExist ---> commandlist : " + commandList);

            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);

            proc = procBuilder.start();
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            System.out.println("Executed cmd in CdrUtils-->doesPublicationExist --->");

            // -1 is the default. It stays in place when checkPubOrSub is 1 and there is no output,
            // and when the first line names a server that does not fit the requested check.
            int retValue = -1;
            String[] tokens = null;
            Pattern p = Pattern.compile(":");

            // The first readLine happens inside the condition below, so line already holds the
            // first output line, or null, when the else-if tests it. For checkPubOrSub 0, no
            // output or a line beginning with "connect" returns 1.
            System.out.println("br.readline() ....");

            // match line is null and pub does not exist / singlenode
            if (
                (((line = br.readLine()) == null) && (checkPubOrSub == 0)) // single node or can't get template
                ||
                (line != null && (checkPubOrSub == 0) && line.startsWith("connect"))
               )
            {
                // single node or can't get template
                System.out.println(" Is single node  or error in getting template : return 1: doesPublicationexist: " + line);
                // A value of 1 here means the publication check treats a single node, or a
                // template it cannot read, as published.
                retValue = 1;
            }

            else if (line != null) {
                System.out.println(" Is not single node : check : doesPublicationexist: ");

                // A line with no ':' splits into a single token. tokens[1] in the log call then
                // throws ArrayIndexOutOfBoundsException, which the catch turns into -1.
                tokens = p.split(line);

                System.out.println("CdrUtils -->  doesPublicationExist --> line :" + line + " : tokens[0] : " + tokens[0] +
                        "  token[1]: " + tokens[1].trim());

                // A line "SERVER: g_a_uccx" splits into "SERVER" and " g_a_uccx", and the trimmed
                // second part is compared with groupServer.
                String serverName = tokens[1].trim();

                System.out.println("Is equal serverName: token.trim(): " + serverName + " : groupServer : " + groupServer
                                + " :condition: " +serverName.equalsIgnoreCase(groupServer));

                // if publication
                if (serverName.equalsIgnoreCase(groupServer) && checkPubOrSub == 0) {
                    System.out.println("CdrUtils --> doesPublicationExist --> isPublication :: groupServer : " + groupServer + "token[1]: " + tokens[1]);
                    retValue = 1;
                } else if (!serverName.equalsIgnoreCase(groupServer) && checkPubOrSub == 1) {
                    System.out.println("CdrUtils -->  doesPublicationExist --> isSubcription : groupServer : " + groupServer + "token[1]: " + tokens[1]);
                    retValue = 1;
                }
            }

            // This waitFor comes after a single readLine, so any other output lines are never
            // read.
            proc.waitFor();

            System.out.println("Executed CdrUtils --> doesPublicationExist -->  successfully : retvalue: " + retValue);
            return retValue;

        } catch (Exception e) {
            System.out.println("Error in CdrUtils -->  doesPublicationExist : " + templateName + " : " + e.getLocalizedMessage());
            if (proc != null) proc.destroy();
            // An exception gives -1, the same value as "no match", so callers cannot tell a failed
            // command from a missing publication.
            return -1;
        }finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Execute the cmd provided and on given server
     * @param cmd
     * @param server
     */
    public boolean doCleanStartOnServer(String cmd, String server) {
        // cmd and server are passed unchanged, with no group-name derivation, as executeCmd cmd -c
        // server. The method returns true once the process has run and ended, whatever its exit
        // code, and false only when an exception is thrown.
        Process proc = null;
        boolean retValue = false;
        BufferedReader br = null;
        List<String> commandList = null;

        try {
            System.out.println("Entering CdrUtils ---> doCleanStart : ");

            // Capacity 6 with eight adds is fine, because the list grows as needed.
            commandList = new ArrayList<String>(6);

            commandList.add(0, sudoStr);
            commandList.add(1, "-u");
            commandList.add(2, "root");
            commandList.add(3, uccxReplSetup);
            commandList.add(4, EXECUTE_CMD);
            // cmd is a single argument, so "cdr stop" or "cdr cleanstart" arrives as one string
            // and is not split on spaces.
            commandList.add(5, cmd);
            commandList.add(6, "-c");
            commandList.add(7, server);

            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);
            proc = procBuilder.start();

            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = null;

            while ((line = br.readLine())!= null) {
                System.out.println("CdrUtils -->CDR_CLEANSTART : " + line);
            }

            // The loop above read the output to its end, so waitFor here only waits for the child
            // to exit.
            proc.waitFor();
            System.out.println("Executed --> CDR_CLEANSTART : commandList: " + commandList);

            retValue = true;

        } catch (Exception e) {
            System.out.println("Error in CdrUtils --> doCleanStart - Unable to cleanstart : " + e.getLocalizedMessage());
            retValue = false;
            if (proc != null) proc.destroy();
        } finally {
            try {
                if (br != null)  br.close();
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        return retValue;
    }

    /**
     * Checks the existence of the template using cdr list temp brief
     * @param tempName
     */
    public boolean doesTemplateExist (String tempName) {
        // The command is "cdr list temp brief name", and only the fourth output line is judged. If
        // the output has fewer than four lines, line is null and startsWith throws
        // NullPointerException, which the catch turns into false.
        Process proc = null;
        String line = null;
        List<String> commandList = null;
        BufferedReader br = null;

        try {
            System.out.println("Entering CdrUtils-->doesTemplateExist --->");

            commandList = new ArrayList<String>(7);

            commandList.add(0, sudoStr);
            commandList.add(1, "-u");
            commandList.add(2, "root");
            commandList.add(3, uccxReplSetup);
            commandList.add(4, EXECUTE_CMD);
            commandList.add(5, CDR_LIST_TEMPLATE_BRIEF);
            commandList.add(6, tempName);

            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);

            proc = procBuilder.start();
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            System.out.println("Executed cmd in CdrUtils-->doesTemplateExist --->");

            // The first three lines are discarded without inspection, and only the third is
            // logged.
            line = br.readLine();
            line = br.readLine();
            line = br.readLine();

            System.out.println("CdrUtils --> doesTemplateExist --> is Invalid ? --  :" + line);

            line = br.readLine();
            System.out.println("CdrUtils --> doesTemplateExist --> is Invalid ? --  :" + line);

            // All four lines are read before waitFor. Any remaining output is left unread when the
            // reader is closed.
            proc.waitFor();

            // The prefix test is case-sensitive, so "INVALID template" gives false, while "invalid
            // template" or any other fourth line gives true.
            if (line.startsWith("INVALID")) {
                // template deleted
                System.out.println("CdrUtils --> Exiting doesTemplateExist--> false  :");
                return false;
            }
            System.out.println("CdrUtils --> Exiting doesTemplateExist -->  true :");
            return true;
        } catch (Exception e) {
            System.out.println("Error in CdrUtils --> doesTemplateExist : " + tempName + " : " + e.getLocalizedMessage());
            if (proc != null) proc.destroy();
            // Any exception, including an interrupted waitFor, gives false. That is the same
            // answer as a deleted template.
            return false;
        } finally {
            try {
                if (br != null)  br.close();
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Checks the success ,completion of sync /repair jobs  cdr list repair
     * @param tempName
     */
    public boolean isRepairJobCompleted(String tempName) {
        // The template filter is appended to the command string at index 5 rather than given as
        // its own argument. Each output line is split on runs of whitespace, and the first line
        // whose second token is not "Completed" (ignoring case) makes the result false.
        Process proc = null;
        String line = null;
        BufferedReader br = null;
        List<String> commandList = null;

        try {
            System.out.println("Entering CdrUtils-->isRepairJobCompleted");

            commandList = new ArrayList<String>(6);
            commandList.add(0, sudoStr);
            commandList.add(1, "-u");
            commandList.add(2, "root");
            commandList.add(3, uccxReplSetup);
            commandList.add(4, EXECUTE_CMD);

            commandList.add(5, CDR_LIST_REPAIR + " | grep " + tempName);

            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);

            proc = procBuilder.start();
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            System.out.println("Executed CDR_LIST_REPAIR CdrUtils-->isRepairJobCompleted ---> commandlist: " + commandList);

            // The default is true, so output with no lines leaves the result true.
            boolean retValue = true;

            Pattern p = Pattern.compile("[\\s]+");

            // A line with a single token makes tokens[1] throw ArrayIndexOutOfBoundsException, and
            // the catch returns false.
            while ((line = br.readLine()) != null) {
                String[] tokens = p.split(line);
                System.out.println("CdrUtils --> isRepairJobCompleted -->  :" + line);

                // Example: "job1  Completed  x" splits into "job1", "Completed", "x", and the
                // check passes. A line with leading spaces, such as " job1 Completed", splits into
                // "", "job1", "Completed", so token 1 is "job1" and the check fails.
                if (!("Completed".equalsIgnoreCase(tokens[1].trim()))) {
                    retValue = false;
                    break;
                }
            }

            proc.waitFor();
            System.out.println("CDRUtils --> isRepairJobCompleted: Are sync jobs still running ? " + !retValue);
            return retValue;
        } catch (Exception e) {
            System.out.println("Error -- CDRUtils --> isRepairJobCompleted : Unable to check repair jobs : "
                    + tempName + " : " + e.getLocalizedMessage());

            if (proc != null) proc.destroy();
            // An exception gives false, the same value as a job that has not completed.
            return false;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * cdr list server
     */
    public List<ServerDetails> getServerDetails() {
        // The list is created before the try, so the method returns it even after a failure,
        // holding whatever rows were parsed. The capacity of 2 is only an initial size.
        List<ServerDetails> serverDetails = new ArrayList<ServerDetails>(2);

        String line = null;
        Process proc = null;
        BufferedReader br = null;
        List<String> commandList = null;

        try {
            System.out.println("Entering CdrUtils--> getServerDetails");

            commandList = new ArrayList<String>(6);

            commandList.add(0, sudoStr);
            commandList.add(1, "-u");
            commandList.add(2, "root");
            commandList.add(3, uccxReplSetup);
            commandList.add(4, EXECUTE_CMD);
            commandList.add(5, CDR_LIST_SERVER);
            			
            System.out.println(" CdrUtils--> getServerDetails : commandList : " + commandList);

            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);
            proc = procBuilder.start();

            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            System.out.println("Executed CDR_LIST_SERVER CdrUtils--> getServerDetails : commandlist : " + commandList);

            Pattern p = Pattern.compile("[\\s]+");

            // The first two lines are treated as headers and skipped. If the output has fewer than
            // three lines, the loop below sees null at once and the list stays empty.
            line = br.readLine();
            System.out.println(" CdrUtils--> getServerDetails line 1: - " + line);
            line = br.readLine();
            System.out.println(" CdrUtils--> getServerDetails line 2: - " + line);

            ServerDetails serverDetail = null;
            // Rows are split on runs of whitespace. Rows with fewer than five tokens, blank lines
            // among them, are skipped. In rows with five or more tokens, token 4 is never stored.
            while ((line = br.readLine()) != null) {
                String[] tokens = p.split(line);

                if (tokens.length >= 8) {
                    // The last field joins tokens 5, 6 and 7 with no separator: "a", "b", "c"
                    // gives "abc". A row with five to seven tokens gets " " as its last field
                    // instead.
                    serverDetail = new ServerDetails(tokens[0].trim(), tokens[1].trim(), tokens[2].trim(), tokens[3].trim(),
                        tokens[5] + tokens[6] + tokens[7]);
                    System.out.println("CdrUtils-->getServerDetails -> Get server Details");
                    System.out.println(" Token 0 : " + tokens[0].trim() + " Token 1 : " + tokens[1].trim() + " Token 2 : " + tokens[2].trim() +
                    " Token 3 : " + tokens[3].trim() + " Token 5 6 7  : " + tokens[5] + tokens[6] + tokens[7]);
                    serverDetails.add(serverDetail);

                } else if (tokens.length >= 5) {
                    serverDetail = new ServerDetails(tokens[0].trim(), tokens[1].trim(), tokens[2].trim(), tokens[3].trim(), " ");
                    System.out.println("CdrUtils--> getServerDetails --> Get server Details --else block ");
                    System.out.println(" Local server Token 0 : " + tokens[0].trim() + " Token 1 : " + tokens[1].trim() + " Token 2 : " + tokens[2].trim() +
                    " Token 3 : " + tokens[3].trim());
                    serverDetails.add(serverDetail);
                }
            }

            // waitFor runs after the loop has read to end of stream.
            proc.waitFor();

            System.out.println("CdrUtils--> getServerDetails : Exiting getServerDetails: size : " + serverDetails.size());
        } catch (Exception e) {
            System.out.println("Error in CdrUtils--> getServerDetails : Unable to getServerDetails :" + e.getLocalizedMessage());
            System.out.println("Errors in executing the python script [uccx_repl_setup], please check python errors output file");

            if (proc != null) proc.destroy();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        // The list is never null. It is empty when the command fails before any row is parsed.
        return serverDetails;
    }

    /**
     * stop replicates on the target server for given template
     * @param tempName
     * @param sourceServer
     * @param trgtServer
     */
    public boolean stopAllReplicatesForTemplateOnServer(String tempName, String sourceServer, String trgtServer) {
        // Replicates are listed on the target group if a target is given, otherwise on the source
        // group. At the first active replicate, one "cdr stop replset" runs for the whole template
        // and the loop ends. With no active replicate no command runs and the result is still
        // true. An empty listing or an exception gives false, and the exit code of the stop
        // process is never checked.
        Process proc = null;

        List<String> commandList = null;
        BufferedReader br = null;

        String groupNameSourceServer = null;
        String groupNameTrgtServer = null;

        ProcessBuilder procBuilder = null;
        boolean retValue = false;

        // Both group names are derived before the try. With both servers null,
        // getAllReplDetailsForTemplate catches its own NullPointerException and returns an empty
        // map, so the method returns false without running any command.
        if(sourceServer != null)  groupNameSourceServer = "g_" +  sourceServer.toLowerCase().replace('-','_') + "_uccx";
        if(trgtServer != null) groupNameTrgtServer = "g_" + trgtServer.toLowerCase().replace('-','_') + "_uccx";

        try {		
            System.out.println("Entering CdrUtils --> stopStartAllReplicatesForTemplateOnServer: sourceServer :" + sourceServer + " trgtServer " + trgtServer);				
            System.out.println("CdrUtils --> stopAllReplicatesForTemplateOnServer -  before getAllReplDetailsForTemplate ");

            // The map comes from getAllReplDetailsForTemplate, which always returns a map, so the
            // size log above its null test does not throw.
            Map<String, ReplicateDetails> replicateDetails = null;
            // A non-null target server takes precedence over the source server for the listing.
            if (trgtServer != null) {
		        replicateDetails = getAllReplDetailsForTemplate(tempName, trgtServer);
            } else {
                replicateDetails = getAllReplDetailsForTemplate(tempName, sourceServer);
            }

            System.out.println("CdrUtils --> stopStartAllReplicatesForTemplateOnServer -  replicate SIZE --" + replicateDetails.size());
		
            if (replicateDetails != null && replicateDetails.size() > 0) {
                Iterator itr = replicateDetails.entrySet().iterator();

                ReplicateDetails replDetails = null;
                Map.Entry entry = null;
    
                // HashMap iteration order is not defined, so which active replicate triggers the
                // stop is arbitrary. Because the command names the template, not the replicate,
                // the same command runs whichever one triggers it.
                while (itr.hasNext()) {
                    entry = (Map.Entry)itr.next();
                    replDetails = (ReplicateDetails)entry.getValue();

                    System.out.println(" Repl Name : " + replDetails.getReplName () + " Is Active:  " + replDetails.isActive() +
                                    " Stop: ");
				
                    // stop the replicate set once, at the first active replicate
                    if (replDetails.isActive()) {
                        System.out.println("CdrUtils -->stopStartAllReplicatesForTemplateOnServer-- Try to stop");					
                        commandList = new ArrayList<String>(5);
				
                        commandList.add(0, sudoStr);
                        commandList.add(1, "-u");
                        commandList.add(2, "root");
                        commandList.add(3, uccxReplSetup);
                        commandList.add(4, EXECUTE_CMD);
				
                        String stopReplSetCmd = null;
                        // The target group is used when the target server is given, matching the
                        // group that was listed.
                        if (trgtServer != null) {
                            // stopReplSetCmd is only logged. The command actually run is
                            // commandList, which passes "-c group template" without the trailing
                            // group name.
                            stopReplSetCmd = CDR_STOP_REPLSET + " -c " + groupNameTrgtServer + ' ' + tempName + ' ' + groupNameTrgtServer;
                            commandList.add(5, CDR_STOP_REPLSET);
                            commandList.add(6, "-c");
                            commandList.add(7, groupNameTrgtServer);
                            commandList.add(8, tempName);
                        } else {
                            stopReplSetCmd = CDR_STOP_REPLSET + " -c " + groupNameSourceServer + "  " + tempName + "  " + groupNameSourceServer;
                            commandList.add(5, CDR_STOP_REPLSET);
                            commandList.add(6, "-c");
                            commandList.add(7, groupNameSourceServer);
                            commandList.add(8, tempName);
                        }
				
                        System.out.println(" stopReplSet command : " + stopReplSetCmd);
                        System.out.println(" CdrUtils --> stopStartAllReplicatesForTemplateOnServer :" + "commandList :" + commandList);
                        procBuilder = new ProcessBuilder(commandList);
                        procBuilder.redirectErrorStream(true);
                        // The output is drained before waitFor. The lines are only logged, and the
                        // exit code is not read.
                        proc = procBuilder.start();

                        br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                        String line = null;

                        while((line = br.readLine()) != null){
                            System.out.println("CdrUtils -->stopAllReplicatesForTemplateOnServer : " + line);
                        }

                        proc.waitFor();
                        System.out.println("CdrUtils -->stopAllReplicatesForTemplateOnServer : stopped replset");
			
                        retValue = true;
                        // The break ends the loop after one stop command, so a template's
                        // replicate set is stopped at most once per call.
                        break;
                    }
                    // Reached only for inactive entries, because an active entry breaks out of the
                    // loop first.
                    retValue = true;
                } 
            }
        } catch(Exception e) {
            System.out.println("Error in CdrUtils -->stopAllReplicatesForTemplateOnServer Unable to stop : " + tempName + " : " + e);
            System.out.println(e.getLocalizedMessage());
            if (proc != null) proc.destroy();
            // The catch also covers exceptions from the stop process, and proc is destroyed only
            // if it was started.
            retValue =  false;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        return retValue;
    }

    /**
     * Returns the other server name given localservername
     */
    public String getOtherServerName(String firstServer) {
        // The command is "cdr list server" with the literal extra argument " | grep g_$_uccx ".
        // Each output line's first whitespace token is compared with firstServer, ignoring case.
        // No line is skipped, so the answer is the first token of the first line whose first token
        // differs. A line with leading spaces gives "" as that token.
        Process proc = null;
        String otherServer = "";
        String retValue = "";
        BufferedReader br = null;
        List<String> commandList = null;

        try {
            System.out.println("Entering CdrUtils ---> getOtherServerName : ");

            commandList = new ArrayList<String>(7);			

            commandList.add(0, sudoStr);
            commandList.add(1, "-u");
            commandList.add(2, "root");
            commandList.add(3, uccxReplSetup);
            commandList.add(4, EXECUTE_CMD);
            commandList.add(5, CDR_LIST_SERVER);
            // The grep text is a single argument, passed unchanged to the script. No shell sees
            // the pipe or the "$".
            commandList.add(6, " | grep g_$_uccx ");

			String line = "";
            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);
            proc = procBuilder.start();

            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            System.out.println("OTHER servername:  buffer : ");

            Pattern p = Pattern.compile("[\\s]+");
	
            // tokens is reused for each line, and only its first element is compared.
            String[] tokens = null;

            // stop at the first server that is not the given one
            while ((line = br.readLine()) != null) {
                tokens = p.split(line);
                System.out.println("OTHER servername:  line: " + line);
                // otherServer is never changed from "", so a matching line only resets the result
                // to "" and the scan continues.
                if (tokens[0].equalsIgnoreCase(firstServer)) {
                    retValue =  otherServer;
                } else {
                    System.out.println ("First servername: " + firstServer);
                    System.out.println ("OTHER servername: " + tokens[0]);
                    retValue =  tokens[0];
                    break;
                }
            }

            // After a break, waitFor runs with lines still unread. After a full scan it runs at
            // end of stream.
            proc.waitFor();
            System.out.println("Exiting  getOtherServerName:: " + commandList);

        } catch (Exception e) {
            System.out.println("Error in CdrUtils --> getOtherServerName : Unable to getOtherServerName   : " + e.getLocalizedMessage());

            if (proc != null) proc.destroy();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        // The result is "" when there is no output, when every line matches firstServer, or when
        // the command throws before any other line is found.
        return retValue;
    }

    /**
     * start replicates on the target server for given template
     * @param tempName
     * @param syncSourceServer
     * @param syncTargetServer
     */
    public boolean startAllReplicatesForTemplateOnServer(String tempName, String syncSourceServer, String syncTargetServer) {
        // Replicates are listed on the target group if a target is given, otherwise on the source
        // group. Only the first map entry is examined, and the start command runs only if that
        // entry is inactive. The method returns true unless an exception occurs, including when
        // the list is empty or the process exits non-zero.
        Process proc = null;
        List<String> commandList = null;
        String groupNameSourceServer = null;
        String groupNameTrgtServer = null;
        BufferedReader br = null;
        ProcessBuilder procBuilder = null;

        // With both servers null, the listing is empty, no command runs, and the method returns
        // true.
        if(syncSourceServer != null) groupNameSourceServer = "g_" + syncSourceServer.toLowerCase().replace('-','_') + "_uccx";
        if(syncTargetServer != null) groupNameTrgtServer = "g_" + syncTargetServer.toLowerCase().replace('-','_') + "_uccx";

        try {
            System.out.println ("Entering CdrUtils --> startAllReplicatesForTemplateOnServer");
            System.out.println("CdrUtils --> startAllReplicatesForTemplateOnServer -  before getAllReplDetailsForTemplate ");
            System.out.println("Entering CdrUtils --> startAllReplicatesForTemplateOnServer : + syncSourceServer :" + syncSourceServer
                    +"syncTargetServer" +syncTargetServer);

            // The listing helper never returns null, so the size log below is reached in every
            // case.
            Map<String, ReplicateDetails> replicatesDetails = null;
            if (syncTargetServer != null) {
                replicatesDetails = getAllReplDetailsForTemplate(tempName, syncTargetServer);
            } else {
                replicatesDetails = getAllReplDetailsForTemplate(tempName, syncSourceServer);
            }

            System.out.println("CdrUtils --> startAllReplicatesForTemplateOnServer -  replicate SIZE --" + replicatesDetails.size());

            if (replicatesDetails != null && replicatesDetails.size() > 0) {
                ReplicateDetails replicate = null;

                Iterator itr = replicatesDetails.entrySet().iterator();
                Map.Entry entry = null;
                // Only the first entry is looked at, not the whole map.
                if (itr.hasNext()) {
                    entry = (Map.Entry) itr.next();
                    replicate = (ReplicateDetails) entry.getValue();

                    System.out.println(" Repl Name : " + replicate.getReplName ()
                                                       + "  Is Active:  " + replicate.isActive()
                                                       + " start: ");

                    // An active first entry skips the start entirely, even if other entries in the
                    // map are inactive.
                    if (!replicate.isActive()) {
                        System.out.println (" CdrUtils -->startAllReplicatesForTemplateOnServer-- Try to start --> groupNameTrgtServer: "
                                                + groupNameTrgtServer
                                                + "  groupNameSourceServer : " + groupNameSourceServer);

                        String startRepl = null;
                        // A non-null target group wins over the source group.
                        if (groupNameTrgtServer != null) {
                            startRepl = CDR_START_REPLSET + "  " + tempName + " -c " + groupNameTrgtServer;
                        } else {
                            startRepl = CDR_START_REPLSET + "  " + tempName + " -c " + groupNameSourceServer;
                        }

                        // Unlike the stop helper, the whole start command goes into one argument.
                        // Example: template "t" on group "g_a_uccx" gives "cdr start replset  t -c
                        // g_a_uccx" as one string.
                        commandList = new ArrayList<String>(6);

                        commandList.add(0, sudoStr);
                        commandList.add(1, "-u");
                        commandList.add(2, "root");
                        commandList.add(3, uccxReplSetup);
                        commandList.add(4, EXECUTE_CMD);
                        commandList.add(5, startRepl);

                        System.out.println("CdrUtils -->startAllReplicatesForTemplateOnServer: startReplcmd :  " + startRepl);
                        System.out.println("CdrUtils -->startAllReplicatesForTemplateOnServer: commandList :  " + commandList);

                        procBuilder = new ProcessBuilder(commandList);
                        procBuilder.redirectErrorStream(true);

                        proc = procBuilder.start();
                        br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                        String line = null;

                        while((line = br.readLine()) != null){
                            System.out.println("CdrUtils --> startAllReplicatesForTemplateOnServer : " + line);
                        }

                        // The output was read to its end above, so waitFor only waits for the
                        // exit. The exit code is not checked.
                        proc.waitFor();
                        System.out.println("CdrUtils -->startAllReplicatesForTemplateOnServer : started replset");
                    }
                    System.out.println("CdrUtils -->startAllReplicatesForTemplateOnServer " + tempName + "  start Replicateset Complete");
                }
            }

        } catch (Exception e) {
            System.out.println("Error in CdrUtils-->startAllReplicatesForTemplateOnServer Unable to start  " + tempName + " : " + e);
            System.out.println(e.getLocalizedMessage());
            if (proc != null) proc.destroy();
            return false;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        // True is returned when no exception occurred, whether or not a start command ran.
        return true;
    }

    /**
     * check the consistency of replicates using merge on the target server for given template
     * @param tempName
     * @param syncSourceServer
     * @param syncTargetServer
     */
    public boolean checkReplicateWithMerge(String tempName, String syncSourceServer, String syncTargetServer) {
        // The command is: cdr check replicateset -c source -m source -s template -e merge -R
        // target. The source group appears twice. The method returns true once the process has run
        // and ended, whatever its exit code, and false on any exception.
        Process proc = null;
        List<String> commandList = null;
        String groupNameSourceServer = null;
        String groupNameTrgtServer = null;
        BufferedReader br = null;
        boolean retValue = false;

        // With a null source server, the group name stays null. ProcessBuilder.start throws
        // NullPointerException for a null list element, so the method returns false.
        if (syncSourceServer != null)  groupNameSourceServer = "g_" + syncSourceServer.toLowerCase().replace('-','_') + "_uccx";
        // The target group is resolved before the try. getOtherServerName handles its own errors
        // and may return "", which then becomes the final -R argument.
        if (syncTargetServer != null) {
            groupNameTrgtServer = "g_" + syncTargetServer.toLowerCase().replace('-','_') + "_uccx";
        } else {
            // getOtherServerName is given the derived group name here, matching the form it
            // compares against.
            groupNameTrgtServer = getOtherServerName(groupNameSourceServer);
        }

        try {
            // Sixteen entries are added in index order 0 to 15, so the capacity matches the final
            // size.
            commandList = new ArrayList<String>(16);

            commandList.add(0, sudoStr);
            commandList.add(1, "-u");
            commandList.add(2, "root");
            commandList.add(3, uccxReplSetup);
            commandList.add(4, EXECUTE_CMD);
            commandList.add(5, CDR_CHECK_REPLSET);
            commandList.add(6, "-c");
            // The source group fills both -c and -m.
            commandList.add(7, groupNameSourceServer);
            commandList.add(8, "-m");
            commandList.add(9, groupNameSourceServer);
            commandList.add(10, "-s");
            commandList.add(11, tempName);
            commandList.add(12, "-e");
            commandList.add(13, "merge");
            commandList.add(14, "-R");
            // With a null source and a null target, getOtherServerName receives null. Its
            // equalsIgnoreCase(null) is false for every line, so the first line's first token
            // becomes the target.
            commandList.add(15, groupNameTrgtServer);

            System.out.println("CdrUtils -->  cdr check replset with " + groupNameSourceServer + "as master and target"  + groupNameTrgtServer);
            System.out.println("CdrUtils -->checkReplicateWithMerge-: commandList :  " + commandList);
            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);

            proc = procBuilder.start();
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            
            String line = null;

            while ((line = br.readLine()) != null) {
                System.out.println ("CdrUtils -->checkReplicateWithMerge : " + line);
            }

            proc.waitFor();
            System.out.println("CdrUtils -->checkReplicateWithMerge : done ");
		
            // Reaching this line means only that the process started, its output was read to the
            // end, and it exited.
            retValue = true;
        } catch(Exception e) {
            System.out.println("Error in CdrUtils -->checkReplicateWithMerge Unable to do cdr check replicatset  " +  tempName + " : " + e);
            System.out.println(e.getLocalizedMessage());

            if (proc != null) proc.destroy();
            retValue =  false;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        return retValue;
    }

    /**
     * it cleanstarts replication and re-realises templates for the cluster
     */
    public boolean cleanStartAndReRealizeTemplates() {
        // The command is "cdr cleanstart" with no -c group, so it passes no server to the script.
        // The output is logged, and the method returns true once the process ends, whatever its
        // exit code. main does not call this method.
        Process proc = null;
        boolean retValue = false;
        BufferedReader br = null;
        List<String> commandList = null;

        try {
            System.out.println("Entering CdrUtils ---> cleanStartAndReRealizeTemplates : ");

            commandList = new ArrayList<String>(6);

            commandList.add(0, sudoStr);
            commandList.add(1, "-u");
            commandList.add(2, "root");
            commandList.add(3, uccxReplSetup);
            commandList.add(4, EXECUTE_CMD);
            // Six entries are added, so the command ends at the bare "cdr cleanstart" string.
            commandList.add(5, CDR_CLEANSTART);

            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);
            proc = procBuilder.start();

            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = null;

            while ((line = br.readLine()) != null) {
                System.out.println("CdrUtils -->CDR_CLEANSTART : " + line);
            }

            proc.waitFor();
            System.out.println("Executed --> CDR_CLEANSTART : commandList: " + commandList);

            // An exception from start, read or waitFor skips this line and leaves the result
            // false.
            retValue = true;

        } catch (Exception e) {
            System.out.println("Error in CdrUtils --> cleanStartAndReRealizeTemplates - Unable to cleanstart and realize templates : " + e.getLocalizedMessage());
            retValue = false;
            if (proc != null) proc.destroy();
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e) {
                System.out.println("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        return retValue;
    }

    /**
     * Creates template and realises on given server
     * @param tempName
     * @param sourceServer
     * @param dbName
     */
    public boolean createTemplateAndRealize(String tempName, String sourceServer, String dbName) {
        // The command is: sudo -u root script defineTemplate group template. The result is true
        // only when the process started, finished without an exception, and exited with code 0.
        List<String> commandList = new ArrayList<String>(7);

        // A null sourceServer throws NullPointerException here, outside the try, so the exception
        // reaches the caller instead of producing false.
        String groupName = "g_" + sourceServer.toLowerCase().replace('-','_') + "_uccx";
        System.out.println("CdrUtils->createTemplateAndRealize: groupName=" + groupName );
        System.out.println("CdrUtils->createTemplateAndRealize: tempName= " + tempName);

        // sudo -u root uccxReplSetup.sh defineTemplate group_name syncTemplateName(cra_db_repository)
        commandList.add(0, sudoStr);
        commandList.add(1, "-u");
        commandList.add(2, "root");
        commandList.add(3, uccxReplSetup);
        // DEFINE_TEMPLATE is followed directly by the group and template arguments, with no
        // executeCmd wrapper.
        commandList.add(4, DEFINE_TEMPLATE);
        // The group name comes from sourceServer using the same derivation as the other helpers.
        commandList.add(5, groupName);
        commandList.add(6, tempName); // cra_db_repository

        Process proc = null;
        BufferedReader output = null;
        boolean retValue = false;
        String line;

        try {
            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);

            proc = procBuilder.start();

            System.out.println("Executing --> DEFINE_TEMPLATE : commandList: " + commandList);

            output = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            while((line = output.readLine()) != null){
                System.out.println("createTemplateAndRealize --> DEFINE_TEMPLATE : line : " + line);
            }

            // The loop ended at end of stream, so waitFor only waits for the exit. Its status is
            // read below through exitValue.
            proc.waitFor();
            System.out.println("Executed --> DEFINE_TEMPLATE : line : " + line);

            // This true is replaced by false below when the exit code is non-zero.
            retValue =  true;
        } catch (Exception e) {
            System.out.println("CdrUtils->createTemplateAndRealize : Failed to execute [uccx_repl_setup "
                                + DEFINE_TEMPLATE + "] python script"
                                + e.getLocalizedMessage());
            retValue =  false;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        // proc is null only when start threw. That case, like a non-zero exit, leaves the result
        // false.
        if (null != proc && 0 == proc.exitValue()) {
            System.out.println("Executed the python script [uccx_repl_setup " + DEFINE_TEMPLATE + "] with no errors");
        } else {
            System.out.println("Errors in executing the python script [uccx_repl_config]" +
                ", please check python errors output file");
            retValue =  false;
        }

        return retValue;
    }

    /**
     * returns cdr error details
     * @param server
     */
    public List<CdrErrorDetails> getCdrErrorDetails(String server) {
        // The command is "cdr error -c group". After two header lines, each row with at least six
        // whitespace-separated tokens becomes one entry built from tokens 0 to 3. The list is
        // created first, so it is returned even after a failure.
        List<CdrErrorDetails> errorDetails = new ArrayList<CdrErrorDetails>(5);
        String line = null;

        System.out.println("Entering CdrUtils --> getCdrErrorDetails");

        // A null server throws here, before the try, and the exception reaches the caller.
        String groupName = "g_" + server.toLowerCase().replace('-','_') + "_uccx";
        System.out.println("CdrUtils->getCdrErrorDetails: groupName= " + groupName );

        // sudo -u root uccxReplSetup.sh executeCmd "cdr error" -c group_name
        List<String> commandList = new ArrayList<String>(8);

        commandList.add(0, sudoStr);
        commandList.add(1, "-u");
        commandList.add(2, "root");
        commandList.add(3, uccxReplSetup);
        commandList.add(4, EXECUTE_CMD);
        commandList.add(5, CDR_ERROR);
        commandList.add(6, "-c");
        // Eight entries end with the group, so the cdr error command gets a single -c option.
        commandList.add(7, groupName);

        Process proc = null;
        BufferedReader br = null;

        try {
            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);

            proc = procBuilder.start();
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            System.out.println("Executed --> CDR_ERROR : commandList: " + commandList);

            Pattern p = Pattern.compile("[\\s]+");

            // Two header lines are skipped. With shorter output the loop below reads null at once
            // and returns the empty list.
            line = br.readLine();
            System.out.println("CdrUtils --> getCdrErrorDetails line1 : " + line);
            line = br.readLine();
            System.out.println("CdrUtils --> getCdrErrorDetails line2 : " + line);
            while ((line = br.readLine()) != null) {
                String[] tokens = p.split(line);

                CdrErrorDetails cdrErrorDetails = null;
                // Rows with fewer than six tokens are skipped, blank lines among them. Example: "a
                // b c d e f" gives an entry from "a", "b", "c", "d", while "a b c d e" is dropped.
                if (tokens.length >= 6) {
                    cdrErrorDetails = new CdrErrorDetails(tokens[0].trim(), tokens[1].trim(), tokens[2].trim(), tokens[3].trim());
                    System.out.println(" In getErrorDetails Token 0 : " + tokens[0].trim() + "Token 1 : " + tokens[1].trim() + "Token 2 : " + tokens[2].trim() +
                    "Token 3 : " + tokens[3].trim());
                    errorDetails.add(cdrErrorDetails);
                }
            }

            proc.waitFor();
            System.out.println("CdrUtils --> Exiting getCdrErrorDetails : size :" + errorDetails.size() );

        } catch (Exception e) {
            System.out.println("Error in CdrUtils -->getCdrErrorDetails: Unable to getCdrErrorDetails :" + e.getLocalizedMessage());
            System.out.println("Errors in executing the python script [uccx_repl_setup], please check python errors output file");

            if (proc != null) proc.destroy();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        // The list is never null. A size of 0 can mean either no error rows or a failed command.
        return errorDetails;
    }

    /**
     * returns replication history
     * @param serverName
     */
    public Map<String, CdrReceiveQueueDetails> getLastHistory(String serverName) {
        // The capacity of 100 only presizes the map.
        Map<String, CdrReceiveQueueDetails> queueDetails = new HashMap<String, CdrReceiveQueueDetails>(100);

        // The map is created before the command runs, so it is returned even after a failure.
        BufferedReader br = null;
        String line = null;

        // A null serverName throws here, outside the try, so the exception reaches the caller.
        String groupName = "g_" + serverName.toLowerCase().replace('-','_') +  "_uccx";
        System.out.println("In CdrUtils --> getLastHistory : group name : " + groupName);
        System.out.println("CdrUtils->getLastHistory: groupName= " + groupName );

        List<String> commandList = new ArrayList<String>(8);

        commandList.add(0, sudoStr);
        commandList.add(1, "-u");
        commandList.add(2, "root");
        commandList.add(3, uccxReplSetup);
        commandList.add(4, EXECUTE_CMD);
        // The command is "cdr stats recv -c group", eight arguments in all.
        commandList.add(5, CDR_RECEIVEQUEUE_DETAILS);
        commandList.add(6, "-c");
        commandList.add(7, groupName);

        Process proc = null;
        CdrReceiveQueueDetails cdrReceiveQueueDetails = null;
        try {
            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);

            proc = procBuilder.start();
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            System.out.println("Executed --> CDR_RECEIVEQUEUE_DETAILS : commandList: " + commandList);

            // ignore first 12 lines
            for (int i = 1; i <= 12; i++) {
                // The twelve lines are consumed even when they are null, so short output leaves
                // line null and the loop below does not run.
                line = br.readLine();
                System.out.println("In CdrUtils --> getLastHistory : Not used lines  : " + i + " : " + line);
            }

            // Rows are split on runs of whitespace, so several spaces count as one separator.
            Pattern p = Pattern.compile("[\\s]+");

            while ((line = br.readLine()) != null) {
                System.out.println("getlastHistory: " + line);

                String[] tokens = p.split(line);
                cdrReceiveQueueDetails = null;

                // Only rows with exactly ten tokens are kept. A row with ten visible columns but
                // leading spaces splits into eleven tokens, with an empty first one, and is
                // skipped.
                if (tokens.length == 10) {
                    // Column 1 is parsed as an integer. A non-numeric value throws
                    // NumberFormatException, which ends the parse, and the map collected so far is
                    // returned. Columns 6 to 9 are only logged, and the last two constructor
                    // arguments are null.
                    cdrReceiveQueueDetails = new CdrReceiveQueueDetails(tokens[0].trim(),
                                                            new Integer(tokens[1].trim()),
                                                            tokens[2].trim(),
                                                            tokens[3].trim(),
                                                            tokens[4].trim(),
                                                            tokens[5].trim(),
                                                            null,
                                                            null);
                    System.out.println(" CdrUtils --> getLastHistory :  Token 0 : " + tokens[0].trim() +
                                                " Token 1 : " + tokens[1].trim() +
                                                " Token 2 : " + tokens[2].trim() +
                                                " Token 3 : " + tokens[3].trim() +
                                                " Token 4 : " + tokens[4].trim() +
                                                " Token 5 : " + tokens[5].trim() +
                                                " Token 6 -: 7 : " + tokens[6] + ' ' + tokens[7].trim() +
                                                " Token 8 - 9 : " + tokens[8] + ' ' + tokens[9].trim()
                                             );
                    // The key is column 1 as trimmed text, not the parsed integer, so "007" and
                    // "7" are separate keys. A later row with the same key replaces the earlier
                    // one.
                    queueDetails.put(tokens[1].trim(), cdrReceiveQueueDetails);
                }
            }

            proc.waitFor();
            System.out.println("CdrUtils --> getLastHistory : Exiting  getLastHistory : size:  " + queueDetails.size());

        } catch (Exception e) {
            System.out.println("Error in CdrUtils --> getLastHistory : Unable to getLastHistory   : " + e.getLocalizedMessage());
            System.out.println("Errors in executing the python script [uccx_repl_setup], please check python errors output file");

            if (proc != null) proc.destroy();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                System.out.println ("error closing buffered reader" + e.getLocalizedMessage());
            }
        }

        // The map holds the rows parsed before any failure, keyed by column-1 text.
        return queueDetails;
    }
}
