package com.norvitra.nayakiasacademy.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's shared preferences; a key with nothing stored reads as "". */
public class SPHandler {
    private static Context context;

    public static void setApplicationContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences sp() {
        return context.getSharedPreferences("student", Context.MODE_PRIVATE);
    }

    public static String getSP(String key) {
        return sp().getString(key, "");
    }

    public static void setSP(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
