/*
 * Reads pull-parser events until the closing notification tag, copying the text of id, apiKey,
 * message and ext children into a new NotificationPacket.
 */
package com.talbemex.hyuvms.business.cloudmessage.xmpp;

import org.xmlpull.v1.XmlPullParser;

/**
 * An implementation of the IQProvider interface for parsing NotificationIQ packets.
 * 解析NotificationPacket报文.
 */
public class NotificationIqProvider implements org.b.a.c.a_2 {

    @Override
    public org.b.a.b.d a(XmlPullParser parser) throws Exception {
        NotificationPacket packet = new NotificationPacket();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            // Other start tags are passed over, and a repeated child overwrites the earlier value.
            if (eventType == XmlPullParser.START_TAG) {
                if ("id".equals(parser.getName())) {
                    // nextText() leaves the parser on the child's end tag, whose name is still id,
                    // so none of the following name checks match it.
                    packet.setId(parser.nextText());
                }
                if ("apiKey".equals(parser.getName())) {
                    packet.setApiKey(parser.nextText());
                }
                if ("message".equals(parser.getName())) {
                    packet.setMessage(parser.nextText());
                }
                if ("ext".equals(parser.getName())) {
                    packet.setExt(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("notification".equals(parser.getName())) {
                    done = true;
                }
            }
        }
        return packet;
    }

}
