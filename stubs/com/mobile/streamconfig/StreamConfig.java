// Stand-in for the stream configuration SDK (StreamConfig): turns a channel's encoding ability XML (as the network SDK stand-in writes it) and its compression config into selectable lists and back, through the app's callbacks.
package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class StreamConfig {
    // errors
    static final int ABILITY_ERROR = 1, PARSE_ERROR = 2;

    private final int channel;
    private final IGetVideoAbility ability;
    private final IGetCompressInfo getter;
    private final ISetCompressInfo setter;
    private Resolution[] main, sub;
    private boolean loaded, noSub;
    private int lastError;

    private StreamConfig(int channel, IGetVideoAbility a, IGetCompressInfo g, ISetCompressInfo s) {
        this.channel = channel;
        this.ability = a;
        this.getter = g;
        this.setter = s;
    }

    public static StreamConfig createStreamConfigInstance(int ch, IGetVideoAbility a, IGetCompressInfo g, ISetCompressInfo s) {
        return new StreamConfig(ch, a, g, s);
    }

    public static void destroyStreamConfigInstance(StreamConfig c) {
        if (c != null) c.main = c.sub = null;
    }

    public int getLastError() {
        return lastError;
    }

    public void setNeedtoUpdateAbility() {
        loaded = false;
    }

    public void setNotSupportSubStream() {
        noSub = true;
    }

    private boolean load() {
        if (loaded) return true;
        String xml = ability.GetVideoAbilityImpl(channel);
        if (xml == null || xml.isEmpty()) {
            lastError = ABILITY_ERROR;
            return false;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            main = list(root, "MainChannel");
            sub = list(root, "SubChannel");
        } catch (Exception e) {
            lastError = PARSE_ERROR;
            return false;
        }
        loaded = true;
        return true;
    }

    private static Resolution[] list(Element root, String tag) {
        NodeList l = root.getElementsByTagName(tag);
        if (l.getLength() == 0) return new Resolution[0];
        NodeList r = ((Element) l.item(0)).getElementsByTagName("Resolution");
        Resolution[] out = new Resolution[r.getLength()];
        for (int i = 0; i < out.length; i++) {
            Element e = (Element) r.item(i);
            String[] fps = e.getAttribute("frameRates").split(","), kbps = e.getAttribute("bitrates").split(",");
            FrameRate[] f = new FrameRate[fps.length];
            for (int j = 0; j < f.length; j++) f[j] = new FrameRate(Integer.parseInt(fps[j].trim()), fps[j].trim() + "fps");
            Bitrate[] b = new Bitrate[kbps.length];
            for (int j = 0; j < b.length; j++) {
                int k = Integer.parseInt(kbps[j].trim());
                b[j] = new Bitrate(k, k, k + "K");
            }
            out[i] = new Resolution(Integer.parseInt(e.getAttribute("index")), e.getAttribute("name"), f, b);
        }
        return out;
    }

    public boolean isSupportSubStream() {
        return load() && !noSub && sub.length > 0;
    }

    /** 0 main stream, 1 sub stream */
    public Resolution[] getSupportedResolutions(int stream) {
        if (!load()) return null;
        return stream == 0 ? main : noSub ? new Resolution[0] : sub;
    }

    public StreamPara getStreamParameter() {
        NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
        int r = getter.GetCompressInfoImpl(channel, cfg);
        if (r != 0) {
            lastError = r;
            return null;
        }
        StreamPara p = new StreamPara();
        put(p, 0x00, cfg.struNormHighRecordPara);
        put(p, 0x01, cfg.struNetPara);
        return p;
    }

    private static void put(StreamPara p, int s, NET_DVR_COMPRESSION_INFO_V30 i) {
        p.SetResolution(s, i.byResolution & 0xff);
        p.SetFrameRate(s, i.dwVideoFrameRate);
        p.SetBitrate(s, i.dwVideoBitrate);
    }

    private static void get(StreamPara p, int s, NET_DVR_COMPRESSION_INFO_V30 i) {
        i.byResolution = (byte) p.GetResolution(s);
        i.dwVideoFrameRate = p.GetFrameRate(s);
        i.dwVideoBitrate = p.GetBitrate(s);
    }

    public boolean setStreamParameter(StreamPara p) {
        if (p == null) {
            lastError = PARSE_ERROR;
            return false;
        }
        NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
        get(p, 0x00, cfg.struNormHighRecordPara);
        get(p, 0x01, cfg.struNetPara);
        int r = setter.SetCompressInfoImpl(channel, cfg);
        lastError = r;
        return r == 0;
    }
}
