/*
 * Stand-in for the host platform's workflow API: marks an exception whose text is not shown to
 * a workflow's caller.
 */
package com.cisco.wfapi;

public interface WFNonDisplayableException {
}
