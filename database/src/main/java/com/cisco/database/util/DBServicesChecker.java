/*
 * Polls a cluster Node until the database service and the SQL agent service both report active,
 * also requiring the distributed transaction coordinator for the config datastore component. Each
 * attempt sleeps first and then checks, and the loop stops at the first success or after the retry
 * count. The short overload uses 10 attempts spaced 5000 ms apart.
 */
package com.cisco.database.util;

import com.cisco.cluster.Node;
import com.cisco.log.Log;

public class DBServicesChecker {
    static long DEFAULT_RETRYING_INTERVAL = 5000;
    static int DEFAULT_RETRY_COUNT = 10;

    public DBServicesChecker() {
    }

    public boolean isReady(String componentType, Node node, Log log) throws Exception {
        return isReady(componentType, node, DEFAULT_RETRY_COUNT, DEFAULT_RETRYING_INTERVAL, log);
    }

    public boolean isReady(String componentType, Node node, int retryCount, long sleepInterval, Log log)
                    throws Exception {
        // verify type
        if (verifyComponentType(componentType) == false) {
            throw (new Exception("Invalid Component Type " + componentType));
        }

        /*
        * Get the service name.
        */
        String sqlServiceName = null, sqlAgent = "Microsoft SQL Agent";
        String dtc = "Microsoft Distributed Transaction Coordinator";

        // Every branch picks the same service name, so the chosen name does not depend on which
        // comparison matches.
        if (componentType == "CRS Repository Datastore") {
            sqlServiceName = "Cisco Unified CCX Database";
        } else if (componentType == "CRS Historical Datastore") {
            sqlServiceName = "Cisco Unified CCX Database";
        } else if (componentType == "CRS Historical Datastore 3x") {
            sqlServiceName = "Cisco Unified CCX Database";
        } else {
            sqlServiceName = "Cisco Unified CCX Database";
        }
        /*
        * Set defaults if nothing is provided.
        */
        if (retryCount <= 0) {
            retryCount = 1;
        }

        boolean status = false;
        int i;
        for (i = 1; i <= retryCount; i++) {
            status = false;

            /*
            * Wait before checking the services.
            */
            try {
                // The sleep comes before each check, including the first, so even an already ready
                // node costs one interval. After an interrupt the flag is restored, so later
                // sleeps throw at once and the remaining attempts run without waiting.
                Thread.sleep(sleepInterval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
            }

            if (node.getService(sqlServiceName).isActive() == true && node.getService(sqlAgent).isActive() == true) {
                /*
                * The SQL services are running...next check for DTC for Config SQL.
                */
                status = true;
                /*
                * Check for dtc only for Configuration Datastore.
                */
                if ("CRS Config Datastore".equals(componentType)) {
                    // The coordinator is consulted only for the config datastore, after the two
                    // SQL services are already active.
                    if (node.getService(dtc).isActive() == true) {
                        status = true;
                    } else {
                        status = false;
                    }
                }
                if (status == true)
                    break;
            }
        }
        // On success i is the attempt that passed; if every attempt fails, i is one past the
        // count, e.g. retryCount 3 logs "on 4 attempt".
        log.log("DB services status for " + componentType + " is " + status + " on " + i + " attempt.");
        return status;
    }

    private boolean verifyComponentType(String componentType) {
        // Exactly four component names are accepted; anything else, null included, makes isReady
        // throw.
        if ("CRS Repository Datastore".equals(componentType) ||
                        "CRS Historical Datastore".equals(componentType) ||
                        "CRS Config Datastore".equals(componentType) ||
                        "CRS Historical Datastore 3x".equals(componentType)) {
            return true;
        }
        return false;
    }
}
