// Stand-in for the player SDK's callback holder PlayerCallBack and its nested callback interfaces.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {
    public interface PlayerDisplayCB {
        void onDisplay(int nPort, byte[] data, int nDataLen, int nWidth, int nHeight, int nFrameTime, int nDataType, int nReserved);
    }

    public interface PlayerPlayEndCB {
        void onPlayEnd(int nPort);
    }

    public interface PlayerIVSDrawFunCB {
        void onIVSDrawFun(int nPort, int nLeft, int nTop, int nRight, int nBottom, int nReserved1, int nReserved2,
                          int nReserved3, int nInfoLen, byte[] pInfos);
    }

    public interface PlayerEncryptTypeCB {
        void onEncrypt(int nPort, int nType, int nReserved, int nEncrypted);
    }

    public interface PlayerPreRecordCB {
        void onPreRecord(int nPort, byte[] data, int size);
    }

    public interface PlayerFileRefCB {
        void onFileRefDone(int nPort);
    }
}
