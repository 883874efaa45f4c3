package com.epapyrus.plugpdf.core.annotation;

/** Stand-in for the PDF viewer SDK's annotation event listener. */
public interface AnnotEventListener {
    boolean onLongPressDown(BaseAnnot annot);

    boolean onTapUp(BaseAnnot annot);

    boolean onDoEditMenu(BaseAnnot annot, int x, int y);
}
