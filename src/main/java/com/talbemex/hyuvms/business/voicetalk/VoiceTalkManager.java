/*
 * Runs one voice-talk session at a time through the HCNet SDK and an AudioEngine. startTalk reads
 * the device's audio compression, checks that the manager can handle it, then opens the engine and
 * starts playback. Next it opens the SDK voice session, whose data callback feeds the engine,
 * registers a record callback that sends microphone data over that session, starts recording, and
 * adds the exception listener. stopTalk undoes these steps in an order that stops outgoing data
 * before the session closes. talking, voiceComHandle and audioEngine are the shared state that
 * each step checks.
 */
package com.talbemex.hyuvms.business.voicetalk;

import com.talbemex.hyuvms.util.ExceptionCallbackManager;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.hikvision.audio.AudioCodecParam;
import com.hikvision.audio.AudioEngine;
import com.hikvision.audio.AudioEngineCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_AUDIO_CHANNEL;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_AUDIO;
import com.hikvision.netsdk.VoiceDataCallBack;
import hik.pm.service.hcnet.HcNetErrorMessages;

import java.math.BigInteger;

/**
 * VoiceTalkManager is used to control the behavior of audio streaming for
 * voice talk between mobile phones and IPCs. Voice data received from IPCs
 * is fed into AudioEngine to be played. In the same way, voice data
 * recorded on mobile phones is forwarded to IPCs so that people on
 * the IPC side can hear what is said remotely.
 */
public class VoiceTalkManager{

    private static VoiceTalkManager instance = null;
    /**
     * Set only after every step of startTalk succeeds; it blocks a second start and makes stopTalk
     * return at once when no session is running.
     */
    private boolean talking = false;

    /**
     * Holds 0 until the first startTalk call and -1 after stopTalk.
     */
    private int userId;

    private AudioEngine audioEngine = null;
    /**
     * -1 means no SDK voice session is open; startVoiceCom refuses to open another while it is 0
     * or more.
     */
    private int voiceComHandle = -1;
    /**
     * Built once in the constructor, so stopTalk removes the same object that startTalk added to
     * ExceptionCallbackManager.
     */
    private ExceptionCallbackManager.ExceptionListener engineCallback = null;
    private AudioListener listener = null;

    private VoiceTalkManager() {
        engineCallback = new ExceptionCallbackManager.ExceptionListener() {
            @Override
            public void onException(int type, int value1, int value2) {
                // 32769 is the SDK's audio exchange exception type
                if ((null != listener) && (type == 32769)) {
                    listener.onAudioData(value1, value2);
                }
            }
        };
    }

    /**
     * getInstance is used to get a singleton instance of
     * {@link VoiceTalkManager}.
     *
     * @return the singleton instance
     */
    public synchronized static VoiceTalkManager getInstance() {
        if (instance == null) {
            instance = new VoiceTalkManager();
        }

        return instance;
    }

    /**
     * Maps the device's encoding type to engine codec settings. Types 7 and 5 take their rates
     * from the coded device fields; for example, type 7 with sampling code 4 and bit rate code 3
     * gives 44100 Hz and 32000 bps. An unlisted type leaves the codec fields untouched. Bit width
     * 2 and a single channel are set whatever the type.
     */
    private void configureCodec(NET_DVR_COMPRESSION_AUDIO compression, AudioCodecParam param) {
        switch (compression.byAudioEncType) {
            case 0:
                param.nCodecType = 3;
                param.nSampleRate = 16000;
                param.nBitRate = 16000;
                break;
            case 1:
                param.nCodecType = 2;
                param.nSampleRate = 8000;
                param.nBitRate = 64000;
                break;
            case 2:
                param.nCodecType = 1;
                param.nSampleRate = 8000;
                param.nBitRate = 64000;
                break;
            case 6:
                param.nCodecType = 4;
                param.nSampleRate = 8000;
                param.nBitRate = 16000;
                break;
            case 7:
                param.nCodecType = 6;
                param.nSampleRate = sampleRateFromCode(compression. byAudioSamplingRate);
                param.nBitRate = bitRateFromCode(compression.byAudioBitRate);
                Logger.log("", "CustomLogAAC param.nBitRate:" + param.nBitRate);
                Logger.log("", "CustomLogAAC param.nSampleRate:" + param.nSampleRate);
                break;
            case 5:
                param.nCodecType = 5;
                param.nSampleRate = sampleRateFromCode(compression. byAudioSamplingRate);
                param.nBitRate = bitRateFromCode(compression.byAudioBitRate);
                Logger.log("", "CustomLogMP2L2 param.nBitRate:" + param.nBitRate);
                Logger.log("", "CustomLogMP2L2 param.nSampleRate:" + param.nSampleRate);
                break;
            default:
                break;
        }
        param.nBitWidth = 2;
        param.nChannel = 1;
    }

    /**
     * Zero means success. Any other code goes to ErrorTranslator and returns false; the BigInteger
     * built from the decimal string gives back the same int value.
     */
    private boolean handleEngineError(int errCode) {
        if(errCode == 0) {
            return true;
        }
        else{
            BigInteger bi = new BigInteger(String.valueOf(errCode));
            ErrorTranslator.getInstance().dispatch(bi.intValue());
            return false;
        }
    }

    private boolean startVoiceCom(int userId, int channel,
                                  VoiceDataCallBack callBack) {
        // Only one session at a time: an open handle makes the call fail with error 5607 instead
        // of replacing the handle.
        if (voiceComHandle >= 0) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }

        voiceComHandle = HCNetSDK.getInstance().NET_DVR_StartVoiceCom_MR_V30(userId, channel, callBack);
        // On failure the handle stays -1, so a later start is still allowed, and the SDK's last
        // error is reported.
        if (-1 == voiceComHandle) {
            HcNetErrorMessages.getInstance()
                    .dispatch(HCNetSDK.getInstance().NET_DVR_GetLastError());
            return false;
        }

        return true;
    }

    /**
     * Always returns true; resetting the handle to -1 lets sendVoiceData drop later data and lets
     * the next startVoiceCom open a session.
     */
    private boolean stopVoiceCom() {
        if (voiceComHandle >= 0) {
            HCNetSDK.getInstance().NET_DVR_StopVoiceCom(voiceComHandle);
            voiceComHandle = -1;
        }

        return true;
    }

    /**
     * Mode 0 sets up and starts recording; any other mode sets up and starts playback.
     * setAudioParam gets 1 for recording and 2 for playback. If setAudioParam fails, the start
     * call is never made. The result of the start call is passed through handleEngineError, so a
     * nonzero code is reported and becomes false.
     */
    private boolean startEngine(NET_DVR_COMPRESSION_AUDIO compressionInfo, int mode) {
        if (audioEngine == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }

        AudioCodecParam param = new AudioCodecParam();
        configureCodec(compressionInfo, param);

        int errCode;

        if (mode == 0) {
            errCode = audioEngine.setAudioParam(param, 1);
            Logger.log("CustomLog","CustomLog  setAudioParam  errorCode:  "+Integer.toHexString(errCode));
            if (!handleEngineError(errCode)) {
                return false;
            }

            errCode = audioEngine.startRecord();
            Logger.log("CustomLog","CustomLog startRecord  errorCode: "+Integer.toHexString(errCode));
        } else {
            errCode = audioEngine.setAudioParam(param, 2);
            if (!handleEngineError(errCode)) {
                return false;
            }

            errCode = audioEngine.startPlay();
            Logger.log("CustomLog","CustomLog startPlay  errorCode: "+Integer.toHexString(errCode));
        }

        return handleEngineError(errCode);
    }

    /**
     * Does nothing before the first engine is created; mode 0 stops recording and any other mode
     * stops playback.
     */
    private synchronized void stopEngine(int mode) {
        if (audioEngine == null) {
            return;
        }

        if (mode == 0) {
            audioEngine.stopRecord();
        } else {
            audioEngine.stopPlay();
        }
    }

    /**
     * Types 0, 1, 2 and 6 are accepted with no further checks. Types 7 and 5 are rejected when
     * talkMode is 1. Otherwise they need a sampling code from 0 to 5 and a bit rate code from 0 to
     * 14, the codes the rate helpers handle. For example, type 5 with talkMode 0 and sampling code
     * 6 is rejected. Every other type is rejected.
     */
    private boolean isSupportedAudio(NET_DVR_COMPRESSION_AUDIO compressionInfo, int talkMode) {
        boolean supported = true;

        switch (compressionInfo.byAudioEncType) {
            case 0:
            case 1:
            case 2:
            case 6:
                break;
            case 7:
            case 5:
                // This break leaves the outer case, so the rate checks are skipped once the type
                // is rejected.
                if (1 == talkMode) {
                    supported = false;
                    break;
                }

                switch (compressionInfo.byAudioSamplingRate) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        break;
                    default:
                        supported = false;
                        break;
                }

                switch (compressionInfo.byAudioBitRate) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        break;
                    default:
                        supported = false;
                        break;
                }
                break;
            default:
                supported = false;
                break;
        }

        return supported;
    }

    /**
     * Code 0, code 2 and any code not listed fall back to 16000.
     */
    private int bitRateFromCode(int code) {
        int bitRate = 16000;
        switch (code) {
            case 1:
                bitRate = 8000;
                break;
            case 3:
                bitRate = 32000;
                break;
            case 4:
                bitRate = 64000;
                break;
            case 5:
                bitRate = 128000;
                break;
            case 6:
                bitRate = 192000;
                break;
            case 7:
                bitRate = 40000;
                break;
            case 8:
                bitRate = 48000;
                break;
            case 9:
                bitRate = 56000;
                break;
            case 10:
                bitRate = 80000;
                break;
            case 11:
                bitRate = 96000;
                break;
            case 12:
                bitRate = 112000;
                break;
            case 13:
                bitRate = 144000;
                break;
            case 14:
                bitRate = 160000;
                break;
            default:
                break;
        }

        return bitRate;
    }

    /**
     * Codes 0 and 1 and any code not listed fall back to 16000.
     */
    private int sampleRateFromCode(int code) {
        int sampleRate = 16000;
        switch (code) {
            case 5:
                sampleRate = 8000;
                break;
            case 4:
                sampleRate = 44100;
                break;
            case 2:
                sampleRate = 32000;
                break;
            case 3:
                sampleRate = 48000;
                break;
            default:
                break;
        }

        return sampleRate;
    }

    /**
     * Called from the engine's record callback; recorded data is dropped with a log line if no
     * session handle is open, and a failed send is only logged.
     */
    private boolean sendVoiceData(byte[] bytes, int length) {
        if (-1 == voiceComHandle) {
            Logger.log("VoiceTalkManager", "startVoiceCom order error");
            return false;
        }

        if (!HCNetSDK.getInstance().NET_DVR_VoiceComSendData(voiceComHandle, bytes, length)) {
            Logger.log("VoiceTalkManager", "NET_DVR_VoiceComSendData failed! SDK error: "
                    + HCNetSDK.getInstance().NET_DVR_GetLastError());
            return false;
        }

        return true;
    }

    /**
     * feedAudioData is used to feed voice data received from IPCs
     * into AudioEngine.
     *
     * @param bytes audio data received from IPCs
     * @param length length of audio data
     * @return the result of AudioEngine, or -1 if no engine is open
     */
    public int feedAudioData(byte[] bytes, int length) {
        if (audioEngine == null) {
            return -1;
        }

        return audioEngine.inputData(bytes, length);
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    public interface AudioListener {
        /**
         * onAudioData is called when the SDK reports an audio exchange
         * exception while voice talk is running.
         */
        void onAudioData(int channel, int length);
    }

    /**
     * startTalk is used to start voice talk service between mobile phone
     * and IPCs
     *
     * @param userId id of the user logged in to the IPC
     * @param channel channel id of the stream
     * @param talkMode mode of communication
     *      <ul>
     *          <li>0: default channel</li>
     *          <li>other: the given channel</li>
     *      </ul>
     *
     * @return
     *      <ul>
     *          <li>true: for success</li>
     *          <li>false: for fail</li>
     *      </ul>
     */
    public boolean startTalk(int userId, int channel, int talkMode) {
        // A second start while talking fails with error 5607 and leaves the running session alone.
        if (talking){
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }

        // Stored once no talk is running, so getUserId returns this value even when a later
        // check returns false.
        this.userId = userId;

        // Filled by the SDK query below; its encoding type and rate codes drive both the support
        // check and configureCodec.
        NET_DVR_COMPRESSION_AUDIO compressionInfo = new NET_DVR_COMPRESSION_AUDIO();

        boolean ok;

        // Mode 0 asks for the current compression of the whole login; any other mode asks about
        // the given channel through the V50 call.
        if (talkMode == 0) {
            ok = HCNetSDK.getInstance().NET_DVR_GetCurrentAudioCompress(
                    this.userId,
                    compressionInfo);
        } else {
            NET_DVR_AUDIO_CHANNEL channelInfo = new NET_DVR_AUDIO_CHANNEL();
            channelInfo.dwChannelNum = channel;

            ok = HCNetSDK.getInstance().NET_DVR_GetCurrentAudioCompress_V50(
                    this.userId, channelInfo, compressionInfo);
        }

        if (!ok) {
            HcNetErrorMessages.getInstance().dispatch(
                    HCNetSDK.getInstance().NET_DVR_GetLastError());
            return false;
        }

        if (!isSupportedAudio(compressionInfo, talkMode)) {
            ErrorTranslator.getInstance().dispatch(5204);
            return false;
        }

        // A fresh engine is created on each start and is kept in audioEngine after stopTalk closes
        // it.
        audioEngine = new AudioEngine(3);
        int errorCode = audioEngine.open();

        if (!handleEngineError(errorCode)) {
            return false;
        }
        Logger.log("CustomLog","CustomLog open AudioEngine errorCode: "+Integer.toHexString(errorCode));

        // Playback is started before the session opens, so the voice data callback, which feeds
        // the engine, finds it already playing.
        if (!startEngine(compressionInfo, 1)) {
            voiceComHandle = -1;
            audioEngine.close();
            return false;
        }

        // Each block of voice data from the device goes straight into the engine's playback
        // through feedAudioData.
        VoiceDataCallBack callBack = new VoiceDataCallBack() {
            @Override
            public void fVoiceDataCallBack(int lVoiceComHandle, byte[] bytes, int length, int audioFlag) {
                Logger.log("VoiceTalkManager" , "VoiceTalkManagerCustomLog   fVoiceDataCallBack, length: "+length);
                feedAudioData(bytes, length);
            }
        };

        // If the session cannot open, playback is stopped again and the engine closed.
        if (!startVoiceCom(this.userId, channel, callBack)) {
            stopEngine(1);
            audioEngine.close();
            return false;
        }

        // Recorded microphone data is sent over the session opened just above, so sendVoiceData
        // finds a valid handle.
        AudioEngineCallBack.RecordDataCallBack recordDataCallBack =
                new AudioEngineCallBack.RecordDataCallBack() {
                    @Override
                    public void onRecordDataCallBack(byte[] bytes, int length) {
                        Logger.log("VoiceTalkManager" , "VoiceTalkManagerCustomLog   onRecordDataCallBack, length: " + length);
                        sendVoiceData(bytes, length);
                    }
                };
        audioEngine.setAudioCallBack(recordDataCallBack, 2);

        // Recording starts last; if it fails, the session is closed and playback stopped before
        // the engine is closed.
        if (!startEngine(compressionInfo, 0)) {
            stopVoiceCom();
            stopEngine(1);
            audioEngine.close();
            return false;
        }

       // The exception listener is added only after every step has succeeded, so a failed start
       // leaves nothing registered.
       ExceptionCallbackManager manager = ExceptionCallbackManager.getInstance();
        manager.addListener(engineCallback);

        talking = true;

        return true;
    }

    /**
     * stopTalk is used to stop voice talk service between mobile phone
     * and IPCs
     */
    public void stopTalk() {
        if (!talking) {
            return;
        }

        // Recording stops first, so no more data is sent. The session closes next, so no more data
        // arrives for playback, and only then is playback stopped and the engine closed.
        stopEngine(0);

        stopVoiceCom();

        stopEngine(1);

        audioEngine.close();

        // Reset to -1 so getUserId no longer reports the user of the session that just ended.
        userId = -1;

        ExceptionCallbackManager manager = ExceptionCallbackManager.getInstance();
        manager.removeListener(engineCallback);

        talking = false;
    }

    /**
     * getUserId is used to get id of the user who is doing communication to
     * an IPC.
     *
     * @return user id
     */
    public int getUserId() {
        return userId;
    }

    /**
     * isTalking is used to get status of voice talk service
     *
     * @return
     *      <ul>
     *          <li>true: for voice talk service have been started</li>
     *          <li>false: for voice talk service is not started</li>
     *      </ul>
     */
    public boolean isTalking() {
        return talking;
    }
}
