/*
 * Stand-in for the host platform's logging API (com.cisco.log): the base of every interface of
 * mnemonic keys.
 */
package com.cisco.log;

public interface LogMnemonics extends LogLevels {
}
