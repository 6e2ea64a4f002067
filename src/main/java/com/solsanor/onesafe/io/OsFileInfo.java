/*
 * Read-only view of a file's path, size, modification time and directory flag.
 */
package com.solsanor.onesafe.io;

public interface OsFileInfo {
    long getLastModified();

    long getSize();

    boolean isDirectory();
    String getPath();
}
