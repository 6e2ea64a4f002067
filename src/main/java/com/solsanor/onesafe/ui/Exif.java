package com.solsanor.onesafe.ui;

import androidx.exifinterface.media.ExifInterface;

import com.solsanor.onesafe.utils.OSLog;

import java.io.InputStream;

/**
 * Reads the orientation a camera wrote in a JPEG's EXIF data.
 */
public final class Exif {

    private static final String LOG_TAG = Exif.class.getSimpleName();

    private Exif() {
    }

    /**
     * @return the clockwise rotation in degrees (0, 90, 180 or 270) that shows the picture upright;
     * 0 when the stream has no EXIF orientation
     */
    public static int getOrientation(InputStream inputStream) {
        if (inputStream == null) {
            return 0;
        }
        try {
            return new ExifInterface(inputStream).getRotationDegrees();
        } catch (Exception e) {
            OSLog.d(LOG_TAG, "No EXIF orientation: " + e.getMessage());
            return 0;
        }
    }
}
