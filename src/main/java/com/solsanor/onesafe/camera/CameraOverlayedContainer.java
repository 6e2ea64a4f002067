package com.solsanor.onesafe.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer drawn over the camera preview of the card scanner: it darkens everything but a frame
 * of the shape of a card (ISO/IEC 7810 ID-1, 85.60 x 53.98 mm) in its middle. Once a picture is
 * taken it shows that picture the way the preview showed it (scaled to fill, centred) and
 * getCroppedBitmap() cuts out of it the part seen inside the frame.
 */
public class CameraOverlayedContainer extends FrameLayout {

    /** Width on height of a card. */
    private static final float CARD_RATIO = 85.60f / 53.98f;

    /** Part of the view the frame covers at most, across and down. */
    private static final float FRAME_PART = 0.85f;

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private CameraView cameraView;
    private Bitmap picture;

    public CameraOverlayedContainer(Context context) {
        this(context, null);
    }

    public CameraOverlayedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        maskPaint.setColor(Color.argb(150, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Goes back to the camera mode over the given preview.
     *
     * @param cameraView the preview shown under this layer
     */
    public void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
        this.picture = null;
        invalidate();
    }

    /**
     * @return the preview shown under this layer in camera mode
     */
    public CameraView getCameraView() {
        return cameraView;
    }

    /**
     * Shows the picture taken in place of the preview, with the frame over it.
     *
     * @param bitmap the picture taken
     */
    public void setPictureModeWithBitmap(Bitmap bitmap) {
        this.picture = bitmap;
        invalidate();
    }

    /**
     * @return the part of the picture taken that shows inside the frame, or null in camera mode
     */
    public Bitmap getCroppedBitmap() {
        if (picture == null) {
            return null;
        }
        int width = getWidth() > 0 ? getWidth() : picture.getWidth();
        int height = getHeight() > 0 ? getHeight() : picture.getHeight();
        RectF frame = getFrame(width, height);
        RectF shown = getPictureRect(width, height);
        float scale = shown.width() / picture.getWidth();
        Rect crop = new Rect(Math.round((frame.left - shown.left) / scale), Math.round((frame.top - shown.top) / scale),
                Math.round((frame.right - shown.left) / scale), Math.round((frame.bottom - shown.top) / scale));
        if (!crop.intersect(0, 0, picture.getWidth(), picture.getHeight()) || crop.isEmpty()) {
            return picture;
        }
        return Bitmap.createBitmap(picture, crop.left, crop.top, crop.width(), crop.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        if (picture != null) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(picture, null, getPictureRect(width, height), bitmapPaint);
        }
        RectF frame = getFrame(width, height);
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, width, height, Path.Direction.CW);
        mask.addRect(frame, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * The card frame, centred, as wide as the card is held (landscape) and as big as fits.
     */
    private static RectF getFrame(int width, int height) {
        float frameWidth = Math.min(width * FRAME_PART, height * FRAME_PART * CARD_RATIO);
        float frameHeight = frameWidth / CARD_RATIO;
        return new RectF((width - frameWidth) / 2, (height - frameHeight) / 2, (width + frameWidth) / 2, (height + frameHeight) / 2);
    }

    /**
     * Where the picture is drawn: scaled to fill the view and centred, as the preview was.
     */
    private RectF getPictureRect(int width, int height) {
        float scale = Math.max((float) width / picture.getWidth(), (float) height / picture.getHeight());
        float w = picture.getWidth() * scale;
        float h = picture.getHeight() * scale;
        return new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }
}
