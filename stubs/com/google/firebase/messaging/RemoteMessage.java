// Stand-in for Firebase's received message (com.google.firebase.messaging): sender, type and the data pairs.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    static final String FROM = "from";
    static final String MESSAGE_TYPE = "message_type";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getFrom() {
        return bundle.getString(FROM);
    }

    public String getMessageType() {
        return bundle.getString(MESSAGE_TYPE);
    }

    /** every string extra but the sender and the type */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object v = bundle.get(key);
            if (!FROM.equals(key) && !MESSAGE_TYPE.equals(key) && v instanceof String) {
                data.put(key, (String) v);
            }
        }
        return data;
    }
}
