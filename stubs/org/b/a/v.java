// Stand-in for the XMPP client's (Smack 3, obfuscated org.b.a) XMPPException: a failed connect or login.
package org.b.a;

public class v extends Exception {
    public v(String message) {
        super(message);
    }
}
