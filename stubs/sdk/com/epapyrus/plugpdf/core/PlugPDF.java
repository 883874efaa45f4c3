package com.epapyrus.plugpdf.core;

import android.content.Context;

/**
 * Stand-in for the commercial PDF viewer SDK's entry point. No valid licence key exists here, so
 * init refuses every key; licenseForTests stands for a licensed SDK and only tests call it.
 */
public class PlugPDF {
    private static boolean licensed;

    public static void init(Context context, String key) {
        if (!licensed) throw new IllegalStateException("PlugPDF: invalid license key");
    }

    public static void setUpdateCheckEnabled(boolean enabled) {
    }

    public static void licenseForTests(boolean granted) {
        licensed = granted;
    }
}
