package com.solsanor.onesafe.utils;

/**
 * Constants shared by the application: separators and the file extensions (upper case, without
 * the dot) of the documents the file browser offers and the document types recognise.
 */
public final class Constants {

    public static final String FILE_SEPARATOR = "/";

    public static final String NEW_LINE = "\n";

    public static final String[] FILE_EXTENSIONS_IMAGE = {"JPG", "JPEG", "PNG", "GIF", "BMP"};

    public static final String[] FILE_EXTENSIONS_VIDEO = {"MP4", "3GP", "MOV", "M4V", "AVI", "MKV", "WEBM"};

    public static final String[] FILE_EXTENSIONS_OFFICE = {"DOC", "DOCX", "XLS", "XLSX", "PPT", "PPTX"};

    public static final String[] FILE_EXTENSIONS_IWORK = {"PAGES", "NUMBERS", "KEY", "KEYNOTE"};

    public static final String[] FILE_EXTENSIONS_TXT = {"TXT"};

    public static final String[] FILE_EXTENSIONS_OTHER = {"PDF"};

    private Constants() {
    }
}
