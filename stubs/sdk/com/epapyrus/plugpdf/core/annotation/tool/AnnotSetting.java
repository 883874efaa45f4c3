/*
 * One shared instance keeps per-tool settings in enum maps, and a tool that was never set reads as
 * width 1 and black.
 */
package com.epapyrus.plugpdf.core.annotation.tool;

import android.graphics.Color;

import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool.AnnotToolType;

import java.util.EnumMap;
import java.util.Map;

/** Stand-in for the PDF viewer SDK's per-tool line colour and width. */
public class AnnotSetting {
    private static final AnnotSetting INSTANCE = new AnnotSetting();
    private final Map<AnnotToolType, Float> widths = new EnumMap<>(AnnotToolType.class);
    private final Map<AnnotToolType, Integer> colors = new EnumMap<>(AnnotToolType.class);

    public static AnnotSetting instance() {
        return INSTANCE;
    }

    public void setLineWidth(float width, AnnotToolType type) {
        widths.put(type, width);
    }

    public void setLineColor(int color, AnnotToolType type) {
        colors.put(type, color);
    }

    public float getLineWidth(AnnotToolType type) {
        Float width = widths.get(type);
        return width == null ? 1 : width;
    }

    public int getLineColor(AnnotToolType type) {
        Integer color = colors.get(type);
        return color == null ? Color.BLACK : color;
    }
}
