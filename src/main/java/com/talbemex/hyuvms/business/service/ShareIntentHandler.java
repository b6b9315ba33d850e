/*
 * Turns incoming Intents into AlarmMessage objects in two ways, saves or dispatches them, and
 * parses time text into a long value.
 */
package com.talbemex.hyuvms.business.service;

import android.content.Context;
import android.content.Intent;

import com.talbemex.hyuvms.entity.AlarmMessage;

public interface ShareIntentHandler {
    AlarmMessage buildItemFromIntent(Context context, Intent intent);

    AlarmMessage buildItem(Context context, Intent intent);

    void dispatch(Intent intent, boolean sendImmediately);

    boolean saveItem(AlarmMessage item);

    long parseTime(String text);
}
