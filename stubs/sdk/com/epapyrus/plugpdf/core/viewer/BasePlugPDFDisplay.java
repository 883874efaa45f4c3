package com.epapyrus.plugpdf.core.viewer;

/** Stand-in for the PDF viewer SDK's page display: it hands out the reader's page views. */
public class BasePlugPDFDisplay {
    private final ReaderView readerView;

    BasePlugPDFDisplay(ReaderView readerView) {
        this.readerView = readerView;
    }

    public PageView getPageView() {
        return getPageView(readerView.getPageIdx());
    }

    public PageView getPageView(int idx) {
        return new PageView(readerView.getDocument(), idx);
    }

    public enum PageDisplayMode {
        HORIZONTAL, VERTICAL, THUMBNAIL
    }
}
