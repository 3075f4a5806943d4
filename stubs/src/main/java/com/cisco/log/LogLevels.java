/*
 * Stand-in for the host platform's logging API (com.cisco.log): the severity levels, lowest
 * number most severe, as syslog numbers them.
 */
package com.cisco.log;

public interface LogLevels {
    int EMERGENCY = 0;
    int ALERT = 1;
    int CRITICAL = 2;
    int ERROR = 3;
    int WARNING = 4;
    int NOTICE = 5;
    int INFO = 6;
    int DEBUG = 7;
    int XDEBUG = 8;
}
