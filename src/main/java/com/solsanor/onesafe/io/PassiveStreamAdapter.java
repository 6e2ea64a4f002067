package com.solsanor.onesafe.io;

import com.solsanor.onesafe.utils.OSLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Joins an input stream to an output stream: {@link #marshal()} copies everything the input holds
 * to the output unchanged, then closes both. Subclasses (the crypto stream adapter) transform the
 * bytes on the way.
 */
public class PassiveStreamAdapter {

    protected String LOG_TAG = getClass().getSimpleName();

    protected InputStream inputStream;

    protected OutputStream outputStream;

    /** true once the streams have been processed. */
    protected boolean finished;

    /**
     * Copies the input stream to the output stream and closes both.
     *
     * @throws IllegalStateException if the streams were already processed or one is missing
     */
    public void marshal() throws Exception {
        if (finished) {
            throw new IllegalStateException("Streams have already been processed.");
        }
        if (inputStream == null || outputStream == null) {
            throw new IllegalStateException("Both streams must be set before marshal.");
        }
        OSLog.v(LOG_TAG, "BEGIN marshal");
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
        } finally {
            closeStreams();
            finished = true;
        }
        OSLog.v(LOG_TAG, "COMPLETE marshal");
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Closes the streams still held and makes the adapter ready for another pair of streams.
     */
    public void release() {
        closeStreams();
        finished = false;
    }

    private void closeStreams() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignore) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignore) {
            }
        }
        inputStream = null;
        outputStream = null;
    }
}
