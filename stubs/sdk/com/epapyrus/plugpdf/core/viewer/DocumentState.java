package com.epapyrus.plugpdf.core.viewer;

/** Stand-in for the PDF viewer SDK's document open result. */
public class DocumentState {
    public enum OPEN {
        SUCCESS
    }
}
