package com.epapyrus.plugpdf.core.annotation;

import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;

/** Stand-in for the PDF viewer SDK's annotation tool listener. */
public interface AnnotToolEventListener {
    void onTouchBegin(int x, int y, BaseAnnotTool tool);

    void onTouchMove(int x, int y, BaseAnnotTool tool);

    void onTouchEnd(int x, int y, BaseAnnotTool tool);

    boolean onShowContentsBox(AnnotNote note);
}
