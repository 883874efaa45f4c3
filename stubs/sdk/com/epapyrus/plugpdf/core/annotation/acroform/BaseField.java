package com.epapyrus.plugpdf.core.annotation.acroform;

/** Stand-in for the PDF viewer SDK's form field; the stand-in reads no form fields. */
public class BaseField {
}
