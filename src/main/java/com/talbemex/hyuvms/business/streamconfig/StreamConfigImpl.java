/*
 * Connects a per-channel StreamConfig engine to the device network SDK and exposes it through
 * RecordManager. addRecord creates the engine with three callbacks: getVideoAbility fetches XML
 * ability text, readCompressInfo reads compression settings with command 1040, and
 * writeCompressInfo writes them with command 1041. Each callback places its SDK call between
 * isMonitored and removeChannel on the session. The public methods then query or push stream
 * parameters through that engine, cache results in the channel's StreamCapability and stream
 * settings, and report failures as ErrorTranslator codes. releaseStreamConfig and reload destroy
 * an engine once the channel's usage count reaches zero.
 */
package com.talbemex.hyuvms.business.streamconfig;

import com.talbemex.hyuvms.util.ByteUtils;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.service.RecordManager;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.channel.StreamCapability;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.mobile.streamconfig.IGetCompressInfo;
import com.mobile.streamconfig.IGetVideoAbility;
import com.mobile.streamconfig.ISetCompressInfo;
import com.mobile.streamconfig.StreamConfig;
import com.mobile.streamconfig.StreamPara;

import hik.pm.gaia.error.base.ErrorDispatcher;
import hik.pm.gaia.error.base.ErrorPair;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StreamConfigImpl implements RecordManager {
    /**
     * Created lazily by getInstance under the class lock; the private constructor leaves that
     * method as the only way to obtain it.
     */
    private static RecordManager instance = null;

    private StreamConfigImpl() {
    }

    /**
     * Read callback for the engine. It returns 0 on success and the SDK's last error when the get
     * fails. When isMonitored refuses, it returns the last dispatched error code, or -1 when that
     * code is 0, so a refused session never reads as success.
     */
    private int readCompressInfo(DeviceSession deviceSession, LocalChannel channel, NET_DVR_COMPRESSIONCFG_V30 cfg) {
        if (!LocalDeviceBusiness.getInstance().isMonitored(deviceSession)) {
            ErrorPair error = ErrorDispatcher.getLastError();
            int errorCode = error.getErrorCode();
            return errorCode == 0 ? -1 : errorCode;
        } else {
            if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(
                    deviceSession.getChannelLimit(), 1040, channel.getType(), cfg)) {
                // removeChannel runs on both outcomes of the get, so each successful isMonitored
                // here is matched by exactly one removeChannel.
                LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                return HCNetSDK.getInstance().NET_DVR_GetLastError();
            } else {
                LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                // Marks the settings as freshly read. isLocked clears this flag before asking the
                // engine for parameters and treats a flag still false as a failed read.
                channel.getStreamSettings().setConfigured(true);
                return 0;
            }
        }
    }

    /**
     * Builds the request body for the ability query. For example, channel 2 gives
     * <AudioVideoCompressInfo><VideoChannelNumber>2</VideoChannelNumber></AudioVideoCompressInfo>
     * with no XML declaration. Any parser or transformer exception is printed, and the method
     * returns null.
     */
    private String buildChannelXml(int channel) {
        String xml = null;

        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.newDocument();
            Element rootElement = document.createElement("AudioVideoCompressInfo");
            Element channelElement = document.createElement("VideoChannelNumber");
            channelElement.setTextContent(String.valueOf(channel));
            rootElement.appendChild(channelElement);
            document.appendChild(rootElement);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty("encoding", "UTF-8");
            transformer.setOutputProperty("omit-xml-declaration", "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            xml = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return xml;
    }

    /**
     * Follows the same return rules as readCompressInfo, but pushes cfg with command 1041 and
     * leaves the configured flag as it is.
     */
    private int writeCompressInfo(DeviceSession deviceSession, LocalChannel channel, NET_DVR_COMPRESSIONCFG_V30 cfg) {
        if (!LocalDeviceBusiness.getInstance().isMonitored(deviceSession)) {
            ErrorPair error = ErrorDispatcher.getLastError();
            int errorCode = error.getErrorCode();
            return errorCode == 0 ? -1 : errorCode;
        } else {
            if (!HCNetSDK.getInstance().NET_DVR_SetDVRConfig(
                    deviceSession.getChannelLimit(), 1041, channel.getType(), cfg)) {
                LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                return HCNetSDK.getInstance().NET_DVR_GetLastError();
            } else {
                LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                return 0;
            }
        }
    }

    public static synchronized RecordManager getInstance() {
        if (null == instance) {
            instance = new StreamConfigImpl();
        }

        return instance;
    }

    /**
     * Ability callback for the engine: returns the device's XML ability text for this channel, or
     * null on any failure. Success is also signalled by setting subSupported on the channel's
     * capability, and isSameRecord relies on that flag.
     */
    private String getVideoAbility(DeviceSession deviceSession, LocalChannel channel) {
        if (!LocalDeviceBusiness.getInstance().isMonitored(deviceSession)) {
            return null;
        } else {
            byte[] buffer = null;
            try {
                // channel.getType() serves as the channel number here, just as it does in the 1040
                // and 1041 config calls.
                String requestXml = this.buildChannelXml(channel.getType());
                if (requestXml == null) {
                    return null;
                }
                buffer = requestXml.getBytes("UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
                LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                return null;
            }
            // The output buffer is 1048576 bytes, and that same length is passed to the SDK as the
            // reply limit.
            byte[] bytes = new byte[1048576];
            INT_PTR lengh = new INT_PTR();
            if (!HCNetSDK.getInstance().NET_DVR_GetXMLAbility(
                    deviceSession.getChannelLimit(), 8, buffer, buffer.length, bytes, 1048576, lengh)) {
                // Only error 1001 earns a second attempt; any other error ends the query with
                // null.
                if (1001 != HCNetSDK.getInstance().NET_DVR_GetLastError()) {
                    LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                    return null;
                }

                // retry once with a fresh buffer when the first call failed with error 1001
                bytes = new byte[1048576];
                lengh = new INT_PTR();
                if (!HCNetSDK.getInstance().NET_DVR_GetXMLAbility(
                        deviceSession.getChannelLimit(), 8, buffer, buffer.length, bytes, 1048576, lengh)) {
                    LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                    return null;
                }
            }

            // Reached only when one of the two calls succeeded.
            channel.getCapability().setSubSupported(true);
            LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
            // trimNulls drops the unused zero bytes of the oversized buffer. The rest is decoded
            // with the platform default charset.
            return new String(ByteUtils.trimNulls(bytes));
        }
    }

    @Override
    public int getRecordCount(BaseChannel channel) {
        // Returns 2 for a DeviceChannel and 1 for anything else, null included, because instanceof
        // is false for null.
        return channel instanceof DeviceChannel ? 2 : 1;
    }

    @Override
    public void reload() {
        // Walks every channel of every known device and offers each existing engine to
        // releaseStreamConfig. An engine is destroyed only when its channel's decrementStreamCount
        // returns 0.
        ArrayList devices = DeviceManager.getInstance().getDevices();
        if (devices != null && !devices.isEmpty()) {
            Iterator deviceIter = devices.iterator();

            while (deviceIter.hasNext()) {
                DeviceSession deviceSession = (DeviceSession) deviceIter.next();
                ArrayList channels = deviceSession.getChannels();
                if (channels != null && !channels.isEmpty()) {
                    Iterator channelIter = channels.iterator();

                    while (channelIter.hasNext()) {
                        LocalChannel channel = (LocalChannel) channelIter.next();
                        if (channel.getStreamConfig() != null) {
                            this.releaseStreamConfig(channel);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void addRecord(final DeviceSession deviceSession, final LocalChannel channel) {
        if (deviceSession != null && channel != null) {
            // Because && short-circuits, incrementStreamCount runs only when the channel has no
            // engine, and the engine is built only when that call returns 1.
            if (channel.getStreamConfig() == null && 1 == channel.incrementStreamCount()) {
                Logger.log("CustomLog", "CustomLog 创建StreamConfig");
                channel.setStreamConfig(StreamConfig.createStreamConfigInstance(channel.getType(),
                        new IGetVideoAbility() {
                            @Override
                            public String GetVideoAbilityImpl(int volume) {
                                // The index argument the engine passes is not used; the captured
                                // session and channel decide which device and channel each
                                // callback reaches, until releaseStreamConfig destroys the engine.
                                return StreamConfigImpl.this.getVideoAbility(deviceSession, channel);
                            }
                        },
                        new IGetCompressInfo() {
                            @Override
                            public int GetCompressInfoImpl(int didx, NET_DVR_COMPRESSIONCFG_V30 compressCfg) {
                                return StreamConfigImpl.this.readCompressInfo(deviceSession, channel, compressCfg);
                            }
                        },
                        new ISetCompressInfo() {
                            @Override
                            public int SetCompressInfoImpl(int didx, NET_DVR_COMPRESSIONCFG_V30 compressCfg) {
                                return StreamConfigImpl.this.writeCompressInfo(deviceSession, channel, compressCfg);
                            }
                        }));
            }
        }
    }

    @Override
    public boolean hasRecord(BaseChannel channel, int index) {
        if (!NetworkUtils.isNetworkConnected()) {
            ErrorTranslator.getInstance().dispatch(5600);
            return false;
        } else if (null == channel) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        } else if (channel.getStreamIndex() == index) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        } else if (channel instanceof LocalChannel && !((LocalChannel) channel).getCapability().isMainSupported() && 1 == index) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        } else {
            channel.setStreamIndex(index);
            channel.setMaxStreamCount(index);
            if (!(channel instanceof DeviceChannel)) {
                DeviceManager.getInstance().deleteParam((LocalChannel) channel);
            }

            return true;
        }
    }

    @Override
    public boolean isLocked(LocalChannel channel) {
        if (!NetworkUtils.isNetworkConnected()) {
            ErrorTranslator.getInstance().dispatch(5600);
            return false;
        } else if (channel != null && channel.getStreamConfig() != null) {
            // 5607 is dispatched when the last ability query did not succeed, and no device call
            // is made.
            if (!channel.getCapability().isSubSupported()) {
                ErrorTranslator.getInstance().dispatch(5607);
                return false;
            } else {
                channel.getStreamSettings().setConfigured(false);
                Logger.log("CustomLog", "CustomLog streamConfig 1 : " + channel.getStreamSettings().isConfigured());
                StreamPara para = channel.getStreamConfig().getStreamParameter();
                Logger.log("CustomLog", "CustomLog streamConfig 3 : " + channel.getStreamSettings().isConfigured());
                if (channel.getStreamSettings().isConfigured() && para != null) {
                    channel.getStreamSettings().applyStreamPara(para, channel.getCapability());
                    return true;
                } else {
                    ErrorTranslator.getInstance().dispatch(channel.getStreamConfig().getLastError());
                    return false;
                }
            }
        } else {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
    }

    @Override
    public int getRecordIndex(BaseChannel channel) {
        // Returns 1 for a DeviceChannel and 0 for anything else, null included.
        return channel instanceof DeviceChannel ? 1 : 0;
    }

    @Override
    public boolean deleteRecord(BaseChannel channel, int index) {
        if (!NetworkUtils.isNetworkConnected()) {
            ErrorTranslator.getInstance().dispatch(5600);
            return false;
        } else if (null == channel) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        } else if (channel instanceof LocalChannel && !((LocalChannel) channel).getCapability().isMainSupported() && 1 == index) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        } else {
            channel.setStreamIndex(index);
            if (channel instanceof DeviceChannel) {
            }

            return true;
        }
    }

    @Override
    public boolean canDelete(LocalChannel channel) {
        if (!NetworkUtils.isNetworkConnected()) {
            ErrorTranslator.getInstance().dispatch(5600);
            return false;
        } else if (channel != null && channel.getStreamConfig() != null) {
            if (!channel.getCapability().isSubSupported()) {
                ErrorTranslator.getInstance().dispatch(5607);
                return false;
            } else if (!channel.getStreamConfig().setStreamParameter(channel.getStreamSettings().getStreamPara())) {
                ErrorTranslator.getInstance().dispatch(channel.getStreamConfig().getLastError());
                return false;
            } else {
                return true;
            }
        } else {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
    }

    @Override
    public boolean isSameRecord(DeviceSession deviceSession, LocalChannel channel) {
        if (!NetworkUtils.isNetworkConnected()) {
            ErrorTranslator.getInstance().dispatch(5600);
            return false;
        } else if (deviceSession != null && channel != null && channel.getStreamConfig() != null) {
            StreamConfig config = channel.getStreamConfig();
            StreamCapability capability = channel.getCapability();
            config.setNeedtoUpdateAbility();
            // Only getVideoAbility sets this back to true, so a failed query leaves it false.
            capability.setSubSupported(false);
            // triggers the ability query through the registered callbacks
            config.isSupportSubStream();
            // The method checks the capability flag rather than the return of isSupportSubStream,
            // because the flag tells whether getVideoAbility returned any data at all.
            if (!channel.getCapability().isSubSupported()) {
                ErrorTranslator.getInstance().dispatch(config.getLastError());
                return false;
            } else {
                // Resolution lists are requested only after a successful query: index 0 for main
                // and 1 for sub.
                capability.setMainResolutions(config.getSupportedResolutions(0));
                capability.setSubResolutions(config.getSupportedResolutions(1));
                // mainSupported receives the engine's sub-stream answer, and hasRecord and
                // deleteRecord check it before they allow index 1.
                capability.setMainSupported(config.isSupportSubStream());
                return true;
            }
        } else {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
    }

    @Override
    public void removeRecord(LocalChannel channel) {
        if (channel != null && channel.getStreamConfig() != null && channel.getCapability().isSubSupported()) {
            channel.getStreamConfig().setNotSupportSubStream();
            channel.getCapability().setMainSupported(false);
        }
    }

    /**
     * Counterpart of addRecord. decrementStreamCount is called only when an engine exists; if it
     * returns 1 the engine stays, and only a return of 0 destroys it and nulls the field. That
     * null field is what lets a later addRecord create a new engine.
     */
    public void releaseStreamConfig(LocalChannel channel) {
        if (channel != null && channel.getStreamConfig() != null && 0 == channel.decrementStreamCount()) {
            Logger.log("CustomLog", "CustomLog 销毁StreamConfig");
            StreamConfig.destroyStreamConfigInstance(channel.getStreamConfig());
            channel.setStreamConfig((StreamConfig) null);
        }
    }
}
