package com.epapyrus.plugpdf.core.annotation.tool;

import android.graphics.RectF;

import java.util.List;

/** Stand-in for the PDF viewer SDK's text selection tool. */
public class AnnotToolSelect {
    public interface TextSelectListener {
        boolean onSelectedText(List<RectF> rects, String text);
    }
}
