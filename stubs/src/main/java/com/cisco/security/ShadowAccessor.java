/*
 * Stand-in for the host platform's password store: the password of an alias is the setting
 * shadow.<alias> of standin.properties.
 */
package com.cisco.security;

import standin.Home;

public class ShadowAccessor {
    public String getPassword(String alias) throws Exception {
        String password = Home.settings().getProperty("shadow." + alias);
        if (password == null) {
            throw new Exception("no password stored for " + alias);
        }
        return password;
    }
}
