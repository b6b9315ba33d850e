// Stand-in for the XMPP client's (Smack 3, obfuscated org.b.a) PacketListener: a(packet) processes a received packet.
package org.b.a;

public interface j {
    void a(org.b.a.b.f packet);
}
