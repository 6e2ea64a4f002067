/*
 * Stand-in for com.dropbox.sync.android.DbxPath of Dropbox's old Sync API for Android, which is
 * not served. Only dropbox.io.DbxPathSemaphore names it, as the key of a path lock, and calls
 * nothing but its string form.
 */
package com.dropbox.sync.android;

/**
 * A path in the user's Dropbox, such as "/folder/file.txt".
 */
public class DbxPath {

    private final String path;

    /**
     * @param path the path, "/"-separated from the Dropbox root
     */
    public DbxPath(String path) {
        this.path = path;
    }

    /**
     * @return the path as given
     */
    @Override
    public String toString() {
        return path;
    }
}
