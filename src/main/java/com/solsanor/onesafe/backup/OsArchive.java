package com.solsanor.onesafe.backup;

import com.solsanor.onesafe.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The archive file of a backup or of a share: a zip of the plist mirror of the safe
 * (RootUserDocument/c_&lt;category&gt;/i_&lt;item&gt;/...) and of the key file. Writing walks folders
 * and reports every file put in the archive; extracting reports every file written out.
 */
public class OsArchive implements Closeable {

    /**
     * Told of every file written into or out of an archive.
     */
    public interface ProcessFileCallback {
        void fileProcessed(File file);
    }

    private final ZipOutputStream zipOutputStream;
    private final ProcessFileCallback callback;
    private final Set<String> entryNames = new HashSet<>();

    /**
     * Opens a new archive for writing.
     *
     * @param archive  the file to write (replaced if it exists)
     * @param callback told of every file added, may be null
     */
    public OsArchive(File archive, ProcessFileCallback callback) throws IOException {
        File parent = archive.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        this.zipOutputStream = new ZipOutputStream(new FileOutputStream(archive));
        this.callback = callback;
    }

    /**
     * Adds a folder and everything under it, its entries named from the given prefix.
     * A name already in the archive is kept once.
     */
    public void addDirectory(File directory, String prefix) throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + "/" + file.getName();
            if (file.isDirectory()) {
                addDirectory(file, name);
            } else if (entryNames.add(name)) {
                zipOutputStream.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, zipOutputStream);
                } finally {
                    in.close();
                }
                zipOutputStream.closeEntry();
                if (callback != null) {
                    callback.fileProcessed(file);
                }
            }
        }
    }

    /**
     * Adds one entry with the given content.
     */
    public void addEntry(String name, byte[] content) throws IOException {
        if (entryNames.add(name)) {
            zipOutputStream.putNextEntry(new ZipEntry(name));
            zipOutputStream.write(content);
            zipOutputStream.closeEntry();
        }
    }

    @Override
    public void close() throws IOException {
        zipOutputStream.close();
    }

    /**
     * Extracts an archive into a folder. Entries that would land outside the folder are refused.
     *
     * @param archive     the archive to read
     * @param destination the folder to write into (created if needed)
     * @param callback    told of every file written, may be null
     */
    public static void extract(File archive, File destination, ProcessFileCallback callback) throws IOException {
        destination.mkdirs();
        String root = destination.getCanonicalPath() + File.separator;
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(archive));
        try {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File file = new File(destination, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Archive entry outside of the extraction folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(zipInputStream, out);
                } finally {
                    out.close();
                }
                if (callback != null) {
                    callback.fileProcessed(file);
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
