/*
 * ReaderView builds the document from the text of each page and keeps one annotation list per
 * page. ReaderView, PageView and the XFDF import fill those lists through add, taking IDs from one
 * counter that starts at 1. Export writes every page's annotations with the colour as six hex
 * digits, which drops the alpha. Import makes the colour opaque again and skips entries whose page
 * is out of range. It stops at the first entry it cannot parse, but keeps the ones it has already
 * added.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.epapyrus.plugpdf.core.annotation.AnnotNote;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool.AnnotToolType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the PDF viewer SDK's document: each page's text and annotations, which it writes
 * to and reads from XFDF.
 */
public class PDFDocument {
    private final List<String> pageTexts;
    private final List<List<BaseAnnot>> annots = new ArrayList<>();
    private int lastObjID;

    PDFDocument(List<String> pageTexts) {
        this.pageTexts = pageTexts;
        for (int i = 0; i < pageTexts.size(); i++) annots.add(new ArrayList<>());
    }

    int getPageCount() {
        return pageTexts.size();
    }

    String getPageText(int page) {
        return pageTexts.get(page);
    }

    List<BaseAnnot> annots(int page) {
        return annots.get(page);
    }

    int nextObjID() {
        return ++lastObjID;
    }

    void add(BaseAnnot annot) {
        annots.get(annot.getPage()).add(annot);
    }

    public int getAnnotCount(int page) {
        return annots.get(page).size();
    }

    public void importAnnotFromXFDF(String path) {
        try {
            Document xfdf = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
            NodeList nodes = xfdf.getElementsByTagName("annots").item(0).getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (!(nodes.item(i) instanceof Element)) continue;
                Element e = (Element) nodes.item(i);
                int page = Integer.parseInt(e.getAttribute("page"));
                String[] r = e.getAttribute("rect").split(",");
                RectF rect = new RectF(Float.parseFloat(r[0]), Float.parseFloat(r[1]), Float.parseFloat(r[2]), Float.parseFloat(r[3]));
                if (page < 0 || page >= getPageCount()) continue;
                if (e.getTagName().equals("text")) {
                    add(new AnnotNote(nextObjID(), page, new PointF(rect.centerX(), rect.centerY()),
                            e.getAttribute("title"), e.getTextContent()));
                } else {
                    add(new BaseAnnot(nextObjID(), page, AnnotToolType.valueOf(e.getTagName().toUpperCase(Locale.ROOT)), rect,
                            (int) Long.parseLong(e.getAttribute("color").substring(1), 16) | 0xFF000000,
                            Float.parseFloat(e.getAttribute("width"))));
                }
            }
        } catch (Exception e) {
            Log.w("PlugPDF", "Not an XFDF file: " + path, e);
        }
    }

    void exportAnnotToXFDF(String path) {
        try {
            Document xfdf = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = xfdf.createElement("xfdf");
            root.setAttribute("xmlns", "http://ns.adobe.com/xfdf/");
            Element list = xfdf.createElement("annots");
            for (List<BaseAnnot> page : annots) {
                for (BaseAnnot annot : page) {
                    boolean note = annot instanceof AnnotNote;
                    Element e = xfdf.createElement(note ? "text" : annot.getType().name().toLowerCase(Locale.ROOT));
                    RectF r = annot.getRect();
                    e.setAttribute("page", String.valueOf(annot.getPage()));
                    e.setAttribute("rect", r.left + "," + r.top + "," + r.right + "," + r.bottom);
                    e.setAttribute("color", String.format("#%06X", annot.getColor() & 0xFFFFFF));
                    e.setAttribute("width", String.valueOf(annot.getWidth()));
                    if (note) {
                        e.setAttribute("title", ((AnnotNote) annot).getTitle());
                        e.setTextContent(((AnnotNote) annot).getContents());
                    }
                    list.appendChild(e);
                }
            }
            root.appendChild(list);
            xfdf.appendChild(root);
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xfdf), new StreamResult(new File(path)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + path, e);
        }
    }
}
