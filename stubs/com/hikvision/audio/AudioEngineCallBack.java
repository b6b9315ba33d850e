// Stand-in for the audio engine SDK's callback holder AudioEngineCallBack.
package com.hikvision.audio;

public class AudioEngineCallBack {
    public interface RecordDataCallBack {
        void onRecordDataCallBack(byte[] data, int len);
    }
}
