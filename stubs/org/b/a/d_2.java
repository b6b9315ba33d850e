// Stand-in for the XMPP client's (Smack 3, obfuscated org.b.a) ConnectionConfiguration: server host and port, security mode, SASL and compression switches.
package org.b.a;

public class d_2 {
    public enum a_2 {
        required, enabled, disabled
    }

    final String host;
    final int port;
    a_2 securityMode = a_2.enabled;
    boolean saslEnabled = true;
    boolean compressionEnabled = false;

    public d_2(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void a(a_2 mode) {
        securityMode = mode;
    }

    public void c(boolean enabled) {
        saslEnabled = enabled;
    }

    public void b(boolean enabled) {
        compressionEnabled = enabled;
    }
}
