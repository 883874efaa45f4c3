package com.epapyrus.plugpdf.core.gesture;

/** Stand-in for the PDF viewer SDK's gesture modes: VIEW reads, EDIT hands touches to the tool. */
public class BaseGestureProcessor {
    public enum GestureType {
        VIEW, EDIT
    }
}
