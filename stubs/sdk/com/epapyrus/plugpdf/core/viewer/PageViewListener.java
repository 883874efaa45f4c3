/*
 * ReaderView calls onAnnotationEdited here after each markup annotation that a tool adds.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.graphics.Bitmap;

import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;

import java.util.List;

/** Stand-in for the PDF viewer SDK's page view listener. */
public interface PageViewListener {
    void onPageLoadFinish(int idx);

    void onFieldList(int pageNumber, List<BaseField> fields);

    void onAnnotationEdited(int idx, List<BaseAnnot> annots, int type);

    void onAnnotationList(int pageNumber, List<BaseAnnot> annots);

    void cachePageBitmap(int idx, Bitmap bitmap);
}
