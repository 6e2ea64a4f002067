/*
 * Carries attachment content from a file, a bitmap or a stream into a destination stream, and
 * hands itself to the persistence adapter of an item's context to be saved. Whenever a file stream
 * is given, the stream setters record its descriptor and channel, which lets marshal copy file to
 * file through channels in passive mode. In every other case marshal defers to the parent adapter.
 * A bitmap is first turned into PNG bytes, and release drops the recorded descriptors and
 * channels.
 */
package com.solsanor.onesafe.persistence;

import android.graphics.Bitmap;

import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.CryptoStreamAdapter;
import com.solsanor.onesafe.utils.OSLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class Attachment extends CryptoStreamAdapter {
    protected File inputFile;
    protected Bitmap bitmap;
    protected FileDescriptor sourceFileDescriptor;
    protected FileDescriptor destFileDescriptor;
    protected FileChannel sourceFileChannel;
    protected FileChannel destFileChannel;


    /**
     * The short form passes overwrite as true.
     */
    public void saveAsAttachment1(Item item, byte mode) throws CryptoException {
        this.saveAsAttachment1(item, mode, true);
    }

    public void saveAsAttachment1(Item item, byte mode, boolean overwrite) throws CryptoException {
        PersistenceAdapter pa = PersistenceAdapter.getInstance(item.getCallback().getPersistenceContext());
        // The mode is stored on this object before it is handed to the adapter of the item's
        // persistence context.
        this.setMode(mode);
        pa.saveAttachment1(item, this, overwrite);
    }

    public void saveAsAttachment1(Item item, byte mode, boolean overwrite, byte[] key) throws CryptoException {
        PersistenceAdapter pa = PersistenceAdapter.getInstance(item.getCallback().getPersistenceContext());
        this.setMode(mode);
        pa.saveAttachment1(item, this, overwrite, key);
    }

    public void saveAsAttachment2(Item item, byte mode) throws CryptoException {
        this.saveAsAttachment2(item, mode, true);
    }

    public void saveAsAttachment2(Item item, byte mode, boolean overwrite) throws CryptoException {
        PersistenceAdapter pa = PersistenceAdapter.getInstance(item.getCallback().getPersistenceContext());
        this.setMode(mode);
        pa.saveAttachment2(item, this, overwrite);
    }

    public InputStream getInputStream() {
        // Each call with an input file opens a fresh stream on it, replacing the current one; if
        // opening fails, the error is logged and the stream held by the parent is returned.
        if (inputFile != null) {
            try {
                this.setInputStream(new FileInputStream(this.inputFile));
            } catch (IOException e) {
                OSLog.e(LOG_TAG, "Exception occurred while retrieving inputStream", e);
            }
        }
        return super.getInputStream();
    }

    public void setInputStream(FileInputStream ios) {
        super.setInputStream(ios);
        try {
            // Keeping the descriptor and channel is what enables the channel copy in marshal.
            sourceFileDescriptor = ios.getFD();
            sourceFileChannel = ios.getChannel();
        } catch (IOException e) {
            OSLog.e(LOG_TAG, "Exception occurred while acquiring the source FileDescriptor and FileChannel.");
        }
    }

    @Override
    public void setInputStream(InputStream ios) {
        // Routing through the typed overload means a file stream passed as a plain InputStream
        // still records its descriptor and channel.
        if (ios instanceof FileInputStream) {
            setInputStream((FileInputStream) ios);
        } else
            super.setInputStream(ios);
    }

    @Override
    public void setOutputStream(OutputStream os) {
        if (os instanceof FileOutputStream)
            this.setOutputStream((FileOutputStream) os);
        else
            super.setOutputStream(os);
    }

    public void setOutputStream(FileOutputStream os) {
        super.setOutputStream(os);
        try {
            destFileDescriptor = os.getFD();
            destFileChannel = os.getChannel();
        } catch (IOException e) {
            OSLog.e(LOG_TAG, "Exception occurred while acquiring the destination FileDescriptor and FileChannel.");
        }
    }

    @Override
    public void marshal() throws Exception {
        // A bitmap takes precedence and replaces the input stream; a file is opened only when no
        // stream is set yet.
        if (this.bitmap != null) {
            this.setInputStreamFromBitmap();
        }
        if (inputFile != null && inputStream == null) {
            this.setInputStream(new FileInputStream(inputFile));
        }

        // The direct channel copy is used only in passive mode and only when both ends are file
        // streams.
        if (this.isPassive() && sourceFileChannel != null && destFileChannel != null) {
            OSLog.v(LOG_TAG, "BEGIN marshal using CHANNELS");
            try {
                // The whole source is transferred from position 0, then force(true) pushes the
                // written content and file metadata to storage before the channels are closed.
                long size = sourceFileChannel.transferTo(0, sourceFileChannel.size(), destFileChannel);
                OSLog.d(LOG_TAG, "marshal transfered [{0}] bytes of data", size);
                destFileChannel.force(true);
            } finally {
                try {
                    sourceFileChannel.close();
                } catch (IOException e) { // NOSONAR
                }
                try {
                    destFileChannel.close();
                } catch (IOException e) { // NOSONAR
                }
            }
            OSLog.v(LOG_TAG, "COMPLETE marshal using CHANNELS");
        } else {
            super.marshal();
        }
    }

    private void setInputStreamFromBitmap() {
        // The output stream must be set before marshal when a bitmap is used, otherwise this
        // throws.
        if (this.outputStream == null) {
            throw new IllegalStateException("OutputStream cannot be null. Unable to continue.");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole PNG is kept in memory, and toByteArray makes a second copy before it is
        // wrapped as the input stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        ByteArrayInputStream bis = new ByteArrayInputStream(bytes.toByteArray());

        this.setInputStream(bis);
    }

    public FileDescriptor getDestFileDescriptor() {
        return destFileDescriptor;
    }

    public FileChannel getDestFileChannel() {
        return destFileChannel;
    }

    public void setDestFileChannel(FileChannel destFileChannel) {
        this.destFileChannel = destFileChannel;
    }

    public FileDescriptor getSourceFileDescriptor() {
        // Opens the input file on demand to obtain a descriptor; the result is null when there is
        // no file or it cannot be opened.
        if (sourceFileDescriptor == null) {
            if (inputFile != null) {
                try {
                    setInputStream(new FileInputStream(inputFile));
                } catch (IOException e) {
                    OSLog.e(LOG_TAG, "Exception occurred while retrieving the InputFile Descriptor", e);
                }
            }
            // nothing should be done if we can't get a FileDescriptor
        }
        return sourceFileDescriptor;
    }

    public FileChannel getSourceFileChannel() {
        return sourceFileChannel;
    }

    public File getInputFile() {
        return inputFile;
    }

    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }

    @Override
    public void release() {
        super.release();

        // Clearing these keeps a later marshal from taking the channel path with channels from an
        // earlier use.
        sourceFileChannel = null;
        sourceFileDescriptor = null;
        destFileChannel = null;
        destFileDescriptor = null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
