package com.solsanor.onesafe.utils;

import com.solsanor.onesafe.OneSafe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: path building, copies, recursive delete and size, file counts in extracted
 * archives, and the application's cache folders (temporary files, thumbnails, previews).
 */
public final class FileUtils {

    private static final String LOG_TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
    }

    /**
     * @return the file reached from the parent folder through the given names, in order
     */
    public static File buildFilePath(File parent, String... names) {
        File file = parent;
        for (String name : names) {
            file = new File(file, name);
        }
        return file;
    }

    /**
     * Copies a file, creating the destination's folder if needed.
     */
    public static void copyFile(File source, File destination) throws IOException {
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileInputStream in = new FileInputStream(source);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destination);
        } finally {
            if (out == null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
        copyFile(in, out);
    }

    /**
     * Copies the input stream to the output stream, then closes both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
            out.close();
        }
    }

    /**
     * Deletes a file, or a folder with all its content.
     *
     * @return true if nothing is left at that path
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            OSLog.w(LOG_TAG, "Unable to delete [{0}]", file);
            return false;
        }
        return true;
    }

    /**
     * @return the total size in bytes of the files under the folder (the file's size for a file)
     */
    public static long folderSize(File directory) {
        if (directory == null || !directory.exists()) {
            return 0;
        }
        if (directory.isFile()) {
            return directory.length();
        }
        long size = 0;
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * Same as {@link #folderSize(File)}.
     */
    public static long dirSize(File directory) {
        return folderSize(directory);
    }

    /**
     * @return a readable size: "512 B", "1.5 KB", "12.3 MB", "1.1 GB"
     */
    public static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * @return how many files named fileName lie in the folder and its sub-folders
     */
    public static int getMatchingFileCount(File directory, String fileName) {
        if (directory == null) {
            return 0;
        }
        if (directory.isFile()) {
            return fileName.equals(directory.getName()) ? 1 : 0;
        }
        return getMatchingFileCount(directory.listFiles(), fileName);
    }

    /**
     * @return how many files named fileName lie among the files and under the folders given
     */
    public static int getMatchingFileCount(File[] files, String fileName) {
        int count = 0;
        if (files != null) {
            for (File file : files) {
                count += getMatchingFileCount(file, fileName);
            }
        }
        return count;
    }

    /**
     * @return the folder for temporary files (in the application cache), created if needed
     */
    public static File getTempDirectory() {
        return getCacheSubDirectory("temp");
    }

    /**
     * @return the folder of the saved thumbnails (in the application cache), created if needed
     */
    public static File getThumbnailsDirectory() {
        return getCacheSubDirectory("thumbnails");
    }

    /**
     * @return the folder of the saved previews (in the application cache), created if needed
     */
    public static File getPreviewsDirectory() {
        return getCacheSubDirectory("previews");
    }

    private static File getCacheSubDirectory(String name) {
        File directory = new File(OneSafe.getAppContext().getCacheDir(), name);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }
}
