/*
 * File handle for a file on local storage that opens one input stream lazily and releases it on
 * close.
 */
package com.solsanor.onesafe.io.sync;

import android.util.Log;

import com.solsanor.onesafe.persistence.PersistenceContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LocalFileHandle extends FileHandle {

    private FileInputStream inputStream;

    public LocalFileHandle(LocalFileInfo infos) {
        super(infos);
    }

    public LocalFileHandle(PersistenceContext context, File fi) {
        super(new LocalFileInfo(context, fi));
    }

    @Override
    public FileInputStream openInputStream() throws IOException {

        // Opened once and reused: repeated calls return the same stream, so callers share its read
        // position until close resets it. The cast requires the file info to be a LocalFileInfo.
        if (this.inputStream == null) {
            File file = ((LocalFileInfo) this.getFileInfo()).file;
            this.inputStream = new FileInputStream(file);
        }

        return this.inputStream;
    }

    @Override
    public void close() {
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
                // Cleared only after a successful close, so the next openInputStream opens a new
                // stream; if closing throws, the old reference stays.
                this.inputStream = null;
            } catch (IOException e) {
                Log.e(LOG_TAG, "Exception occurred while closing the stream for path: [" + this.fileInfo.getPath() + "]");
            }
        }
    }
}
