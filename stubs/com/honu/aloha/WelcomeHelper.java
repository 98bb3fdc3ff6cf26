package com.honu.aloha;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the aloha welcome-screen library, which is not served here: the welcome is
 * required until it is recorded as seen in the app's SharedPreferences.
 */
public class WelcomeHelper {
    private static final String PREFS = "aloha_welcome";
    private static final String KEY_SEEN = "welcome_seen";

    public static boolean isWelcomeRequired(Context context) {
        return !preferences(context).getBoolean(KEY_SEEN, false);
    }

    public static void setWelcomeSeen(Context context) {
        preferences(context).edit().putBoolean(KEY_SEEN, true).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
