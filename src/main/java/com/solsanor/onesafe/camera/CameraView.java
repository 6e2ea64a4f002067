/*
 * Shows a live camera preview on a SurfaceView and configures a Camera that the caller has already
 * opened. The constructor registers the view as its own SurfaceHolder callback, so the preview is
 * driven by the surface lifecycle. surfaceCreated attaches the surface and starts the preview.
 * surfaceChanged stops the preview, sets display orientation, JPEG rotation, picture and preview
 * sizes, and scene, flash and focus modes, then restarts it. surfaceDestroyed stops and releases
 * the camera. These callbacks share the camera field; once resetCamera clears it, surfaceChanged
 * returns early and surfaceDestroyed no longer releases it.
 */
package com.solsanor.onesafe.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Camera view
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private String TAG = CameraView.class.getSimpleName();

    private Context mContext;

    private SurfaceHolder mHolder;

    private Camera mCamera;

    private int mCameraId;

    /**
     * The camera arrives already opened, and cameraId must be the id it was opened with, because
     * surfaceChanged looks up that id's CameraInfo to compute orientation. From here on this view
     * releases the camera in surfaceDestroyed unless resetCamera is called first.
     */
    public CameraView(Context context, Camera camera, int cameraId) {
        super(context);
        mContext = context;
        mCamera = camera;
        mCameraId = cameraId;

        // Install a SurfaceHolder.Callback so we get notified when
        // the underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any exception here is only logged under the tag "ERROR", and the preview stays off.
            // The surfaceChanged callback that follows sets the display again and restarts the
            // preview.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d("ERROR", "Camera error on surfaceCreated " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // This returns early when there is no surface yet, or when the camera was cleared by
        // resetCamera or released in surfaceDestroyed.
        if (mHolder.getSurface() == null || mCamera == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // The preview must be stopped before the preview size and parameters change. A failure
            // here is ignored so that configuration still goes ahead.
            mCamera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        try {
            Camera.Parameters cameraParameters = mCamera.getParameters();

            // Adjust preview and display orientation
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, camInfo);
            // The cast requires the context to be an AppCompatActivity. With any other context,
            // the ClassCastException lands in the outer catch, and the preview stays stopped.
            final int rotation = ((AppCompatActivity) mContext).getWindowManager()
                    .getDefaultDisplay()
                    .getRotation();

            // ROTATION_0 matches no case and keeps 0, so degrees is always 0, 90, 180 or 270.
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int displayOrientation;
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // A front camera is mirrored, so its angle is summed and then negated. For
                // example, sensor orientation 270 with display rotation 90 gives (270+90)%360 = 0,
                // then (360-0)%360 = 0.
                displayOrientation = (camInfo.orientation + degrees) % 360;
                displayOrientation = (360 - displayOrientation) % 360;
                // The rotation of the saved picture is fixed per facing, 270 for the front camera
                // and 90 for the back one, whatever the display rotation.
                cameraParameters.setRotation(270);
            } else {
                // For a back camera the display rotation is subtracted, and adding 360 keeps the
                // value non-negative. For example, orientation 90 with rotation 270 gives
                // (90-270+360)%360 = 180.
                displayOrientation = (camInfo.orientation - degrees + 360) % 360;
                cameraParameters.setRotation(90);
            }
            mCamera.setDisplayOrientation(displayOrientation);

            // Adjust picture and preview resolution (height and width swapped for the rotated camera)
            Camera.Size bestSize = getBestPreviewSize(cameraParameters, h, w);
            // Height and width are swapped so the wanted ratio matches the landscape sensor sizes.
            // A 1080x1920 portrait surface asks for 1920/1080 ≈ 1.78. If the size list is empty,
            // null comes back, and the width read below throws into the catch.
            Camera.Size bestPictureSize = getBestPictureSize(cameraParameters, h, w);
            Log.i(TAG,
                    "Chosen picture resolution: " + bestPictureSize.width + " " + bestPictureSize.height);
            cameraParameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
            Log.i(TAG, "Chosen preview resolution: " + bestSize.width + " " + bestSize.height);
            cameraParameters.setPreviewSize(bestSize.width, bestSize.height);

            // Adjust scene mode
            if (cameraParameters.getSupportedSceneModes() != null && cameraParameters.getSupportedSceneModes()
                    .contains(Camera.Parameters.SCENE_MODE_HDR)) {
                // HDR is preferred. When HDR is chosen the flash mode is left alone; otherwise
                // auto scene and auto flash are set, each one only if supported.
                cameraParameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
            } else {
                if (cameraParameters.getSupportedSceneModes() != null && cameraParameters.getSupportedSceneModes()
                        .contains(Camera.Parameters.SCENE_MODE_AUTO)) {
                    cameraParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);

                }
                if (cameraParameters.getSupportedFlashModes() != null && cameraParameters.getSupportedFlashModes()
                        .contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
            }

            // Adjust focus
            if (cameraParameters.getSupportedFocusModes() != null && cameraParameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                // Continuous-picture focus is preferred, with auto focus as the fallback. If
                // neither is supported, the device default focus mode stays.
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (cameraParameters.getSupportedFocusModes() != null && cameraParameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // apply configuration
            mCamera.setParameters(cameraParameters);

            // start preview with new settings
            mCamera.setPreviewDisplay(mHolder);
            // The preview restarts only after setParameters has succeeded. If setParameters
            // throws, the catch leaves the preview stopped.
            mCamera.startPreview();

        } catch (Exception e) {
            Log.d("ERROR", "Camera error on surfaceChanged " + e.getMessage());
        }
    }

    /**
     * The first size seeds the best choice. A later size wins when |ratio difference| / area is
     * smaller, or when its |ratio difference| ties and its area is larger. For example, with
     * wanted ratio 1.78, 1920x1080 scores ≈ 0 and beats 4000x3000, which scores 0.55/12e6. Among
     * exact-ratio sizes the largest area wins.
     */
    private Camera.Size getBestPictureSize(Camera.Parameters cameraParameters, int w,
            int h) {
        Camera.Size bestSize = null;
        float wantedRatio = (float) w / h;
        float bestRatioDiff = 0;
        float bestArea = 0;
        for (Camera.Size size : cameraParameters.getSupportedPictureSizes()) {
            Log.i(TAG, "Available picture resolution: " + size.width + " " + size.height);
            if (bestSize == null) {
                bestSize = size;
                bestRatioDiff = size.width / (float) size.height - wantedRatio;
                bestArea = size.width * size.height;
                continue;
            }
            float ratioDiff = size.width / (float) size.height - wantedRatio;
            float area = size.width * size.height;
            if (Math.abs(ratioDiff) / area < Math.abs(bestRatioDiff) / bestArea || (Math.abs(ratioDiff) == Math.abs(
                    bestRatioDiff) && area > bestArea)) {
                bestSize = size;
                bestRatioDiff = ratioDiff;
                bestArea = area;
            }
        }
        return bestSize;
    }

    /**
     * Applies the same scoring as getBestPictureSize, but to the supported preview sizes. It
     * returns null when there are none.
     */
    public Camera.Size getBestPreviewSize(Camera.Parameters cameraParameters, int w, int h) {
        Camera.Size bestSize = null;
        float wantedRatio = (float) w / h;
        float bestRatioDiff = 0;
        float bestArea = 0;
        for (Camera.Size size : cameraParameters.getSupportedPreviewSizes()) {
            Log.i(TAG, "Available preview resolution: " + size.width + " " + size.height);
            if (bestSize == null) {
                bestSize = size;
                bestRatioDiff = size.width / (float) size.height - wantedRatio;
                bestArea = size.width * size.height;
                continue;
            }
            float ratioDiff = size.width / (float) size.height - wantedRatio;
            float area = size.width * size.height;
            if (Math.abs(ratioDiff) / area < Math.abs(bestRatioDiff) / bestArea || (Math.abs(ratioDiff) == Math.abs(
                    bestRatioDiff) && area > bestArea)) {
                bestSize = size;
                bestRatioDiff = ratioDiff;
                bestArea = area;
            }
        }
        return bestSize;
    }

    /**
     * Drops the reference without stopping or releasing the camera, so whoever holds the camera
     * must release it. Later surfaceChanged and surfaceDestroyed calls then do nothing to it.
     */
    public void resetCamera() {
        mCamera = null;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nulling after release keeps a second destroy from releasing the same camera twice.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
