package hik.pm.player.session.model;

/**
 * Address of the STUN server a cloud stream goes through.
 */
public class EzvizStunInfo {
    private String stunIp = null;
    private int stunPort = -1;

    public EzvizStunInfo(String stunIp, int stunPort) {
        this.stunIp = stunIp;
        this.stunPort = stunPort;
    }

    public String getStunIp() {
        return stunIp;
    }

    public int getStunPort() {
        return stunPort;
    }
}
