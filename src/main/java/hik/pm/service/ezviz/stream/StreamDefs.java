/*
 * Defines the three play modes a stream can run in, each tagged with an integer code.
 */
package hik.pm.service.ezviz.stream;

public class StreamDefs {

    /**
     * 播放类型
     */
    public enum PlayType {
        REALPLAY(0),
        PLAYBACK(1),
        INTERCOM(2);

        private int code;

        private PlayType(int code) {
            this.code = code;
        }
    }


}
