/*
 * Accumulates named string fields in insertion order and renders them, together with a list of
 * IPs, as one XML string. The setters store values through put. build walks the fields, then the
 * IP list, escaping each value. The Report it returns only wraps the StringBuilder.
 */
package com.xiaomi.netreport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the report fields; build() gives the report, whose data prints as XML.
 */
class ReportBuilder {
    /**
     * A LinkedHashMap keeps the first-set order; setting a field again replaces the value but
     * keeps its original position.
     */
    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private ArrayList<String> ipList = new ArrayList<String>();

    private ReportBuilder put(String name, Object value) {
        // String.valueOf stores null as the text "null", so a missing model prints as
        // <model>null</model>.
        fields.put(name, String.valueOf(value));
        return this;
    }

    ReportBuilder setModel(String model) { return put("model", model); }

    ReportBuilder setClientId(String clientId) { return put("clientId", clientId); }

    ReportBuilder setDeviceId(String deviceId) { return put("deviceId", deviceId); }

    ReportBuilder setHockerId(String hockerId) { return put("hockerId", hockerId); }

    ReportBuilder setCityId(String cityId) { return put("cityId", cityId); }

    ReportBuilder setNetworkType(int type) { return put("networkType", type); }

    ReportBuilder setNetworkSubtype(int subtype) { return put("networkSubtype", subtype); }

    void setRealIp(String realIp) { put("realIp", realIp); }

    void setRealIpInfo(String info) { put("realIpInfo", info); }

    void setExtra(String extra) { put("extra", extra); }

    void setIpList(ArrayList<String> ips) {
        // Keeps the caller's list itself, so later changes to it show up in the next build.
        ipList = ips;
    }

    /**
     * Field names go in unescaped; only values are escaped. Example: setModel("A<B") then build
     * gives <report><model>A&lt;B</model><ipList></ipList></report>. ipList is always present,
     * even when empty.
     */
    Report build() {
        StringBuilder xml = new StringBuilder("<report>");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
                    .append("</").append(field.getKey()).append('>');
        }
        xml.append("<ipList>");
        for (String ip : ipList) {
            xml.append("<ip>").append(escape(ip)).append("</ip>");
        }
        xml.append("</ipList></report>");
        return new Report(xml);
    }

    private static String escape(String s) {
        // & is replaced first so the & in the later &lt; and &gt; is not escaped again; "a<b&c"
        // becomes "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Holds the same StringBuilder that build produced and hands it out unchanged, so a caller
     * that appends to getData alters the report.
     */
    static class Report {
        private final StringBuilder data;

        Report(StringBuilder data) {
            this.data = data;
        }

        StringBuilder getData() {
            return data;
        }
    }
}
