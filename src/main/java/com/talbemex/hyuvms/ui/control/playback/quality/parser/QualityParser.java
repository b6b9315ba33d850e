/*
 * Turns the device's playback transcode capability XML into PlaybackQualityItem arrays through a
 * lazily created singleton. parse reads the first PlaybackTranscode element with DOM and builds
 * one item per Resolution. It uses text to look up each tag, with a fallback, and list to split
 * the comma-separated values.
 */
package com.talbemex.hyuvms.ui.control.playback.quality.parser;

import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackBitrateItem;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackFrameRateItem;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackQualityItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析回放转码能力 (RecordAbility/PlaybackTranscode)：每个 Resolution 的 index、name，及其帧率、码率列表。
 * FrameRate and Bitrate are comma lists, read inside the Resolution when it has its own, otherwise
 * from PlaybackTranscode. Bitrates are in K; the item value is the same in bits (K * 1024), as the
 * playback stream keeps it. Returns null when the XML can't be read or offers no resolution.
 */
public class QualityParser {
    /**
     * Created on the first getInstance call. That method is synchronized, so concurrent first
     * calls still produce one instance.
     */
    private static QualityParser instance = null;

    private QualityParser() {
    }

    public synchronized static QualityParser getInstance() {
        if (instance == null) {
            instance = new QualityParser();
        }
        return instance;
    }

    public PlaybackQualityItem[] parse(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")));
            NodeList transcodes = doc.getElementsByTagName("PlaybackTranscode");
            if (transcodes.getLength() == 0) {
                return null;
            }
            Element transcode = (Element) transcodes.item(0);
            // Matches Resolution elements at any depth under the transcode element, in document
            // order.
            NodeList resolutions = transcode.getElementsByTagName("Resolution");
            ArrayList<PlaybackQualityItem> items = new ArrayList<>();
            for (int i = 0; i < resolutions.getLength(); i++) {
                Element res = (Element) resolutions.item(i);
                // A Resolution without index makes text return null and trim throw. The catch
                // below then returns null for the whole capability.
                int index = Integer.parseInt(text(res, "index", null).trim());
                String name = text(res, "name", null);

                // The Resolution's own FrameRate is preferred, otherwise PlaybackTranscode's; "25,
                // 30" gives items with values 25 and 30 and the same strings as labels.
                String[] fps = list(text(res, "FrameRate", transcode));
                PlaybackFrameRateItem[] frameRates = new PlaybackFrameRateItem[fps.length];
                for (int j = 0; j < fps.length; j++) {
                    frameRates[j] = new PlaybackFrameRateItem(Integer.parseInt(fps[j]), fps[j]);
                }

                String[] kbps = list(text(res, "Bitrate", transcode));
                PlaybackBitrateItem[] bitrates = new PlaybackBitrateItem[kbps.length];
                for (int j = 0; j < kbps.length; j++) {
                    int k = Integer.parseInt(kbps[j]);
                    // For "512" the item holds value 524288, kbps 512 and label "512K".
                    bitrates[j] = new PlaybackBitrateItem(k * 1024, k, k + "K");
                }

                // Without a name, the index's text serves as the label.
                items.add(new PlaybackQualityItem(index, name == null ? String.valueOf(index) : name.trim(), frameRates, bitrates));
            }
            return items.isEmpty() ? null : items.toArray(new PlaybackQualityItem[items.size()]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Text of the first tag under element, else under fallback; null if neither holds it. */
    private static String text(Element element, String tag, Element fallback) {
        // getElementsByTagName searches every descendant of element, not just its children.
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() > 0) {
            return nodes.item(0).getTextContent();
        }
        if (fallback == null) {
            return null;
        }
        // The fallback checks only direct children, so a FrameRate or Bitrate nested inside
        // another Resolution is never taken as the shared value.
        for (Node child = fallback.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
                return child.getTextContent();
            }
        }
        return null;
    }

    private static String[] list(String value) {
        if (value == null || value.trim().isEmpty()) {
            return new String[0];
        }
        // Spaces around commas are dropped: " 25 , 30 " becomes ["25", "30"]. A null or blank
        // value yields an empty array, giving an item with no choices.
        return value.trim().split("\\s*,\\s*");
    }
}
