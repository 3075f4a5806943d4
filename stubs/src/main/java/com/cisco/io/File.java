/*
 * Stand-in for the host platform's file class: a java.io.File.
 */
package com.cisco.io;

public class File extends java.io.File {
    public File(String pathname) {
        super(pathname);
    }
}
