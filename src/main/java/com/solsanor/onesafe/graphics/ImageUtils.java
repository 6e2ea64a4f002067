package com.solsanor.onesafe.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;

import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.CryptoStreamAdapter;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.utils.OSLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers: scaling, the card shape of scanned cards, decoding of pictures and videos, and
 * the encrypted PNG form in which entity images and thumbnails are stored.
 */
public final class ImageUtils {

    private static final String LOG_TAG = ImageUtils.class.getSimpleName();

    /** Width / height of a bank card (85.60 mm x 53.98 mm). */
    private static final float CARD_RATIO = 85.60f / 53.98f;

    /** Longest side a picture of the device is decoded at. */
    private static final int MAX_DEVICE_IMAGE_SIZE = 2048;

    /**
     * How an image is fitted in the requested size.
     */
    public enum ScalingLogic {
        /** The whole image, scaled down to fit inside the size (the result may be smaller on one side). */
        FIT,
        /** The image scaled to fill the size, the overflow cut off evenly. */
        CROP
    }

    private ImageUtils() {
    }

    /**
     * @return the number of pixels of a length in dp on this screen
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales a bitmap to the requested size with the given logic.
     */
    public static Bitmap createScaledBitmap(Bitmap source, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (source == null) {
            return null;
        }
        float srcRatio = (float) source.getWidth() / source.getHeight();
        float dstRatio = (float) dstWidth / dstHeight;
        if (scalingLogic == ScalingLogic.FIT) {
            int width = dstWidth;
            int height = dstHeight;
            if (srcRatio > dstRatio) {
                height = Math.max(1, Math.round(dstWidth / srcRatio));
            } else {
                width = Math.max(1, Math.round(dstHeight * srcRatio));
            }
            return Bitmap.createScaledBitmap(source, width, height, true);
        }
        return cropToSize(source, 0, 0, dstWidth, dstHeight);
    }

    /**
     * Gives a picture the shape of a card: the picture scaled to the width and cut to the card's
     * proportions (moved by x, y from the centre), with rounded corners.
     *
     * @param width width of the result in pixels
     */
    public static Bitmap bitmapWithCardCache(Bitmap source, int x, int y, int width) {
        if (source == null || width <= 0) {
            return source;
        }
        int height = Math.max(1, Math.round(width / CARD_RATIO));
        Bitmap card = cropToSize(source, x, y, width, height);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(card, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = width * 0.045f;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    /** Scales the source to cover width x height and cuts the overflow, centred and moved by x, y. */
    private static Bitmap cropToSize(Bitmap source, int x, int y, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float dx = (width - source.getWidth() * scale) / 2f + x;
        float dy = (height - source.getHeight() * scale) / 2f + y;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * @return a frame of the video, or null if none can be read
     */
    public static Bitmap createVideoImage(FileDescriptor fileDescriptor) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileDescriptor);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            OSLog.w(LOG_TAG, "Unable to read a frame of the video", e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Decodes the picture of an attachment (in the attachment's mode, decrypted if set so),
     * sampled down so that its longest side stays near {@link #MAX_DEVICE_IMAGE_SIZE}.
     */
    public static Bitmap loadAndResizeImageFormDevice(Attachment attachment) throws Exception {
        if (attachment.getInputFile() == null) {
            // a stream can be read once: decode it as it is
            return decode(attachment.getInputStream(), new BitmapFactory.Options());
        }
        attachment.release();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(attachment.getInputStream(), options);
        attachment.release();

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= MAX_DEVICE_IMAGE_SIZE
                || options.outHeight / (sampleSize * 2) >= MAX_DEVICE_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try {
            return decode(attachment.getInputStream(), options);
        } finally {
            attachment.release();
        }
    }

    private static Bitmap decode(InputStream in, BitmapFactory.Options options) throws Exception {
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // a decrypting stream checks its padding when closed: read what the decoder left first
            byte[] rest = new byte[8192];
            while (in.read(rest) >= 0) {
                // skipped
            }
            in.close();
        }
    }

    /**
     * Loads an image by path.
     *
     * @param path      the path, in the assets folder or on the file system
     * @param fromAsset true for a path in the assets folder
     * @param useCache  true to take it through the image manager's cache (assets only)
     */
    public static Bitmap loadImage(String path, boolean fromAsset, boolean useCache) {
        if (path == null) {
            return null;
        }
        if (!fromAsset) {
            return BitmapFactory.decodeFile(path);
        }
        if (useCache) {
            return ImageManager.getInstance().getFromAssets(path);
        }
        return ImageLoaderFactory.createInstance(path, ImageLoader.Type.FULL).loadImage();
    }

    /**
     * Reads an image stored by {@link #saveAndEncryptImage(OutputStream, Bitmap, byte[])}.
     *
     * @param key the key it was encrypted with (null: stored in clear)
     */
    public static Bitmap loadAndDecryptImage(InputStream inputStream, byte[] key) throws IOException, CryptoException {
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        CryptoStreamAdapter adapter = new CryptoStreamAdapter();
        adapter.setKey(key);
        adapter.setMode(key != null ? CryptoStreamAdapter.DECRYPT : CryptoStreamAdapter.PASSIVE);
        adapter.setInputStream(inputStream);
        adapter.setOutputStream(decrypted);
        try {
            adapter.marshal();
        } catch (IOException | CryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CryptoException(e);
        }
        byte[] bytes = decrypted.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes the bitmap as PNG, encrypted with the key (in clear for a null key), and closes the stream.
     */
    public static void saveAndEncryptImage(OutputStream outputStream, Bitmap bitmap, byte[] key) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        CryptoStreamAdapter adapter = new CryptoStreamAdapter();
        adapter.setKey(key);
        adapter.setMode(key != null ? CryptoStreamAdapter.ENCRYPT : CryptoStreamAdapter.PASSIVE);
        adapter.setInputStream(new ByteArrayInputStream(png.toByteArray()));
        adapter.setOutputStream(outputStream);
        adapter.marshal();
    }
}
