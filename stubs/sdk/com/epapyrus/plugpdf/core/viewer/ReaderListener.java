/*
 * A listener must be set before ReaderView opens a document or handles a tap.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.view.MotionEvent;

/** Stand-in for the PDF viewer SDK's reader listener. */
public interface ReaderListener {
    void onSingleTapUp(MotionEvent e);

    void onDoubleTapUp(MotionEvent e);

    void onLongPress(MotionEvent e);

    void onGoToPage(int idx, int pageCount);

    void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int pageIdx);

    void onSearchFinish(boolean isSuccess);

    void onScroll(int state, int newPos);

    void onChangeZoom(double zoomLevel);

    void onLoadFinish(DocumentState.OPEN state);
}
