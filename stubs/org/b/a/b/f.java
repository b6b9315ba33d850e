// Stand-in for the XMPP client's (Smack 3, obfuscated org.b.a) Packet: a() gives its XML.
package org.b.a.b;

public abstract class f {
    public abstract String a();
}
