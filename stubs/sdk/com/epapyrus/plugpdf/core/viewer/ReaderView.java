/*
 * Opening a document reads every page's text into a PDFDocument, sets page 0, and posts
 * onLoadFinish and then onGoToPage to the UI thread. If the read fails, the view only logs it and
 * keeps the previous document and page. Search moves through the pages by the given direction,
 * starting next to the current page, and matches the extracted text without regard to case. In
 * EDIT mode with a tool set, the touch path's bounding box is used on release. It becomes a text
 * selection, a note prompt, or a markup annotation grown by 10 pixels on each side.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.epapyrus.plugpdf.core.PropertyManager;
import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.AnnotNote;
import com.epapyrus.plugpdf.core.annotation.AnnotToolEventListener;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.tool.AnnotSetting;
import com.epapyrus.plugpdf.core.annotation.tool.AnnotToolSelect;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool.AnnotToolType;
import com.epapyrus.plugpdf.core.gesture.BaseGestureProcessor.GestureType;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay.PageDisplayMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Stand-in for the PDF viewer SDK's reader view, a renderer that is not served here. PDFBox reads
 * the document (page count, each page's text); pages are not drawn. Touches act as in the viewer:
 * in VIEW mode a tap or a long press, in EDIT mode the current annotation tool on the current page.
 */
public class ReaderView extends View {
    private PDFDocument document;
    private int pageIdx;
    private boolean nightMode;
    private PageDisplayMode displayMode = PageDisplayMode.HORIZONTAL;
    private GestureType gestureType = GestureType.VIEW;
    private BaseAnnotTool tool;
    private RectF stroke;
    private final BasePlugPDFDisplay display = new BasePlugPDFDisplay(this);
    private final GestureDetector detector;
    private ReaderListener readerListener;
    private PageViewListener pageViewListener;
    private AnnotToolEventListener annotToolListener;
    private AnnotEventListener annotEventListener;
    private AnnotToolSelect.TextSelectListener textSelectListener;

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (displayMode == PageDisplayMode.THUMBNAIL) {
                    readerListener.onChangeDisplayMode(PropertyManager.getPageDisplayModeAfterThumbnail(), pageIdx);
                } else {
                    readerListener.onSingleTapUp(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                BaseAnnot annot = annotAt(e.getX(), e.getY());
                if (annot == null) readerListener.onLongPress(e);
                else if (annotEventListener != null) annotEventListener.onLongPressDown(annot);
            }
        });
    }

    public void openData(byte[] data, int length, String password) {
        try (PDDocument pdf = PDDocument.load(Arrays.copyOf(data, length), password)) {
            List<String> texts = new ArrayList<>();
            PDFTextStripper stripper = new PDFTextStripper();
            for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                texts.add(stripper.getText(pdf).trim());
            }
            document = new PDFDocument(texts);
            pageIdx = 0;
        } catch (IOException e) {
            Log.w("PlugPDF", "Cannot open the document", e);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                readerListener.onLoadFinish(DocumentState.OPEN.SUCCESS);
                readerListener.onGoToPage(pageIdx, getPageCount());
            }
        });
    }

    public PDFDocument getDocument() {
        return document;
    }

    public BasePlugPDFDisplay getPlugPDFDisplay() {
        return display;
    }

    public int getPageIdx() {
        return pageIdx;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    public void goToPage(int idx) {
        if (idx < 0 || idx >= getPageCount()) return;
        pageIdx = idx;
        readerListener.onGoToPage(idx, getPageCount());
    }

    public void search(String keyword, int direction) {
        String word = keyword.toLowerCase(Locale.ROOT);
        for (int page = pageIdx + direction; page >= 0 && page < getPageCount(); page += direction) {
            if (document.getPageText(page).toLowerCase(Locale.ROOT).contains(word)) {
                goToPage(page);
                readerListener.onSearchFinish(true);
                return;
            }
        }
        readerListener.onSearchFinish(false);
    }

    public void refreshLayout() {
        nightMode = PropertyManager.isEnableNightMode();
        setBackgroundColor(nightMode ? Color.BLACK : Color.WHITE);
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setPageDisplayMode(PageDisplayMode mode) {
        displayMode = mode;
    }

    public PageDisplayMode getPageDisplayMode() {
        return displayMode;
    }

    public void changeGestureType(GestureType type) {
        gestureType = type;
    }

    public void setAnnotationTool(AnnotToolType type) {
        tool = new BaseAnnotTool(type);
    }

    public void exportAnnotToXFDF(String path) {
        document.exportAnnotToXFDF(path);
    }

    public void setReaderListener(ReaderListener listener) {
        readerListener = listener;
    }

    public void setPageViewListener(PageViewListener listener) {
        pageViewListener = listener;
    }

    public void setAnnotToolListener(AnnotToolEventListener listener) {
        annotToolListener = listener;
    }

    public void setAnnotEventListener(AnnotEventListener listener) {
        annotEventListener = listener;
    }

    public void setTextSelectListener(AnnotToolSelect.TextSelectListener listener) {
        textSelectListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (document == null) return false;
        if (gestureType == GestureType.VIEW || tool == null) {
            detector.onTouchEvent(e);
            return true;
        }
        int x = (int) e.getX(), y = (int) e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new RectF(x, y, x, y);
                annotToolListener.onTouchBegin(x, y, tool);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.union(x, y);
                annotToolListener.onTouchMove(x, y, tool);
                break;
            case MotionEvent.ACTION_UP:
                stroke.union(x, y);
                annotToolListener.onTouchEnd(x, y, tool);
                useTool(x, y);
                break;
        }
        return true;
    }

    private void useTool(int x, int y) {
        AnnotToolType type = tool.getType();
        if (type == AnnotToolType.TEXT_SELECT) {
            textSelectListener.onSelectedText(Collections.singletonList(stroke), document.getPageText(pageIdx));
        } else if (type == AnnotToolType.NOTE) {
            BaseAnnot annot = annotAt(x, y);
            // A release outside any existing annotation opens the contents box for a new note with
            // ID -1 at the release point; that note is not added to the document here.
            annotToolListener.onShowContentsBox(annot instanceof AnnotNote ? (AnnotNote) annot
                    : new AnnotNote(-1, pageIdx, new PointF(x, y), "", ""));
        } else {
            RectF rect = new RectF(stroke);
            rect.inset(-10, -10);
            AnnotSetting setting = AnnotSetting.instance();
            document.add(new BaseAnnot(document.nextObjID(), pageIdx, type, rect,
                    setting.getLineColor(type), setting.getLineWidth(type)));
            pageViewListener.onAnnotationEdited(pageIdx, document.annots(pageIdx), 0);
        }
    }

    private BaseAnnot annotAt(float x, float y) {
        for (BaseAnnot annot : document.annots(pageIdx)) {
            if (annot.getRect().contains(x, y)) return annot;
        }
        return null;
    }
}
