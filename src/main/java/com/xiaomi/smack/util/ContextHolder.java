package com.xiaomi.smack.util;

import android.content.Context;

/** The application context of the push client, set when its service starts. */
public class ContextHolder {
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
