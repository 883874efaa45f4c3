/*
 * Keeps both settings in static fields, shared across the whole process.
 */
package com.epapyrus.plugpdf.core;

import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay.PageDisplayMode;

/** Stand-in for the PDF viewer SDK's viewer-wide settings. */
public class PropertyManager {
    private static boolean nightMode;
    private static PageDisplayMode modeAfterThumbnail = PageDisplayMode.HORIZONTAL;

    public static void setEnableNightMode(boolean enable) {
        nightMode = enable;
    }

    public static boolean isEnableNightMode() {
        return nightMode;
    }

    public static void setPageDisplayModeAfterThumbnail(PageDisplayMode mode) {
        modeAfterThumbnail = mode;
    }

    public static PageDisplayMode getPageDisplayModeAfterThumbnail() {
        return modeAfterThumbnail;
    }
}
