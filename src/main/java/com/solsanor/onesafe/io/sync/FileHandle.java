/*
 * Abstract pairing of file metadata with a way to open and close the file's contents; subclasses
 * supply the stream handling.
 */
package com.solsanor.onesafe.io.sync;

import com.solsanor.onesafe.io.OsFileInfo;

import java.io.FileInputStream;
import java.io.IOException;

public abstract class FileHandle {
    protected OsFileInfo fileInfo;
    /**
     * Evaluated per instance, so it holds the concrete subclass's simple name.
     */
    protected String LOG_TAG = getClass().getSimpleName();

    protected FileHandle() {
    }

    public FileHandle(OsFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public abstract FileInputStream openInputStream() throws IOException;

    public OsFileInfo getFileInfo() {
        return fileInfo;
    }

    protected void setFileInfo(OsFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public abstract void close();

}
