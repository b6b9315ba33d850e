// Stand-in for the XMPP client's (Smack 3, obfuscated org.b.a) IQProvider: a(parser) reads an IQ child element into a packet.
package org.b.a.c;

import org.xmlpull.v1.XmlPullParser;

public interface a_2 {
    org.b.a.b.d a(XmlPullParser parser) throws Exception;
}
