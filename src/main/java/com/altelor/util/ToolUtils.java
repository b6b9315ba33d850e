package com.altelor.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class ToolUtils {

    public static boolean isEmptyCharSequence(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 解析上传服务器的返回, e.g. {@code <Response><code>200</code></Response>}: the text of the
     * first element whose name ends in "code"; "" when there is none or the XML is broken.
     */
    public static String parseXml(String response) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(response));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().toLowerCase().endsWith("code")) {
                    return parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
