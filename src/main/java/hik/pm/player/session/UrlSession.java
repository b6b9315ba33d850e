/*
 * Session that plays from a URL string. It passes null status and target to the base, so getStatus
 * and getTarget return null.
 */
package hik.pm.player.session;

import android.view.SurfaceHolder;

import hik.pm.liveview.PlaybackController;

public class UrlSession extends PlaySessionBase {
    private String url = null;
    private PlaybackController.StreamInfoCallback adapterState = null;

    public UrlSession(SurfaceHolder holder, String url) {
        super(holder, null, null);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
