/*
 * Turns each received NotificationPacket whose a() value contains androidpn:iq:notification into a
 * broadcast with action com.talbemex.hyuvms.app.receiver.CloudMessageReceiver, carrying the
 * packet's id, apiKey, message and ext. Any other packet is ignored.
 */
package com.talbemex.hyuvms.business.cloudmessage.xmpp;

import android.content.Intent;
import android.util.Log;

import com.talbemex.hyuvms.app.CustomApplication;

import org.b.a.b.f;
import org.b.a.j;

public class PushPacketListener implements j {

    @Override
    public void a(f packet) {
        if (packet instanceof NotificationPacket) {
            NotificationPacket notificationPacket = (NotificationPacket) packet;
            if (notificationPacket.a().contains("androidpn:iq:notification")) {
                String notificationId = notificationPacket.getId();
                String notificationApiKey = notificationPacket.getApiKey();
                String notificationMessage = notificationPacket.getMessage();
                String notificationExt = notificationPacket.getExt();
                Log.i("PacketListener", " processPacket:  notificationId: " + notificationId + " notificationApiKey: "
                    + notificationApiKey + " notificationMessage: " + notificationMessage + " notificationExt: " + notificationExt);


                Intent intent = new Intent("com.talbemex.hyuvms.app.receiver.CloudMessageReceiver");
                // setPackage limits delivery to receivers inside this app's own package.
                intent.setPackage(CustomApplication.getInstance().getPackageName());

                // The API key goes under the extra name key, not apiKey; receivers must read
                // exactly these four names.
                intent.putExtra("id", notificationId);
                intent.putExtra("key", notificationApiKey);
                intent.putExtra("message", notificationMessage);
                intent.putExtra("ext", notificationExt);

                CustomApplication.getInstance().sendBroadcast(intent);
            }
        }
    }
}
