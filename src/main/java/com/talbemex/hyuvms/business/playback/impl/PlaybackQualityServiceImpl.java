/*
 * Loads a recorder's playback stream capabilities through the native SDK and applies quality
 * choices to channels. matchesRecord fetches the capability XML only while the session's
 * PlaybackQualityState is not ready. It parses the XML into PlaybackQualityItem entries, stores
 * them, and calls restoreQuality. restoreQuality seeds a default stream, loads the selection into
 * QualityState and marks it modified. isRecordOf later requires both readiness and that modified
 * flag. matchesQuality writes a chosen resolution, frame rate and bitrate onto a channel's current
 * stream.
 */
package com.talbemex.hyuvms.business.playback.impl;

import com.talbemex.hyuvms.util.ByteUtils;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.service.RecordQuery;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.entity.device.PlaybackQualityState;
import com.talbemex.hyuvms.ui.control.playback.quality.QualitySelector;
import com.talbemex.hyuvms.ui.control.playback.quality.QualityState;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackQualityItem;
import com.talbemex.hyuvms.ui.control.playback.quality.parser.QualityParser;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PlaybackQualityServiceImpl implements RecordQuery {
    private static RecordQuery instance = null;

    private PlaybackQualityServiceImpl() {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance; the private
     * constructor leaves this as the only way in.
     */
    public synchronized static RecordQuery getInstance() {
        if (instance == null) {
            instance = new PlaybackQualityServiceImpl();
        }
        return instance;
    }

    /**回放的码流能力*/
    private String getPlaybackAbility(DeviceSession nvr) {
        // An unmonitored session returns null before any SDK call, and matchesRecord then passes
        // that null to QualityParser.
        if (!LocalDeviceBusiness.getInstance().isMonitored(nvr)) {
            return null;
        }
        // get XML
        String xml, reqBufStr;
        byte[] reqBuf;
        try {
            reqBufStr = createRecordAbilityReqXML();
            // A null request means createRecordAbilityReqXML hit an exception; this early return
            // skips removeChannel, unlike the encoding-exception path below.
            if (reqBufStr == null) {
                return null;
            }
            reqBuf = reqBufStr.getBytes("UTF-8");
        }catch (Exception e) {
            e.printStackTrace();
            LocalDeviceBusiness.getInstance().removeChannel(nvr);
            return null;
        }


        // Command 17 is tried first with a 64 KiB (65536-byte) buffer. Only error 1001 leads to
        // one retry with 512 KiB (524288 bytes). Any other error, or a second failure, returns
        // null.
        byte[] outBuf = new byte[65536];
        INT_PTR ip = new INT_PTR();
        if(!HCNetSDK.getInstance().NET_DVR_GetXMLAbility(
                nvr.getChannelLimit(), 17,
                reqBuf, reqBuf.length, outBuf, outBuf.length, ip)) {
            if (1001 != HCNetSDK.getInstance().NET_DVR_GetLastError()) {
                LocalDeviceBusiness.getInstance().removeChannel(nvr);
                return null;
            }else {
                // 缓冲区不足时用更大的缓冲区重试
                outBuf = new byte[524288];
                ip = new INT_PTR();
                if(!HCNetSDK.getInstance().NET_DVR_GetXMLAbility(
                        nvr.getChannelLimit(), 17,
                        reqBuf, reqBuf.length, outBuf, outBuf.length, ip)) {
                    LocalDeviceBusiness.getInstance().removeChannel(nvr);
                    return null;
                }
            }
        }
        // removeChannel runs on success as well as on each SDK failure path.
        LocalDeviceBusiness.getInstance().removeChannel(nvr);

        // The whole buffer goes through ByteUtils.trimNulls and is decoded with the platform
        // default charset.
        xml = new String(ByteUtils.trimNulls(outBuf));
        return xml;
    }

    /**
     * 获取xml请求包
     * */
    private String createRecordAbilityReqXML() {
        // Builds a lone RecordAbility element with version 2.0 and serialises it as UTF-8 without
        // an XML declaration. Any parser or transformer exception is printed and leaves the result
        // null.
        String xmlStr = null;

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();

            Document doc = builder.newDocument();
            Element element = doc.createElement("RecordAbility");
            element.setAttribute("version", "2.0");
            doc.appendChild(element);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transform = transformerFactory.newTransformer();
            transform.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter sw = new StringWriter();
            StreamResult sr = new StreamResult(sw);

            transform.transform(new DOMSource(doc), sr);
            xmlStr = sw.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return xmlStr;
    }

    /**
     * Only a null channel returns false, with nothing changed. A null selector clears the stream.
     * Otherwise a PlaybackMode is created if missing and receives the selector's three values. In
     * both cases deleteParam runs for the channel.
     */
    @Override
    public boolean matchesQuality(LocalChannel camera, QualitySelector quality) {
        if (camera == null) {
            return false;
        }

        if (quality == null) {
            camera.clearCurrentStream();
        }else {
            if (camera.getCurrentStream() == null) {
                camera.setCurrentStream(new hik.pm.player.session.model.PlaybackMode());
            }
            camera.getCurrentStream().setResolution(quality.getResolution());
            camera.getCurrentStream().setFrameRate(quality.getFrameRate());
            camera.getCurrentStream().setBitrate(quality.getBitrate());
        }

        DeviceManager.getInstance().deleteParam(camera);
        return true;
    }

    /**
     * Without network it reports 5600. The SDK query and parse happen only while the state is not
     * ready, so a ready session skips straight to restoreQuality. A null parse result keeps it not
     * ready and reports 5607.
     */
    @Override
    public boolean matchesRecord(DeviceSession nvr, LocalChannel camera) {
        if (!NetworkUtils.isNetworkConnected()) {
            ErrorTranslator.getInstance().dispatch(5600);
            return false;
        }

        PlaybackQualityState quality = nvr.getQualityState();
        if (!quality.isReady()) {

            String reqStr = null;
            reqStr = getPlaybackAbility(nvr);

            PlaybackQualityItem[] qualities = QualityParser.getInstance().parse(reqStr);
            if (null == qualities) {
                quality.setReady(false);
                ErrorTranslator.getInstance().dispatch(5607);
                return false;
            }else {
                quality.setReady(true);
                quality.setQualities(qualities);
                restoreQuality(nvr,  camera);
            }
        }else {
            restoreQuality(nvr,  camera);
        }

        return true;
    }

    /**
     * 判断该设备录像是否能获取
     * */
    @Override
    public boolean isRecordOf(DeviceSession nvr, LocalChannel camera) {
        // Checks stop at the first failure: network (5600), null nvr or camera (5606), state not
        // ready (5607), quality not yet modified (5607). Within this class setModified(true)
        // happens only in restoreQuality, so success follows a matchesRecord that got that far.
        if (!NetworkUtils.isNetworkConnected()) {
            ErrorTranslator.getInstance().dispatch(5600);
            return false;
        }

        if (camera == null || nvr == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }

        PlaybackQualityState quality = nvr.getQualityState();
        if (!quality.isReady()) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }

        if (!nvr.getPlaybackQuality().isModified()) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        return true;
    }

    /**
     * While no capability items are stored it returns false and changes nothing. A channel with no
     * current stream gets a pending PlaybackMode built from index 0 of the items, of that item's
     * frame rates and of its bitrates, so each of those needs an entry.
     */
    public boolean restoreQuality(DeviceSession nvr, LocalChannel camera) {
        final PlaybackQualityItem[] qualities = nvr.getQualityState().getQualities();
        if (qualities != null) {
            QualityState playbackQ = nvr.getPlaybackQuality();
            if (camera.getCurrentStream() == null) {
                camera.setPendingStream(new hik.pm.player.session.model.PlaybackMode(
                        qualities[0].getValue(),
                        qualities[0].getFrameRates()[0].getValue(),
                        qualities[0].getBitrates()[0].getValue()));

            }
            playbackQ.loadSelection(nvr.getQualityState(), camera);
            playbackQ.setModified(true);

            return true;
        }
        return false;
    }
}
