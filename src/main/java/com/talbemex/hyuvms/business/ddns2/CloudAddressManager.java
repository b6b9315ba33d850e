/*
 * Resolves server addresses for cloud-reached devices by filling HCNetSDK query structs and
 * calling NET_DVR_GetAddrInfoByServer with different query types. A lazily created singleton keeps
 * the regional resolve and alarm addresses and the push server address and port in fields.
 * isPlaying fills the regional pair on demand from the country value in SystemConfig, and
 * isRecording then fills the push server using the resolve address. startChannel and stopChannel
 * call isPlaying first because fillDdnsCond reads the resolve address, then write status, region,
 * IP and port into the DeviceSession. Failures are dispatched as error codes with a false return,
 * except one exception thrown by isPlaying.
 */
package com.talbemex.hyuvms.business.ddns2;

import android.text.TextUtils;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.service.PlaybackControl;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.util.ByteUtils;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.common.constant.DateFormats.DdnsType;
import com.talbemex.hyuvms.common.constant.DateFormats.DeviceStatus;
import com.talbemex.hyuvms.common.constant.DebugFlags.DebugFlag;
import com.talbemex.hyuvms.common.constant.ThemeConfig;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CHECK_DDNS_RET;
import com.hikvision.netsdk.NET_DVR_QUERY_COUNTRYID_COND;
import com.hikvision.netsdk.NET_DVR_QUERY_COUNTRYID_RET;
import com.hikvision.netsdk.NET_DVR_QUERY_DDNS_COND;
import com.hikvision.netsdk.NET_DVR_QUERY_DDNS_RET;
import com.hikvision.netsdk.NET_DVR_QUERY_IPSERVER_COND;
import com.hikvision.netsdk.NET_DVR_QUERY_IPSERVER_RET;
import com.hikvision.netsdk.NET_DVR_QUERY_SERVERTYPE_COND;
import com.hikvision.netsdk.NET_DVR_QUERY_SERVERTYPE_RET;

import hik.pm.service.hcnet.HcNetErrorMessages;

import java.io.UnsupportedEncodingException;

public class CloudAddressManager implements PlaybackControl {

	/**
	 * Gives the copy length for writing a Java byte array into a fixed SDK buffer, so a longer
	 * source is cut to the buffer size instead of making System.arraycopy throw; for example, a
	 * 12-byte address into an 8-byte field copies 8 bytes.
	 */
	private int minLength(byte[] b1, byte[] b2) {
		return b1.length < b2.length ? b1.length : b2.length;
	}

	private static PlaybackControl instance = null;

	/**
	 * Lazy singleton; synchronized so concurrent first calls cannot create two instances with
	 * separate cached addresses.
	 */
	public static synchronized PlaybackControl getInstance() {
		if (instance == null) {
			instance = new CloudAddressManager();
		}
		return instance;
	}

	/**
	 * Builds a DDNS device query aimed at the cached regional resolve address, so resolveAddress
	 * must already be set (isPlaying does this) or getBytes on null throws.
	 */
	private void fillDdnsCond(NET_DVR_QUERY_DDNS_COND ddnsCond, DeviceSession dev) {
		// Client version string is the app label directly followed by the version name, with no
		// separator.
		String version = CustomApplication.getInstance().getSessionInfo().getAppLabel() + CustomApplication.getInstance().getSessionInfo().getVersionName();

        int dstLen = minLength(ddnsCond.szResolveSvrAddr, resolveAddress.getBytes());
		System.arraycopy(resolveAddress.getBytes(), 0, ddnsCond.szResolveSvrAddr, 0, dstLen);

        int len = minLength(ddnsCond.szClientVersion, version.getBytes());
        System.arraycopy(version.getBytes(), 0, ddnsCond.szClientVersion, 0, len);

        // The device domain is encoded as GB2312 and written into both the nickname and the serial
        // fields, each cut to its own buffer length.
        byte[] gb2312Serial = toGb2312Bytes(dev.getDomain());
        len = minLength(ddnsCond.szDevNickName, gb2312Serial);
        System.arraycopy(gb2312Serial, 0, ddnsCond.szDevNickName, 0, len);
		len = minLength(ddnsCond.szDevSerial, gb2312Serial);
		System.arraycopy(gb2312Serial, 0, ddnsCond.szDevSerial, 0, len);
	}

    /**
     * Unlike the DDNS query, this targets the device's own server name and control port rather
     * than the regional address, so it does not depend on isPlaying.
     */
    private void fillIpServerCond(NET_DVR_QUERY_IPSERVER_COND ipServerCond, DeviceSession dev) {

        int dstLen = minLength(ipServerCond.szResolveSvrAddr, dev.getServerName().getBytes());
        System.arraycopy(dev.getServerName().getBytes(), 0, ipServerCond.szResolveSvrAddr, 0, dstLen);

        ipServerCond.wResolveSvrPort = dev.getControlPort();

		byte[] gb2312Serial = toGb2312Bytes(dev.getDomain());
		int len = minLength(ipServerCond.szDevNickName, gb2312Serial);
		System.arraycopy(gb2312Serial, 0, ipServerCond.szDevNickName, 0, len);
		len = minLength(ipServerCond.szDevSerial, gb2312Serial);
		System.arraycopy(gb2312Serial, 0, ipServerCond.szDevSerial, 0, len);
    }

    /**
     * Builds the push server lookup sent to the regional resolve address; callers must ensure
     * resolveAddress is non-null first, as isRecording does.
     */
    private void fillServerTypeCond(NET_DVR_QUERY_SERVERTYPE_COND serverTypeCond) {
        String version = CustomApplication.getInstance().getSessionInfo().getAppLabel() + CustomApplication.getInstance().getSessionInfo().getVersionName();

        int dstLen = minLength(serverTypeCond.szSvrAddr, resolveAddress.getBytes());
        System.arraycopy(resolveAddress.getBytes(), 0, serverTypeCond.szSvrAddr, 0, dstLen);

        serverTypeCond.wSvrType = 6;

        int len = minLength(serverTypeCond.szClientVersion, version.getBytes());
        System.arraycopy(version.getBytes(), 0, serverTypeCond.szClientVersion, 0, len);
    }

	/**
	 * Asks the central DDNS domain from ThemeConfig for the regional resolve and alarm addresses
	 * of a country; returns the raw SDK result, or null after dispatching the SDK's last error.
	 */
	private NET_DVR_QUERY_COUNTRYID_RET queryCountryAddresses(int countryValue) {
		String centipedeDdns = ThemeConfig.defaultDdns.getDomain();

		String version = CustomApplication.getInstance().getSessionInfo().getAppLabel() + CustomApplication.getInstance().getSessionInfo().getVersionName();
		NET_DVR_QUERY_COUNTRYID_COND countryCond = new NET_DVR_QUERY_COUNTRYID_COND();
        NET_DVR_QUERY_COUNTRYID_RET retCond = new NET_DVR_QUERY_COUNTRYID_RET();

        int dstLen = minLength(countryCond.szSvrAddr, centipedeDdns.getBytes());
        System.arraycopy(centipedeDdns.getBytes(), 0, countryCond.szSvrAddr, 0, dstLen);

        // The cast keeps only the low 16 bits, so values above 32767 wrap, for example 40000
        // becomes -25536.
        countryCond.wCountryID = (short) countryValue;

        int len = minLength(countryCond.szClientVersion, version.getBytes());
        System.arraycopy(version.getBytes(), 0, countryCond.szClientVersion, 0, len);

        if (!HCNetSDK.getInstance().NET_DVR_GetAddrInfoByServer(
                0, countryCond, retCond)) {
            HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance()
                    .NET_DVR_GetLastError());
            return null;
        } else {
            Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE countryValue: " + countryValue +
            "  中心DDNS: " + centipedeDdns + " 区域DDNS地址: " + trimAtNul(new String(retCond.szResolveSvrAddr)) +
            " 区域Alarm地址: " + trimAtNul(new String(retCond.szAlarmSvrAddr)));
            return retCond;
        }

	}

    // Cuts a C string taken from an SDK buffer at its first NUL character.
    private String trimAtNul(String str) {
        // With a limit of 2 the split stops after the first NUL, so "abc\0\0" yields "abc" and a
        // string with no NUL comes back whole.
        return str.split("\0", 2)[0];
    }

    /**
     * Guard for DDNS-only lookups: any other connect type dispatches error 5607 and returns false.
     */
    private boolean checkDdnsDevice(DeviceSession dev) {
        if (dev.getConnectType() != DdnsType.DDNS) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Falls back to the platform default charset if GB2312 is unavailable, so the caller still
     * gets bytes to copy.
     */
    private byte[] toGb2312Bytes(String str) {
        byte[] gb2312Bytes;
        try {
            gb2312Bytes = str.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            gb2312Bytes = str.getBytes();
            e.printStackTrace();
        }
        return gb2312Bytes;
    }

	/**
	 * Guard shared by every query path; with no network it dispatches error 5600 and returns false
	 * before any SDK call.
	 */
	private boolean checkNetwork() {
		if (!NetworkUtils.isNetworkConnected()) {
			ErrorTranslator.getInstance().dispatch(5600);
			return false;
		} else {
			return true;
		}
	}

    @Override
	public void setVolume(int volume) {
		// Stores the argument as the country value, which isAudioOn, getBitrate and isPlaying read
		// back.
		SystemConfig.getInstance().setCountryValue(volume);
	}

    @Override
    public void setSource(String source) {
        // Sets the in-memory resolve address and persists it, so stopAll restores the same value
        // later.
        resolveAddress = source;
            SystemConfig.getInstance().setRegionDdnsAddr(resolveAddress);
    }

    @Override
    public synchronized boolean openServer(int countryValue, ServerInfo outInfo) {
        if (!checkNetwork() ) {
            return false;
        }

        // A country value of 0 passes here, while isAudioOn treats 0 as not selected.
        if (countryValue < 0 || outInfo == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        } else {
            NET_DVR_QUERY_COUNTRYID_RET retCond = queryCountryAddresses(countryValue);

            if (retCond != null) {
                // host receives the resolve server address and serialNumber receives the alarm
                // server address, both cut at the first NUL.
                outInfo.host = trimAtNul(new String(retCond.szResolveSvrAddr));
                outInfo.serialNumber = trimAtNul(new String(retCond.szAlarmSvrAddr));
                return true;
            }

            return false;
        }
    }

    @Override
    public synchronized boolean startChannel(DeviceSession dev) {
        if (!checkDdnsDevice(dev) || !checkNetwork() ||
                !isPlaying()) {
            return false;
        }

        NET_DVR_QUERY_DDNS_COND queryDdnsCond = new NET_DVR_QUERY_DDNS_COND();
        NET_DVR_CHECK_DDNS_RET checkDdnsRet = new NET_DVR_CHECK_DDNS_RET();

        fillDdnsCond(queryDdnsCond, dev);

        if (!HCNetSDK.getInstance().NET_DVR_GetAddrInfoByServer(
                4, queryDdnsCond, checkDdnsRet)) {
            Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE 检测设备失败， 错误码： " + HCNetSDK.getInstance()
                    .NET_DVR_GetLastError());
            HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance()
					.NET_DVR_GetLastError());
            return false;
        } else {
            Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE 设备区域： " + checkDdnsRet.wRegionID +
                    "  设备状态: " + checkDdnsRet.byDevStatus);
            DeviceStatus status;
            // Status bytes 0 to 3 map to their named states and any other byte falls back to
            // NORMAL, so a byte of 2 gives OFFLINE and 9 gives NORMAL.
            switch (checkDdnsRet.byDevStatus) {
                case 0:
                    status = DeviceStatus.NORMAL;
                    break;
                case 1:
                    status = DeviceStatus.UN_EXIST;
                    break;
                case 2:
                    status = DeviceStatus.OFFLINE;
                    break;
                case 3:
                    status = DeviceStatus.NOT_IN_CURRENT_AREA;
                    break;
                default:
                    status = DeviceStatus.NORMAL;
            }
            dev.setSessionMode(status);
            // The region ID returned by the server is stored through setLastChannel.
            dev.setLastChannel(checkDdnsRet.wRegionID);
            return true;
        }
    }

	@Override
	public void stopAll() {
		// Reloads both regional addresses from SystemConfig, discarding any unsaved in-memory
		// values; an empty stored value makes the next isPlaying query again.
		resolveAddress  = SystemConfig.getInstance().getRegionDdnsAddr();
		alarmAddress  = SystemConfig.getInstance().getRegionAlarmAddr();
	}

    @Override
    public void seekTo(int countryEzvizValue) {
        // Persists the second country value, read back by isMuted and getFrameRate.
        SystemConfig.getInstance().setCountryEzvizValue(countryEzvizValue);
    }

    @Override
    public void setToken(String content) {
        // Like setSource, updates memory and persists so stopAll restores it.
        alarmAddress = content;
		SystemConfig.getInstance().setRegionAlarmAddr(alarmAddress);
    }

    @Override
    public synchronized boolean stopChannel(DeviceSession dev) {
        if (!checkDdnsDevice(dev) || !checkNetwork() ||
                !isPlaying()) {
            return false;
        }

        NET_DVR_QUERY_DDNS_COND queryDdnsCond = new NET_DVR_QUERY_DDNS_COND();
        NET_DVR_QUERY_DDNS_RET retddnsCond = new NET_DVR_QUERY_DDNS_RET();

        fillDdnsCond(queryDdnsCond, dev);

        if (!HCNetSDK.getInstance().NET_DVR_GetAddrInfoByServer(
                2, queryDdnsCond, retddnsCond)) {
            HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance()
					.NET_DVR_GetLastError());
            return false;
        } else {
            byte[] sourceIp = ByteUtils.trimNulls(retddnsCond.szDevIP);
			String ip;
			int port = retddnsCond.wCmdPort;
			try {
				// The NUL-trimmed IP bytes are decoded as ASCII; if that charset is unsupported,
				// error 5608 is dispatched and the session is left unchanged.
				ip = new String(sourceIp, 0, sourceIp.length, "ASCII");
			} catch (UnsupportedEncodingException e) {
				ErrorTranslator.getInstance().dispatch(5608);
				e.printStackTrace();
				return false;
			}
			dev.setIpAddress(ip);
			dev.setPort(port);
            Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE DDNS设备  ip: " + dev.getIpAddress() +" port: " + dev.getPort());

            return true;
        }
    }

    @Override
    public void setHost(String host) {
        // Only in memory: a non-empty value makes isRecording skip its query, and pushPort stays
        // at its previous value.
        pushAddress = host;
    }

    @Override
    public boolean isChannelOpen(DeviceSession dev) {

        if (dev.getConnectType() != DdnsType.IPSERVER) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }

        if (!checkNetwork() ) {
            return false;
        }

        NET_DVR_QUERY_IPSERVER_COND queryIpServerCond = new NET_DVR_QUERY_IPSERVER_COND();
        NET_DVR_QUERY_IPSERVER_RET retipServerCond = new NET_DVR_QUERY_IPSERVER_RET();

        fillIpServerCond(queryIpServerCond, dev);

        // Query type 6 first, falling back to query type 7.
        if (!HCNetSDK.getInstance().NET_DVR_GetAddrInfoByServer(
                6, queryIpServerCond, retipServerCond)&&
                !HCNetSDK.getInstance().NET_DVR_GetAddrInfoByServer(
                        7, queryIpServerCond, retipServerCond)) {
            // When both queries fail, the error dispatched is the SDK's last error, which comes
            // from the second query.
            HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance()
					.NET_DVR_GetLastError());
            return false;
        } else {
            byte[] sourceIp = ByteUtils.trimNulls(retipServerCond.szDevIP);
			String ip;
			int port = retipServerCond.wCmdPort;

			try {
				ip = new String(sourceIp, 0, sourceIp.length, "ASCII");
			} catch (UnsupportedEncodingException e) {
				ErrorTranslator.getInstance().dispatch(5608);
				e.printStackTrace();
				return false;
			}

			dev.setIpAddress(ip);
			dev.setPort(port);
            Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE IPServer设备  ip: " + dev.getIpAddress() +" port: " + dev.getPort());
            return true;
        }
    }

	@Override
	public synchronized boolean isPlaying() {

		if (TextUtils.isEmpty(resolveAddress)  || TextUtils.isEmpty(alarmAddress)) {

            if (!checkNetwork()) {
                return false;
            }

            // Throws instead of returning false when the stored country value is 0 or less, so
            // callers reach this only after a country is set through setVolume.
            if (!isAudioOn()) {
                throw new RuntimeException("country not selected");
            }

			NET_DVR_QUERY_COUNTRYID_RET retCond = queryCountryAddresses(SystemConfig.getInstance().getCountryValue());

			if (retCond !=  null) {
				resolveAddress = trimAtNul(new String(retCond.szResolveSvrAddr));
				alarmAddress = trimAtNul(new String(retCond.szAlarmSvrAddr));
				SystemConfig.getInstance().setRegionDdnsAddr(resolveAddress);
				SystemConfig.getInstance().setRegionAlarmAddr(alarmAddress);
				Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE 区域DDNS服务器: " + resolveAddress +
						" 区域报警服务器: " + alarmAddress);
				 return true;
			} else {
                return false;
            }
		}

        return true;

	}

    @Override
    public synchronized boolean isRecording() {
        if (TextUtils.isEmpty(pushAddress)) {

            if (!checkNetwork()) {
                return false;
            }
            if (TextUtils.isEmpty(resolveAddress)) {
				if (!isPlaying()) {
					return false;
				}
            }

            NET_DVR_QUERY_SERVERTYPE_COND serverTypeCond = new NET_DVR_QUERY_SERVERTYPE_COND();
            NET_DVR_QUERY_SERVERTYPE_RET retServerTypeCond = new NET_DVR_QUERY_SERVERTYPE_RET();

            fillServerTypeCond(serverTypeCond);

            if (!HCNetSDK.getInstance().NET_DVR_GetAddrInfoByServer(
                    1, serverTypeCond, retServerTypeCond)) {
                HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance()
						.NET_DVR_GetLastError());
                return false;
            } else {
                pushAddress = trimAtNul(new String(retServerTypeCond.szSvrAddr));
                pushPort = retServerTypeCond.wSvrPort;
                Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE 区域推送服务器地址： " + pushAddress +
                        " 区域推送服务器端口： " + pushPort);
                return true;
            }
        }

            return true;
    }

    @Override
    public String getHost() {
        // When the debug flag is on, a fixed test host replaces the cached resolve address, while
        // queries still use the field.
        return DebugFlag.TEST_DDNS_ADDRESS.isEnabled() ? "testhk1.ys7.com": resolveAddress;
    }

    @Override
    public String getSerial() {
        return pushAddress;
    }

	@Override
	public String getToken() {
		// Same debug override as getHost, applied to the alarm address.
		return DebugFlag.TEST_DDNS_ADDRESS.isEnabled() ? "testhk2.ys7.com": alarmAddress;
	}

    @Override
    public int getChannelCount() {
        // Returns the cached push server port, which is 0 until isRecording succeeds.
        return pushPort;
    }

	@Override
	public boolean isAudioOn() {
		// A stored country value above 0 counts as selected; isPlaying depends on this check.
		return SystemConfig.getInstance().getCountryValue() > 0;
	}

	@Override
	public boolean isMuted() {
		return SystemConfig.getInstance().getCountryEzvizValue() > 0;
	}

	@Override
	public int getBitrate() {
		return SystemConfig.getInstance().getCountryValue();
	}

	@Override
	public int getFrameRate() {
		return SystemConfig.getInstance().getCountryEzvizValue();
	}


	/**
	 * Regional resolve and alarm addresses; null or empty means not yet resolved and triggers a
	 * query in isPlaying.
	 */
	private String resolveAddress = null;
	private String alarmAddress = null;
	/**
	 * Push server address and port, filled together by isRecording; pushPort stays 0 when only
	 * setHost has set the address.
	 */
	private String pushAddress = null;
	private int pushPort = 0;

}
