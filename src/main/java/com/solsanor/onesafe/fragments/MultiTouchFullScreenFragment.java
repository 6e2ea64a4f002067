/*
 * Shows one bitmap full screen and lets the user pan it with a drag and zoom it with a pinch. A
 * base matrix fits the bitmap inside the view, and it is rebuilt whenever the view is laid out.
 * Gestures add to mFocusX, mFocusY and mScaleFactor, and on each touch event those values are
 * composed onto the base matrix. When the last finger lifts, the image is animated either back to
 * the fitted state or just far enough to fill or centre the view. While that animation runs,
 * touches are ignored. Closing shows the action bar again and removes the fragment.
 */
package com.solsanor.onesafe.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;

public class MultiTouchFullScreenFragment extends Fragment {

    private ImageView imageView = null;
    private Matrix imageMatrix = null;
    private View rootView = null;
    private View closeButton = null;
    private View resizeButton = null;
    private ScaleGestureDetector mScaleDetector;
    private MoveGestureDetector mMoveDetector;
    private Bitmap imageBitmap = null;
    /**
     * Pinch zoom multiplied over the base fit matrix; 1 means the fitted size, and values below 1
     * are undone when the finger lifts.
     */
    private float mScaleFactor = 1.0f;
    private float mRotationDegrees = 0.f;
    /**
     * Pan offset in pixels, added from drag deltas and applied after scaling.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    /**
     * Cleared while an animation runs, so touches are consumed without changing pan or zoom.
     */
    private boolean handleTouch = true;

    // listener to set up the first state of image
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The view size is only known after layout, so the fit matrix is rebuilt here; the
            // earlier call from initUI may see a view that has not been measured yet.
            imageMatrix = getMatrixForPicture(imageBitmap, imageView);
            imageView.setImageBitmap(imageBitmap);
            imageView.setImageMatrix(imageMatrix);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.multitouch_view_fragment, container, false);
        initUI();
        return rootView;
    }

    private void initUI() {

        imageView = rootView.findViewById(R.id.picture);
        closeButton = rootView.findViewById(R.id.close_button);
        resizeButton = rootView.findViewById(R.id.resize_button);

        mScaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());
        mMoveDetector = new MoveGestureDetector(getActivity(), new MoveListener());
        // Shows a bitmap that was handed in before the view existed.
        setImageBitmapAndOrientation(imageBitmap);
        // add a listener to ensure to get the right size to center image inside
        imageView.addOnLayoutChangeListener(layoutListener);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (handleTouch) {
                    if (imageBitmap != null) {

                        // Only the last pointer going up reports ACTION_UP, so the snap-back runs
                        // once per gesture.
                        if(motionEvent.getAction() == MotionEvent.ACTION_UP){

                            OSLog.e("Touch Event", "Action Up");
                            // Zoomed out below the fitted size: animate back to zero offset at
                            // scale 1.
                            if(mScaleFactor < 1f){
                                resizeImageViewMatrixAnimated(0,0,1f);
                            } else {


                                // Maps the bitmap bounds through the current composed matrix to
                                // get the image's on-screen rectangle.
                                RectF rectf = new RectF(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
                                Matrix modifiedImageMatrixImage = getMatrixFromMatrixAndTouchEvent(imageMatrix, imageView.getWidth(), imageView.getHeight());
                                modifiedImageMatrixImage.mapRect(rectf);

                                int xMove = 0;
                                int yMove = 0;


                                // An image narrower than the view is centred: with width 1000,
                                // left 100 and right 700, xMove = (1000-100-700)/2 = 100, which
                                // gives 200..800. Otherwise a gap on the left pulls the left edge
                                // to 0, and a gap on the right pulls the right edge to the view
                                // width.
                                if(rectf.right - rectf.left < imageView.getWidth()){
                                    xMove = (int) ((imageView.getWidth() - rectf.left - rectf.right)/2.0f);
                                } else if(rectf.left > 0){
                                    xMove = -(int) rectf.left;
                                } else if(rectf.right < imageView.getWidth()){
                                    xMove = (int)(imageView.getWidth() - rectf.right);
                                }

                                // Same rule on the vertical axis: centre the image if it is
                                // shorter than the view, else close any gap at the top or bottom.
                                if(rectf.bottom - rectf.top < imageView.getHeight()){
                                    yMove = (int) ((imageView.getHeight() - rectf.top - rectf.bottom)/2.0f);
                                } else {
                                    if(rectf.top > 0){
                                        yMove = -(int) rectf.top;
                                    } else {
                                        // image larger than view ?
                                        if(rectf.bottom < imageView.getHeight()){
                                            yMove = -(int)(rectf.bottom - imageView.getHeight());
                                        }
                                    }
                                }
                                // The correction is added to the current pan and the zoom is kept,
                                // so only the position animates.
                                resizeImageViewMatrixAnimated(mFocusX + xMove, mFocusY + yMove, mScaleFactor);

                            }
                        }
                        // The detectors update the gesture fields through the listeners below.
                        // Exceptions are logged and swallowed so that the matrix update still
                        // runs.
                        try {
                            mScaleDetector.onTouchEvent(motionEvent);
                            mMoveDetector.onTouchEvent(motionEvent);
                        } catch (Exception e){
                            OSLog.e("MULTI TOUCH CARD", "exception occured while onTouch Event" + e.getMessage());
                        }
                        // Applied on every event, including the one that just started an
                        // animation; the animation's frames then take over.
                        imageView.setImageMatrix(getMatrixFromMatrixAndTouchEvent(imageMatrix, imageView.getWidth(), imageView.getHeight()));
                    }
                }
                // consume all touch event
                return true;
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // show action bar
                if(getActivity() != null){
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    if(activity.getSupportActionBar() != null){
                        activity.getSupportActionBar().show();
                    }
                }

                // Removes this fragment, the same as clodefrag.
                FragmentManager fm = getFragmentManager();
                if(fm != null){
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.remove(MultiTouchFullScreenFragment.this);
                    fragmentTransaction.commit();
                }
            }
        });

        resizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to the fitted layout: no pan offset and scale 1.
                resizeImageViewMatrixAnimated(0,0,1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageView.removeOnLayoutChangeListener(layoutListener);
    }

    /**
     * Copies the base matrix, then rotates and scales it about the centre of rootView and
     * translates it by the pan offset. The base matrix itself is never modified.
     */
    private Matrix getMatrixFromMatrixAndTouchEvent(Matrix inputMatrix, int width, int height) {

        Matrix modifiedImageMatrixImage = new Matrix(inputMatrix);
        int widthView = rootView.getWidth();
        int heightView = rootView.getHeight();
        modifiedImageMatrixImage.postRotate(mRotationDegrees, widthView / 2, heightView / 2);
        modifiedImageMatrixImage.postScale(mScaleFactor, mScaleFactor, widthView / 2, heightView / 2);
        modifiedImageMatrixImage.postTranslate(mFocusX, mFocusY);
        return modifiedImageMatrixImage;
    }

    /**
     * Returns the identity matrix when either argument is null.
     */
    private Matrix getMatrixForPicture(Bitmap inputBitmap, ImageView imageView) {
        if(inputBitmap != null && imageView != null){

            int pictureWidth;
            int pictureHeight;
            Matrix imageMatrixImage = null;
            int viewWidth;
            int viewHeight;

            viewWidth = imageView.getWidth();
            viewHeight = imageView.getHeight();
            imageMatrixImage = new Matrix();
            pictureWidth = inputBitmap.getWidth();
            pictureHeight = inputBitmap.getHeight();

            // transform the image so that his center  is set a  the center of the iamgeview
            imageMatrixImage.setTranslate((viewWidth - inputBitmap.getWidth()) / 2, (viewHeight - inputBitmap.getHeight()) / 2);

            // set the rotation center
            imageMatrixImage.postRotate(0, viewWidth / 2, viewHeight / 2);

            float scale;

            // find the best scale aspect
            float imageRatio = (float) pictureWidth / pictureHeight;
            float iViewRatio = (float) viewWidth / viewHeight;

            // Fit-centre: scale by whichever side limits. For example, a 2000x1000 bitmap (ratio
            // 2) in a 1000x1500 view (ratio 0.67) is width-limited, so scale = 1000/2000 = 0.5 and
            // it shows as 1000x500, centred.
            if (imageRatio > iViewRatio) {
                scale = (float) viewWidth / (float) pictureWidth;
            } else {
                scale = (float) viewHeight / (float) pictureHeight;
            }


            // Set up the Matrix to display the scaled image.
            // Set the scale and rotation center.
            imageMatrixImage.postScale(scale, scale, viewWidth / 2, viewHeight / 2);

            return imageMatrixImage;
        } else {
            return new Matrix();
        }
    }

    protected Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * Replaces the bitmap and rebuilds the fit matrix, but leaves the current pan and zoom values
     * untouched. With no view yet, only the fields are set.
     */
    protected void setImageBitmapAndOrientation(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;

        imageMatrix= getMatrixForPicture(imageBitmap, imageView);

        // set the image in the imageview
        if (imageView != null) {
            imageView.setImageBitmap(imageBitmap);
            imageView.setImageMatrix(imageMatrix);
        }
    }

    /**
     * Animates by reposting a frame runnable on the view's queue. Each frame computes progress =
     * elapsed / 200 ms, clamps it to 1, applies deceleration, and then draws the interpolated
     * matrix.
     */
    private void resizeImageViewMatrixAnimated(final float targetX, final float targetY, final float targetScale){
        final DecelerateInterpolator interpolator = new DecelerateInterpolator();

        final long startTime = System.currentTimeMillis();
        final float animationDuration = 200.0f;
        // Touch stays off until the final frame turns it back on.
        handleTouch = false;

        imageView.post(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                float progress = (currentTime - startTime) / animationDuration;
                if(progress > 1.0f){
                    progress = 1.0f;
                }

                float progressReal = interpolator.getInterpolation(progress);

                // The state fields are only written on the final frame, so every frame
                // interpolates from the same start values. For example, scale 2 toward 1 at
                // progress 0.5: decelerate gives 1-(0.5)^2 = 0.75, so newScale = 2 + (1-2)*0.75 =
                // 1.25.
                float newScale = MultiTouchFullScreenFragment.this.mScaleFactor + (targetScale - MultiTouchFullScreenFragment.this.mScaleFactor) * progressReal;
                float newXMove = MultiTouchFullScreenFragment.this.mFocusX + (targetX - MultiTouchFullScreenFragment.this.mFocusX) * progressReal;
                float newYMove = MultiTouchFullScreenFragment.this.mFocusY + ( targetY - MultiTouchFullScreenFragment.this.mFocusY) * progressReal;

                int widthView = rootView.getWidth();
                int heightView = rootView.getHeight();
                Matrix newMatrix = new Matrix(MultiTouchFullScreenFragment.this.imageMatrix);
                newMatrix.postScale(newScale, newScale, widthView / 2, heightView / 2);
                newMatrix.postTranslate(newXMove, newYMove);

                imageView.setImageMatrix(newMatrix);
                // Repost until the full duration has elapsed. At the end, store the targets as the
                // new state so later gestures continue from them.
                if(progress < 1.0f){
                    imageView.post(this);
                } else {
                    MultiTouchFullScreenFragment.this.mFocusX = targetX;
                    MultiTouchFullScreenFragment.this.mFocusY = targetY;
                    MultiTouchFullScreenFragment.this.mScaleFactor = targetScale;
                    handleTouch = true;
                }
            }
        });
    }

    /**
     * Adds each frame's focus movement to the pan offset.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }

    /**
     * Multiplies the zoom by each step's factor. The value has no bounds here; zoom below 1 is
     * only undone on finger lift.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            return true;
        }
    }
    /**
     * Shows the action bar again if the activity has one, then removes this fragment.
     */
    public void clodefrag() {

        // show action bar
        if(getActivity() != null){
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if(activity.getSupportActionBar() != null){
                activity.getSupportActionBar().show();
            }
        }

        FragmentManager fm = getFragmentManager();
        if(fm != null){
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(MultiTouchFullScreenFragment.this);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the fragment. The method returns true for every item, so all menu selections
        // are treated as handled here.
        if(item.getItemId() == android.R.id.home){
            clodefrag();
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the soft keyboard once the view exists.
        AppUtils.hideInputMethod(view);
    }
}
