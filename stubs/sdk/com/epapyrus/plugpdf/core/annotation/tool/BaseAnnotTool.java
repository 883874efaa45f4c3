package com.epapyrus.plugpdf.core.annotation.tool;

/** Stand-in for the PDF viewer SDK's annotation tool. */
public class BaseAnnotTool {
    private final AnnotToolType type;

    public BaseAnnotTool(AnnotToolType type) {
        this.type = type;
    }

    public AnnotToolType getType() {
        return type;
    }

    public enum AnnotToolType {
        TEXT_SELECT, HIGHLIGHT, UNDERLINE, STRIKEOUT, INK, NOTE
    }
}
