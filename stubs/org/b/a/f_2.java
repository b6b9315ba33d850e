// Stand-in for the XMPP client's (Smack 3, obfuscated org.b.a) ConnectionListener: a() closed, a(Exception) closed on error, b() reconnected.
package org.b.a;

public interface f_2 {
    void a();

    void a(Exception e);

    void b();
}
