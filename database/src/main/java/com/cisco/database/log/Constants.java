package com.cisco.database.log;

/*
 * com.cisco.database.log.Constants
 * Trace facility, sub facility and profile names used by the database components.
 */
public interface Constants {
	String MIVR_TRACE_FACILITY_NAME="MIVR";
	String MEDT_TRACE_FACILITY_NAME="MEDT";
	String MCVD_TRACE_FACILITY_NAME="MCVD";
	// Database Administration related logs
	String MADM_TRACE_FACILITY_NAME="MADM";
	/**
	 * Sub facility that every LogCatalog passes to its superclass, so all database catalogs share
	 * it.
	 */
	String TRACE_SUB_FACILITY_NAME="LIB_DATABASE";
    // Old default profile for the facility code
    String OLD_PROFILE = "old_profile";
    // new default profile for the facility code
    String NEW_PROFILE = "default";
	
}
