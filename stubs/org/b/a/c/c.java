// Stand-in for the XMPP client's (Smack 3, obfuscated org.b.a) ProviderManager: IQ providers by element name and namespace.
package org.b.a.c;

import java.util.HashMap;
import java.util.Map;

public class c {
    private static final c INSTANCE = new c();
    private final Map<String, Object> providers = new HashMap<>();

    public static c a() {
        return INSTANCE;
    }

    public synchronized void a(String element, String namespace, Object provider) {
        providers.put(element + "#" + namespace, provider);
    }

    /** the IQ provider for an element, or null */
    public synchronized a_2 b(String element, String namespace) {
        Object p = providers.get(element + "#" + namespace);
        return p instanceof a_2 ? (a_2) p : null;
    }
}
