// Stand-in for the XMPP client's (Smack 3, obfuscated org.b.a) XMPPConnection: an in-process session with the push server's side, deliver(), which parses an IQ with the registered providers and hands it to the listeners.
package org.b.a;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps sessions in a static in-memory list and opens no socket, unlike Smack's XMPPConnection;
 * deliver plays the server, parsing an IQ with the registered providers and passing it to the
 * packet listeners of each session signed in as that user.
 */
public class u {
    private static final List<u> OPEN = new ArrayList<>();

    private final d_2 config;
    private final List<f_2> connectionListeners = new ArrayList<>();
    private final Map<j, org.b.a.a.c> packetListeners = new LinkedHashMap<>();
    private boolean connected;
    private String user;

    public u(d_2 config) {
        this.config = config;
    }

    /** connect */
    public void t() throws v {
        // Only checks the host and port, unlike Smack, which opens a socket to the server; the
        // security, SASL and compression settings go unread.
        if (config.host == null || config.host.isEmpty() || config.port <= 0 || config.port > 65535) {
            throw new v("remote-server-not-found(404) " + config.host + ":" + config.port);
        }
        synchronized (OPEN) {
            connected = true;
            if (!OPEN.contains(this)) {
                OPEN.add(this);
            }
        }
    }

    /** login */
    public void a(String user, String password, String resource) throws v {
        synchronized (OPEN) {
            if (!connected) {
                throw new v("Not connected to server.");
            }
            // Password and resource are ignored and any non-empty user signs in, unlike Smack,
            // which authenticates with the server.
            if (user == null || user.isEmpty()) {
                throw new v("not-authorized(401)");
            }
            this.user = user;
        }
    }

    public synchronized void a(f_2 listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public synchronized void b(f_2 listener) {
        connectionListeners.remove(listener);
    }

    public synchronized void a(j listener, org.b.a.a.c filter) {
        packetListeners.put(listener, filter);
    }

    public synchronized void a(j listener) {
        packetListeners.remove(listener);
    }

    /** isConnected */
    public boolean e() {
        synchronized (OPEN) {
            return connected;
        }
    }

    /** isAuthenticated */
    public boolean n() {
        synchronized (OPEN) {
            return connected && user != null;
        }
    }

    /** disconnect */
    public void h() {
        synchronized (OPEN) {
            if (!connected) {
                return;
            }
            connected = false;
            user = null;
            OPEN.remove(this);
        }
        List<f_2> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(connectionListeners);
        }
        for (f_2 l : listeners) {
            l.a();
        }
    }

    /**
     * The push server's side: sends an IQ ("&lt;iq&gt;&lt;notification xmlns=...&gt;...") to every
     * signed-in session of a user. Returns how many sessions took it (handed it to a listener).
     */
    public static int deliver(String user, String iqXml) throws Exception {
        List<u> targets = new ArrayList<>();
        synchronized (OPEN) {
            for (u c : OPEN) {
                if (user.equals(c.user)) {
                    targets.add(c);
                }
            }
        }
        int taken = 0;
        for (u c : targets) {
            if (c.process(iqXml)) {
                taken++;
            }
        }
        return taken;
    }

    private boolean process(String iqXml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(iqXml));
        org.b.a.b.f packet = null;
        for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT && packet == null; ev = parser.next()) {
            if (ev == XmlPullParser.START_TAG && !"iq".equals(parser.getName())) {
                String ns = parser.getNamespace();
                if (ns == null || ns.isEmpty()) {
                    ns = parser.getAttributeValue(null, "xmlns");
                }
                org.b.a.c.a_2 provider = org.b.a.c.c.a().b(parser.getName(), ns);
                if (provider == null) {
                    return false;
                }
                packet = provider.a(parser);
            }
        }
        if (packet == null) {
            return false;
        }
        Map<j, org.b.a.a.c> listeners;
        synchronized (this) {
            listeners = new LinkedHashMap<>(packetListeners);
        }
        boolean taken = false;
        for (Map.Entry<j, org.b.a.a.c> e : listeners.entrySet()) {
            if (e.getValue() == null || e.getValue().a(packet)) {
                e.getKey().a(packet);
                taken = true;
            }
        }
        return taken;
    }
}
