/*
 * Runs a two-state capture screen: a live camera preview, and a review of the captured photo.
 * onChangeState picks the state from whether mBitmap is null. Once onResume confirms the camera
 * permission, onChangeState opens a camera through initCamera and createCamera, adds a CameraView
 * sized to cover the image area, and sets up the flash button. A capture passes this activity to
 * takePicture as the callback; onPictureTaken downsamples and rotates the JPEG into mBitmap,
 * releases the camera and switches to review. Using the photo writes the overlay container's
 * cropped bitmap to a temp JPEG and returns its path as the result, while cancelling clears
 * mBitmap so the preview is reopened.
 */
package com.solsanor.onesafe.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.exifinterface.media.ExifInterface;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.camera.CameraOverlayedContainer;
import com.solsanor.onesafe.camera.CameraView;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.LBPermissionManager;
import com.solsanor.onesafe.utils.OSLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The deprecated android.hardware.Camera API is used throughout, hence the suppressed warnings;
 * the activity itself is the JPEG PictureCallback handed to takePicture.
 */
@SuppressWarnings("deprecation")
public class CameraTakerActivity extends LBActivity implements Camera.PictureCallback {

    private static String LOG_TAG = CameraTakerActivity.class.getSimpleName();
    private ImageView mImageView;
    private CameraView mCameraView;
    private CameraOverlayedContainer mCameraOverlayedContainer;
    private Camera mCamera;
    /**
     * -1 means no camera has been chosen yet, so createCamera searches for a back-facing one;
     * otherwise the stored id is reopened after a pause, a cancel or a switch.
     */
    private int cameraId = -1;
    /**
     * The captured photo; null means preview mode and non-null means review mode, as decided in
     * onChangeState.
     */
    private Bitmap mBitmap;
    private ImageButton mButtonFlash;
    private ImageButton mButtonSwitchCamera;
    private ImageButton mButtonTakePicture;
    /**
     * True while previewing; onCreateOptionsMenu reads it to leave the menu empty until a photo is
     * being reviewed.
     */
    private boolean mStateTakingPicture = true;
    /**
     * Set in onResume once the permission check passes and cleared first thing in onPause, so
     * focus changes outside that window never open the camera.
     */
    private boolean mCameraAllowed = false;
    /**
     * Counts failed opens during one initCamera call and bounds the retry recursion in
     * createCamera.
     */
    private int mOpenAttempts = 0;

    /**
     * Rotates around the origin via a matrix; createBitmap computes the new bounds, so 90 degrees
     * on a 4000x3000 bitmap yields 3000x4000, and the true flag enables filtering while
     * resampling.
     */
    public static Bitmap rotate(Bitmap in, int angle) {
        int width = in.getWidth();
        int height = in.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(in, 0, 0, width, height, matrix, true);
    }

    /**
     * Output a compressed JPEG File
     *
     * @param image    Bitmap to output
     * @param filename the file to write
     */
    private static void outputBitmapTofileName(Bitmap image, File filename) {
        // Writes at JPEG quality 85; every failure is logged and rethrown as a RuntimeException,
        // so pictureUseClicked's catch turns it into a cancelled result.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            // compress returns false instead of throwing when it cannot encode, so the false is
            // turned into an exception to keep a failed write from looking like success.
            if (!image.compress(Bitmap.CompressFormat.JPEG, 85, out)) {
                throw new IOException("JPEG compression failed");
            }
            out.flush();
            OSLog.d(LOG_TAG, "file saved to :" + filename);
        }
        catch (Exception o) {
            OSLog.e(LOG_TAG, "Exception occurred write operation!", o);
            throw new RuntimeException(o);
        }
        finally {
            try {
                out.close();
            }
            catch (Exception e) {
                OSLog.e(LOG_TAG, "IOException occurred when cosing the stream!", e);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_picture_activity);
        this.mImageView = (ImageView) this.findViewById(R.id.pictureTaken);
        this.mCameraOverlayedContainer = (CameraOverlayedContainer) this.findViewById(R.id.camera_preview);
        this.mButtonFlash = (ImageButton) this.findViewById(R.id.button_flash);
        this.mButtonSwitchCamera = (ImageButton) this.findViewById(R.id.button_switch);
        this.mButtonTakePicture = (ImageButton) this.findViewById(R.id.button_capture);

        // Keeps the display awake for as long as this window is shown, so it does not sleep while
        // the user frames the card.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus events also arrive before the permission is granted and after onPause; only when
        // the camera is allowed does a focus change re-run the state switch.
        if (this.mCameraAllowed)
            onChangeState();
    }

    /**
     * With no id yet, opens the first back-facing camera, falling back to Camera.open() with id 0;
     * otherwise reopens the stored id. On an exception it steps to the next id modulo the camera
     * count and recurses, up to count-1 retries per initCamera call. For example, with 3 cameras
     * and id 0 failing, it tries 1 and then 2, then stops with mCamera still null.
     */
    private void createCamera() {
        try {
            if (this.cameraId == -1) { // look for a back facing camera by default.
                Camera.CameraInfo ci = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, ci);
                    if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        this.mCamera = Camera.open(i);
                        this.cameraId = i;
                        break;
                    }
                }
                if (this.mCamera == null) { // or fall back to the default camera
                    this.mCamera = Camera.open();
                    this.cameraId = 0;
                }
            }
            else {
                this.mCamera = Camera.open(this.cameraId);
            }
        }
        catch (Exception e) {
            Log.d("ERROR", "Failed to get camera: " + e.getMessage());
            int count = Camera.getNumberOfCameras();
            if (count > 0 && ++this.mOpenAttempts < count) {
                this.cameraId = (this.cameraId + 1) % count;
                this.createCamera();
            }
        }
    }

    @Override
    protected void onPause() {
        // Cleared before releasing, so focus callbacks arriving during the pause cannot reopen the
        // camera.
        this.mCameraAllowed = false;
        try {
            // Stops and releases the camera so it can be opened again, and drops the CameraView;
            // setting mCamera to null makes the next onChangeState call initCamera.
            if (this.mCamera != null) {
                this.mCamera.stopPreview();
                this.mCamera.setPreviewCallback(null);
                this.mCamera.lock();
                this.mCamera.release();
                this.mCameraView.resetCamera();
                FrameLayout previewCameraView = this.findViewById(R.id.camera_view);
                previewCameraView.removeView(this.mCameraView);
                this.mCamera = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * The switch button appears only when more than one camera exists. After a successful open,
     * this replaces any previous CameraView with a new one. Once the image view has been laid out,
     * it sizes the preview to cover that view and scrolls to centre it.
     */
    private void initCamera() {

        if (Camera.getNumberOfCameras() > 1)
            this.mButtonSwitchCamera.setVisibility(View.VISIBLE);
        else
            this.mButtonSwitchCamera.setVisibility(View.GONE);

        final FrameLayout previewCameraView = this.findViewById(R.id.camera_view);

        // Resets the retry counter so each initialization gets a full round of attempts over all
        // cameras.
        this.mOpenAttempts = 0;
        this.createCamera();

        if (this.mCamera != null) {


            // Captured in a local before mCameraView is reassigned below, so the delayed runnable
            // removes the old view and not the new one.
            View viewToRemove = this.mCameraView;


            if (viewToRemove != null) {
                // the previous preview is removed after a short delay
                new Handler().postDelayed(new Runnable() {
                    public void run()
                    {
                        previewCameraView.removeView(viewToRemove);
                    }
                }, 200);

            }


            this.mCameraView = new CameraView(this, this.mCamera, this.cameraId);
            previewCameraView.addView(this.mCameraView);
            this.mCameraOverlayedContainer.setCameraView(this.mCameraView);

            // Waits until mImageView has real measured dimensions; the listener removes itself so
            // it runs only once per initCamera.
            mImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    CameraTakerActivity.this.mImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The preview size chosen for the image view's dimensions is scaled by
                    // calcCamPrevDimensions to cover the whole view.
                    final Point layoutPreviewDim = calcCamPrevDimensions(
                            new Point(mImageView.getWidth(), mImageView.getHeight()),
                            mCameraView.getBestPreviewSize(mCamera.getParameters(), mImageView.getWidth(), mImageView.getHeight())
                    );

                    if (layoutPreviewDim != null) {

                        // The same params object is applied to both the container and the camera
                        // view, so they share the computed size.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewCameraView.getLayoutParams();
                        layoutParams.width = layoutPreviewDim.x;
                        layoutParams.height = layoutPreviewDim.y;
                        previewCameraView.setLayoutParams(layoutParams);

                        mCameraView.setLayoutParams(layoutParams);
                        final ScrollView sv = CameraTakerActivity.this.findViewById(R.id.main_layout);
                        sv.post(new Runnable() {
                            @Override
                            public void run() {
                                // Scrolls by half the overflow on each axis to centre the preview;
                                // a 1080x1920 preview over a 1080x1200 image view scrolls to (0,
                                // 360). Posting defers this until the new layout params have taken
                                // effect.
                                sv.scrollTo((layoutPreviewDim.x - mImageView.getWidth()) / 2, (layoutPreviewDim.y - mImageView.getHeight()) / 2);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Camera sizes are landscape, so cam.height pairs with the view width and cam.width with the
     * view height. Scaling by the larger ratio makes the result cover the view on both axes. For a
     * 1080x1200 view and a 1920x1080 camera size, wRatio 1.0 > hRatio 0.625, giving 1080x1920.
     * Integer math multiplies before dividing and truncates. The final null is reached only when a
     * ratio is NaN, since otherwise one of the two comparisons holds.
     */
    private Point calcCamPrevDimensions(Point view, Camera.Size cam) {
        double wRatio = (double) view.x / cam.height; // However the size is expressed width x height, we notice that caméra expressed it height x width
        double hRatio = (double) view.y / cam.width;

        if (wRatio > hRatio) {
            Point dim = new Point();
            dim.x = view.x;
            dim.y = view.x * cam.width / cam.height;

            return dim;
        } else if (wRatio <= hRatio) {
            Point dim = new Point();
            dim.x = view.y  * cam.height / cam.width;
            dim.y = view.y;
            return dim;
        }
        return null;
    }

    /**
     * The central state switch, called from resume, focus, permission, capture, cancel and camera
     * switch. In preview mode it opens the camera and flash button if none is open; in review mode
     * it hands the photo to the overlay container. It finally rebuilds the options menu to match
     * the state.
     */
    private void onChangeState() {

        // Returns early when the activity is finishing, for example after a permission denial, so
        // no camera is opened.
        if (this.isFinishing())
            return;

        // Re-enables the capture button that cameraCaptureClicked disabled while a picture was
        // being taken.
        this.mButtonTakePicture.setClickable(true);

        if (this.mBitmap == null) {
            this.mStateTakingPicture = true;

            this.mImageView.setImageBitmap(null);

            // for re displaying the preview when cancel click
            if (this.mCamera == null) {
                this.initCamera();
                this.initFlashButtonForCurrentCamera();
            }

            this.setToolbarForModeCamera(true);
        }
        else {
            this.mStateTakingPicture = false;
            this.mCameraOverlayedContainer.setPictureModeWithBitmap(this.mBitmap);
            this.setToolbarForModeCamera(false);
        }

        this.invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Request code 5 must match the case in onRequestPermissionsResult. The camera is allowed
        // only when the helper reports the permission is already held.
        if (LBPermissionManager.hasPermissionRequestThemIfNot(this,
                findViewById(R.id.root_view),
                5,
                this.getString(R.string.scan_card_permission))) {
            this.mCameraAllowed = true;
            onChangeState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // An empty result array means the request was cancelled and is treated like a denial,
            // which closes the activity.
            case 5: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.onChangeState();
                }
                else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items keeps the menu empty while previewing; in review mode the
        // inflated OK item is handled in onOptionsItemSelected.
        if (this.mStateTakingPicture) {
            return true;
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.camera_activity_menu, menu);
        return true;
    }

    /**
     * The flash button is shown only when the camera reports a current flash mode and at least two
     * supported modes. Each initialization resets the flash to off. If setParameters throws, the
     * button is hidden but its icon is still set.
     */
    private void initFlashButtonForCurrentCamera() {
        if (this.mCamera != null && this.mCamera.getParameters().getFlashMode() != null && this.mCamera.getParameters().getSupportedFlashModes() != null && this.mCamera.getParameters().getSupportedFlashModes().size() >= 2) {
            this.mButtonFlash.setVisibility(View.VISIBLE);
            Camera.Parameters params = this.mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            try {
                this.mCamera.setParameters(params);
            }
            catch (Exception e) {
                this.mButtonFlash.setVisibility(View.INVISIBLE);
            }
            this.setFlashButtonForMode(params.getFlashMode());
        } else {
            this.mButtonFlash.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cycles auto to off to on and back to auto; red-eye and torch drop to off, and any other mode
     * is written back unchanged. It returns early on a missing camera, parameters or flash mode,
     * and on an exception thrown while reading them.
     */
    private void switchFlashMode() {
        try {
            if (this.mCamera == null || this.mCamera.getParameters() == null) {
                return;
            }
            if (this.mCamera.getParameters().getFlashMode() == null) {
                return;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Edits on the Parameters object take effect only once passed to setParameters below.
        Camera.Parameters params = this.mCamera.getParameters();

        String current_f = params.getFlashMode();
        if (current_f.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
            current_f = Camera.Parameters.FLASH_MODE_OFF;
            params.setFlashMode(current_f);
        }
        else if (current_f.equals(Camera.Parameters.FLASH_MODE_OFF)) {
            current_f = Camera.Parameters.FLASH_MODE_ON;
            params.setFlashMode(current_f);
        }
        else if (current_f.equals(Camera.Parameters.FLASH_MODE_ON)) {
            current_f = Camera.Parameters.FLASH_MODE_AUTO;
            params.setFlashMode(current_f);
        }
        else if (current_f.equals(Camera.Parameters.FLASH_MODE_RED_EYE) || current_f.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            current_f = Camera.Parameters.FLASH_MODE_OFF;
            params.setFlashMode(current_f);
        }
        try {
            this.mCamera.setParameters(params);
        }
        catch (Exception e) {
            this.mButtonFlash.setVisibility(View.INVISIBLE);
        }
        this.setFlashButtonForMode(params.getFlashMode());
    }

    /**
     * Red-eye and torch share the flash-on icon; an unrecognised mode leaves the current icon in
     * place.
     */
    private void setFlashButtonForMode(String mode) {
        if (mode.equals(Camera.Parameters.FLASH_MODE_AUTO))
            this.mButtonFlash.setImageResource(R.drawable.ic_action_flash_automatic);
        else if (mode.equals(Camera.Parameters.FLASH_MODE_OFF))
            this.mButtonFlash.setImageResource(R.drawable.ic_action_flash_off);
        else if (mode.equals(Camera.Parameters.FLASH_MODE_ON))
            this.mButtonFlash.setImageResource(R.drawable.ic_action_flash_on);
        else if (mode.equals(Camera.Parameters.FLASH_MODE_RED_EYE) || mode.equals(Camera.Parameters.FLASH_MODE_TORCH))
            this.mButtonFlash.setImageResource(R.drawable.ic_action_flash_on);
    }

    @Override
    protected Drawable getActionBarIcon() {
        return null;
    }

    @Override
    public String getActionBarText() {
        return this.getString(R.string.take_picture);
    }

    /**
     * While the button is unclickable, repeated taps are ignored. The id advances modulo the
     * camera count, so with two cameras id 1 becomes 0. Release errors are logged and the switch
     * continues.
     */
    public void cameraSwitchCameraClicked(View view) {
        if (this.mButtonSwitchCamera.isClickable()) {
            this.mButtonSwitchCamera.setClickable(false);
            this.cameraId = (this.cameraId + 1) % Camera.getNumberOfCameras();
            try {
                this.mCamera.stopPreview();
                this.mCamera.setPreviewCallback(null);
                this.mCamera.lock();
                this.mCamera.release();
            }
            catch (RuntimeException e) {
                OSLog.e(LOG_TAG, "error while switching camera", e);
            }

            this.mCamera = null;
            // The old CameraView stays in the container; initCamera removes it after its delay
            // once the new view is added.
            this.mCameraView.resetCamera();
            // Clearing the photo makes onChangeState enter preview mode and open the new id
            // through createCamera's stored-id branch.
            this.mBitmap = null;

            this.onChangeState();

            this.mButtonSwitchCamera.setClickable(true);
        }
    }

    /**
     * Decodes bounds first, then doubles the sample size until both sides are at most 2048, so a
     * 4608x3456 JPEG decodes at scale 4 as 1152x864. EXIF orientation is then applied, the camera
     * is released and the screen switches to review.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        this.mCamera.stopPreview();

        // I take the picture data and decode it & its sizes to Bitmap object
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int scale = 1;
        // inSampleSize stays a power of two because the scale only doubles.
        while ((options.outWidth / scale) > 2048 || (options.outHeight / scale) > 2048) {
            scale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;

        this.mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);  //conversion byte to BitMap


        // EXIF is read from the same JPEG bytes, with 1 as the default; only the three rotation
        // values change the bitmap. A read failure is printed and the unrotated bitmap is kept.
        try (InputStream in = new ByteArrayInputStream(data)) {

            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    this.mBitmap = rotate(this.mBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    this.mBitmap = rotate(this.mBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    this.mBitmap = rotate(this.mBitmap, 270);
                    break;
            }
            in.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.mCamera.release();
        this.mCameraView.resetCamera();
        FrameLayout previewCameraView = this.findViewById(R.id.camera_view);
        previewCameraView.removeView(this.mCameraView);
        // With mCamera null, a later cancel makes onChangeState reopen the camera.
        this.mCamera = null;
        this.onChangeState();

    }

    /**
     * Disables the button until onChangeState runs after the picture arrives, so only one
     * takePicture is in flight. Without an open camera, a tap re-runs the state switch, which
     * opens one.
     */
    public void cameraCaptureClicked(View view) {
        if (this.mButtonTakePicture.isClickable()) {
            if (this.mCamera != null) {

                this.mButtonTakePicture.setClickable(false);
                this.mCamera.takePicture(null, null, this);
            }
            else {
                this.onChangeState();
            }
        }
    }

    /**
     * The camera was released after capture, so returning to preview mode reopens it through
     * initCamera.
     */
    public void pictureCancelClicked(View view) {
        this.mBitmap = null;
        this.onChangeState();
    }

    /**
     * Saves the overlay's cropped bitmap as a temp JPEG in FileUtils' temp directory and returns
     * its absolute path under the extra key with RESULT_OK. Any exception ends instead with
     * RESULT_CANCELED and an "error" extra.
     */
    public void pictureUseClicked(View view) {

        Bitmap bmpJustForTest = this.mCameraOverlayedContainer.getCroppedBitmap();

        try {
            OSLog.d(LOG_TAG, "we transform it to:" + bmpJustForTest.getWidth() + " x " + bmpJustForTest.getHeight());

            File result = File.createTempFile("cardTemp", ".jpg", FileUtils.getTempDirectory());

            CameraTakerActivity.outputBitmapTofileName(bmpJustForTest, result);

            Intent i = new Intent();
            i.putExtra("com.solsanor.onesafe.image-capture.card_Bitmap_File", result.getAbsolutePath());
            this.setResult(RESULT_OK, i);
            this.finish();
        }
        catch (Exception e) {
            Intent i = new Intent();
            i.putExtra("error", "io error while saving picture");
            this.setResult(RESULT_CANCELED, i);
            this.finish();
        }
    }

    public void cameraSwitchFlashClicked(View view) {

        this.switchFlashMode();
    }

    /**
     * Home cancels, and the OK item behaves like the use-picture button; every item reports as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.setResult(RESULT_CANCELED, new Intent());
            this.finish();
        }
        else if (id == R.id.menu_ok) {
            this.pictureUseClicked(null);
        }

        return true;
    }

    /**
     * Back always finishes with RESULT_CANCELED and an empty intent, without calling the
     * superclass.
     */
    @Override
    public void onBackPressed() {
        this.setResult(RESULT_CANCELED, new Intent());
        this.finish();
    }

    /**
     * The picture and camera toolbars always get opposite visibility; a toolbar missing from the
     * layout is skipped.
     */
    private void setToolbarForModeCamera(boolean modeCamera) {
        int pictureToolBarVisibility = View.GONE;
        int cameraToolBarVisibility = View.VISIBLE;
        if (!modeCamera) {
            pictureToolBarVisibility = View.VISIBLE;
            cameraToolBarVisibility = View.GONE;
        }
        View leftToolBar = this.findViewById(R.id.pictureToolBar);
        if (leftToolBar != null) {
            leftToolBar.setVisibility(pictureToolBarVisibility);
        }
        View rightToolBar = this.findViewById(R.id.cameraToolBar);
        if (rightToolBar != null) {
            rightToolBar.setVisibility(cameraToolBarVisibility);
        }
    }
}
