package com.epapyrus.plugpdf.core.viewer;

import android.graphics.PointF;

import com.epapyrus.plugpdf.core.annotation.AnnotNote;

/** Stand-in for the PDF viewer SDK's page view: adds and removes the page's annotations. */
public class PageView {
    private final PDFDocument document;
    private final int page;

    PageView(PDFDocument document, int page) {
        this.document = document;
        this.page = page;
    }

    public void addNoteAnnot(PointF pos, String title, String contents) {
        document.add(new AnnotNote(document.nextObjID(), page, pos, title, contents));
    }

    public void removeAnnotFromPDF(int objID) {
        document.annots(page).removeIf(annot -> annot.getObjID() == objID);
    }
}
