package com.talbemex.hyuvms.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbemex.hyuvms.util.Logger;

import java.util.Locale;

/**
 * 系统语言切换: records whether the new language is Chinese, which SystemConfig reads back as
 * is_last_language_chinese.
 */
public class LanguageChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction()))
            return;
        boolean chinese = Locale.getDefault().getLanguage().endsWith("zh");
        Logger.info("LanguageChangedReceiver", "系统语言切换, chinese: " + chinese);
        context.getSharedPreferences("system_config", Context.MODE_PRIVATE).edit()
                .putBoolean("is_last_language_chinese", chinese).apply();
    }
}
