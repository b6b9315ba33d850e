/*
 * Stores a host name and a port given to the constructor; the class declares no accessors.
 */
package com.talbemex.hyuvms.common.error;

public class HostEntry {

    private String host;
    private int port;

    public HostEntry(String domain, int port) {
        this.host = domain;
        this.port = port;
    }
}
