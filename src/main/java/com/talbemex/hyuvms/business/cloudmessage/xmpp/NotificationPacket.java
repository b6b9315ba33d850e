package com.talbemex.hyuvms.business.cloudmessage.xmpp;

/**
 * 推送通知IQ报文 (namespace androidpn:iq:notification), filled by NotificationIqProvider.
 */
public class NotificationPacket extends org.b.a.b.d {
    private String id;
    private String apiKey;
    private String message;
    private String ext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * The child element as XML.
     */
    @Override
    public String a() {
        StringBuilder xml = new StringBuilder("<notification xmlns=\"androidpn:iq:notification\">");
        append(xml, "id", id);
        append(xml, "apiKey", apiKey);
        append(xml, "message", message);
        append(xml, "ext", ext);
        return xml.append("</notification>").toString();
    }

    private static void append(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append('<').append(name).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(name).append('>');
        }
    }
}
