/*
 * Stores the note's position as a square 20 units wide centred on the given point; getPos returns
 * that centre.
 */
package com.epapyrus.plugpdf.core.annotation;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool.AnnotToolType;

/** Stand-in for the PDF viewer SDK's note annotation: a titled text at a point of a page. */
public class AnnotNote extends BaseAnnot {
    private String title, contents;

    public AnnotNote(int objID, int page, PointF pos, String title, String contents) {
        super(objID, page, AnnotToolType.NOTE, new RectF(pos.x - 10, pos.y - 10, pos.x + 10, pos.y + 10), Color.YELLOW, 1);
        this.title = title;
        this.contents = contents;
    }

    public PointF getPos() {
        return new PointF(rect.centerX(), rect.centerY());
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
