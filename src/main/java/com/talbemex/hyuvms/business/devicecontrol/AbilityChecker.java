/*
 * Fetches a device's software-capability XML through HCNetSDK and records one flag from it on the
 * device's PlaybackQualityState. queryCapability is the entry point. It locks on the device and
 * returns at once when the state is already marked loaded. Otherwise it reads the XML into a 64 KB
 * buffer using the handle from getChannelLimit and hands the result of ByteUtils.trimNulls to
 * parseCapability. The parser marks the state loaded and sets cancelled from the
 * isSupportLoginTiming element.
 */
package com.talbemex.hyuvms.business.devicecontrol;

import com.talbemex.hyuvms.util.ByteUtils;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.entity.device.PlaybackQualityState;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import hik.pm.service.hcnet.HcNetErrorMessages;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AbilityChecker {
    private static AbilityChecker instance = null;

    private AbilityChecker() {
    }

    static synchronized AbilityChecker getInstance() {
        if (instance == null) {
            instance = new AbilityChecker();

        }
        return instance;
    }

    /**
     * Returns false, leaving the state untouched, when the parser cannot be built, the XML does
     * not parse, or no SoftwareCapability element exists. Once that element is found, loaded is
     * set before the flag is read.
     */
    private boolean parseCapability(DeviceSession device, byte[] bXml) {
        // Decoded with the platform default charset.
        String capabilityXml = new String(bXml);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE, 防止外部实体注入
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时忽略
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        }

        Document doc = null;
        try {
            doc = db.parse(new InputSource(new StringReader(capabilityXml)));
        } catch (SAXException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        doc.normalize();
        NodeList nodeList = doc.getElementsByTagName("SoftwareCapability");
        if (nodeList == null || nodeList.getLength() < 1) {
            return false;
        }
        PlaybackQualityState qualityState = device.getQualityState();
        qualityState.setLoaded(true);
        Element rootEle = (Element) nodeList.item(0);
        NodeList isSupportLoginTimingList = rootEle.getElementsByTagName("isSupportLoginTiming");
        if (isSupportLoginTimingList != null && isSupportLoginTimingList.getLength() >= 1) {
            // Only the first isSupportLoginTiming under the first SoftwareCapability counts.
            // "TRUE" gives true, while "yes" or any other text gives false.
            String loginTimeText = isSupportLoginTimingList.item(0).getFirstChild().getNodeValue();
            qualityState.setCancelled("true".equalsIgnoreCase(loginTimeText));
        } else {
            qualityState.setCancelled(false);
        }

        return true;
    }

    boolean queryCapability(DeviceSession device) {
        if (null == device) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
        synchronized (device) {
            // The check sits inside the lock, so concurrent callers for one device make a single
            // SDK call. After a failure loaded stays false and the next call retries.
            if (device.getQualityState().isLoaded()) {
                return true;
            }

            final int XMLBUFFER_LENGTH = 64 * 1024;
            byte[] bXml = new byte[XMLBUFFER_LENGTH];
            INT_PTR ptr = new INT_PTR();

            // ptr receives a length from the SDK that is not read here.
            boolean succeed = HCNetSDK.getInstance().NET_DVR_GetXMLAbility(device.getChannelLimit(),
                    1, null, 0, bXml, XMLBUFFER_LENGTH, ptr);
            if (!succeed) {
                HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance().NET_DVR_GetLastError());
                return false;
            }
            return parseCapability(device, ByteUtils.trimNulls(bXml));
        }
    }

}
