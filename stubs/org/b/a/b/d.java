// Stand-in for the XMPP client's (Smack 3, obfuscated org.b.a) IQ packet.
package org.b.a.b;

public abstract class d extends f {
}
