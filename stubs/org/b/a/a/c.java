// Stand-in for the XMPP client's (Smack 3, obfuscated org.b.a) PacketTypeFilter: accepts packets of one class.
package org.b.a.a;

public class c {
    private final Class<?> type;

    public c(Class<?> type) {
        this.type = type;
    }

    public boolean a(org.b.a.b.f packet) {
        return type.isInstance(packet);
    }
}
