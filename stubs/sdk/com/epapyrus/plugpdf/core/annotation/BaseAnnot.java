/*
 * Holds one annotation's values exactly as given to the constructor; every field but objID is
 * final, and none is checked.
 */
package com.epapyrus.plugpdf.core.annotation;

import android.graphics.RectF;

import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool.AnnotToolType;

/** Stand-in for the PDF viewer SDK's annotation: its kind, page, area, colour and line width. */
public class BaseAnnot {
    int objID;
    final int page;
    final AnnotToolType type;
    final RectF rect;
    final int color;
    final float width;

    public BaseAnnot(int objID, int page, AnnotToolType type, RectF rect, int color, float width) {
        this.objID = objID;
        this.page = page;
        this.type = type;
        this.rect = rect;
        this.color = color;
        this.width = width;
    }

    public int getObjID() {
        return objID;
    }

    public int getPage() {
        return page;
    }

    public AnnotToolType getType() {
        return type;
    }

    public RectF getRect() {
        return rect;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
