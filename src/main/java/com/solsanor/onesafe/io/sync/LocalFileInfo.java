package com.solsanor.onesafe.io.sync;

import com.solsanor.onesafe.io.OsFileInfo;
import com.solsanor.onesafe.persistence.PersistenceContext;

import java.io.File;

/**
 * A file of a persistence context's data folder, described for the coordination consumers: its
 * path is relative to the data folder and starts with "/" (the form remote stores use).
 */
public class LocalFileInfo implements OsFileInfo {

    final File file;

    private final PersistenceContext persistenceContext;

    public LocalFileInfo(PersistenceContext persistenceContext, File file) {
        this.persistenceContext = persistenceContext;
        this.file = file;
    }

    @Override
    public long getLastModified() {
        return file.lastModified();
    }

    @Override
    public long getSize() {
        return file.length();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    /**
     * @return the path from the context's data folder, "/" separated and starting with "/"
     */
    @Override
    public String getPath() {
        String root = persistenceContext.getDataDirectory().getAbsolutePath();
        String path = file.getAbsolutePath();
        if (path.startsWith(root)) {
            path = path.substring(root.length());
        }
        path = path.replace(File.separatorChar, '/');
        return path.startsWith("/") ? path : "/" + path;
    }
}
