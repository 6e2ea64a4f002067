/*
 * Shows a stored video item as a thumbnail header and opens it in a full-screen player when
 * tapped. updateImageViewImage either reuses the cached thumbnail and plaintext copy, or runs a
 * background task that empties the decrypted-docs directory, writes the item's attachment to a
 * file there and makes a thumbnail from that file. The UI thread then shows the bitmap, centres it
 * with updateImageMatrix and enables the tap listener. A tap adds a VideoReaderFragment over the
 * fragment container and hides the title and action bar; viewVisible shows the title again. The
 * decrypted directory is emptied again when the view is destroyed.
 */
package com.solsanor.onesafe.fragments;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.ExternalStorage;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.ui.ClearableEditText;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class VideoItemFragment extends ItemFragment {

    /**
     * A new player fragment is created on each tap, so this is null until the first tap.
     */
    private VideoReaderFragment fullscreenFragment = null;

    protected ImageView imageView;
    protected View.OnClickListener imageViewOnClickListener;
    /**
     * Plaintext copy of the video in the decrypted-docs directory, read by both the player and
     * save. It is null until a background load succeeds, and null again after one fails.
     */
    protected File tmpVideoFile;
    private File fileForDecryptedAttachment;

    /**
     * Thumbnail from the last successful load; notifyDatasetChanged clears it to force a fresh
     * decrypt.
     */
    protected Bitmap iconTempBitmap;
    private boolean attachmentToBeSaved;
    /**
     * Rotation in degrees used by updateImageMatrix; only 90 and 270 swap the fitted dimensions.
     */
    private int imageOrientation;

    public VideoReaderFragment getFullscreenFragment() {
        return fullscreenFragment;
    }

    public void setFullscreenFragment(VideoReaderFragment fullscreenFragment) {
        this.fullscreenFragment = fullscreenFragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once here, so both branches of updateImageViewImage attach the same listener
        // instance.
        imageViewOnClickListener = createImageViewOnClickListener();
    }

    @Override
    protected int getItemHeaderLayout() {
        return R.layout.item_header_image_layout;
    }

    @Override
    protected void beforeUIInit() {
        super.beforeUIInit();
        // Must run before uiInit, which reads imageView through updateImageViewImage.
        imageView = (ImageView) rootView.findViewById(R.id.item_image);
    }

    @Override
    protected void uiInit() throws CryptoException {
        super.uiInit();
        updateImageViewImage();
    }

    protected void setImageViewOnLayoutChangeListener() {
        // The view's size is only known after layout, so the matrix is computed again whenever its
        // bounds change; before a thumbnail exists there is nothing to fit.
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (iconTempBitmap != null) {
                    updateImageMatrix();
                }
            }
        });
    }

	/*
	 * @return The dominant color used in bitmap
	 */
    public static int getDominantColor(Bitmap bitmap) {

        // Filtered scaling down to 1x1 blends the image into a single pixel, and that pixel's ARGB
        // value is returned.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);

        final int color = newBitmap.getPixel(0, 0);

        return color;
    }

    @Override
    public void configureForCurrentState() throws CryptoException {
        super.configureForCurrentState();
        setImageViewOnLayoutChangeListener();
    }

    protected View.OnClickListener createImageViewOnClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((LinearLayout) rootView.findViewById(R.id.titleContainer)).setVisibility(View.GONE);
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                fullscreenFragment = new VideoReaderFragment();
                // The activity may be detached or may have no support action bar, so both are
                // checked before hiding it.
                if (((AppCompatActivity) VideoItemFragment.this.getActivity()) != null && ((AppCompatActivity) VideoItemFragment.this.getActivity()).getSupportActionBar() != null)
                {
                    ((AppCompatActivity) VideoItemFragment.this.getActivity()).getSupportActionBar().hide();
                }
                // The listener is only attached while tmpVideoFile is non-null, so the player
                // normally gets an existing plaintext file.
                fullscreenFragment.setVideoFile(tmpVideoFile);
                fullscreenFragment.setContext(context);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The player is added, not swapped in, so the item view stays underneath it in the
                // same container.
                fragmentTransaction.add(R.id.fragmentContainer, fullscreenFragment);
                fragmentTransaction.commit();
            }
        };
    }

    @Override
    public void cancel() {
        super.cancel();
        // With the thumbnail and file still cached, this takes the immediate branch and just
        // applies the image, tag and listener again.
        updateImageViewImage();
    }

    @Override
    protected void setFavoriteInEditMode(boolean isEditMode) {

        if (getValue(item.getFavorite(), false) && callback.getCurrentState() == 4)
        {
            rootView.findViewById(R.id.favorite_icon).setVisibility(View.VISIBLE);
        }
        else
        {
            rootView.findViewById(R.id.favorite_icon).setVisibility(View.GONE);
        }
    }

    public void updateImageViewImage() {
        updateProgressBar(true);

        // Fast path: the thumbnail and the plaintext file both exist, so nothing is decrypted
        // again.
        if (iconTempBitmap != null && tmpVideoFile != null) {
            updateProgressBar(false);
            imageView.setImageBitmap(iconTempBitmap);
            updateImageMatrix();
            imageView.setTag(item.getBackgroundImage());
            imageView.setOnClickListener(imageViewOnClickListener);
        } else {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Empties the whole decrypted-docs directory first, so copies left by
                        // earlier items are removed before this one is written.
                        delfolder();
                        // tmpVideoFile and iconTempBitmap are assigned on the background thread
                        // and read in onPostExecute on the UI thread. Any exception removes the
                        // partial copy and clears tmpVideoFile; iconTempBitmap stays as it was.
                        tmpVideoFile = getFileForDecrypedAttachment();
                        FileOutputStream fos = new FileOutputStream(tmpVideoFile);

                        Attachment attachment = item.loadAttachment1();
                        attachment.setMode((byte) 8);
                        attachment.setOutputStream(fos);
                        attachment.marshal();

                        // The thumbnail is read back from the file just written; it is null if no
                        // frame can be extracted, and onPostExecute allows for that.
                        iconTempBitmap = ThumbnailUtils.createVideoThumbnail(tmpVideoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);


                    } catch (Exception e) {
                        e.printStackTrace();
                        if (tmpVideoFile != null) {
                            tmpVideoFile.delete();
                            tmpVideoFile = null;
                        }
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Void result) {
                    try {
                        updateProgressBar(false);
                        // A null bitmap clears the image and skips the matrix, because the matrix
                        // needs the bitmap's dimensions.
                        imageView.setImageBitmap(iconTempBitmap);
                        if (iconTempBitmap != null) {
                            updateImageMatrix();
                        }
                        imageView.setTag(item.getBackgroundImage());
                        // Tapping stays disabled when the decrypt failed and tmpVideoFile was
                        // cleared.
                        if (tmpVideoFile != null) {
                            imageView.setOnClickListener(imageViewOnClickListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            task.execute();
        }
    }

    private File getFileForDecrypedAttachment() throws CryptoException
    {
        if (fileForDecryptedAttachment == null)
        {
            String fileName = item.getFileName();
            // Only the last part of the item's file name is kept, so videos/clip.mp4 becomes
            // clip.mp4 inside the decrypted-docs directory.
            fileForDecryptedAttachment = new File(ExternalStorage.getDecryptedDocsDir(), new File(fileName).getName());
        }
        return fileForDecryptedAttachment;
    }

    private void updateProgressBar(boolean enabled) {
        // The progress bar is optional in the layout and is checked for null. The overlay below is
        // not checked, so the layout must contain it.
        View view = rootView.findViewById(R.id.progressBar);
        if (view != null)
        {
            view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        view = rootView.findViewById(R.id.item_image_overlay);
        view.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Centres the bitmap, rotates it about the view's centre, then scales it about that centre so
     * it fills the view on both axes and the excess is cropped. For a 320x240 bitmap in a 640x360
     * view at orientation 0: translate by (160, 60), scale = max(2.0, 1.5) = 2.0, giving 640x480
     * with 60 px cut off at the top and at the bottom.
     */
    private void updateImageMatrix() {
		int bWidth = iconTempBitmap.getWidth();
        int bHeight = iconTempBitmap.getHeight();
        
        int iWidth = imageView.getWidth();
        int iHeight = imageView.getHeight();
        
        Matrix m = new Matrix();
        m.setTranslate((iWidth - bWidth) / 2.0f, (iHeight - bHeight) / 2.0f);
        m.postRotate(imageOrientation, iWidth / 2.0f, iHeight / 2.0f);
        
        // A quarter turn puts the bitmap's width along the view's height, so the fit uses swapped
        // sides. At 90 degrees the same bitmap gives max(640/240, 360/320) ≈ 2.67.
        if (imageOrientation == 90 || imageOrientation == 270)
        {
        	// Swap bWidth & bHeight
        	int temp = bWidth;
        	bWidth = bHeight;
        	bHeight = temp;
        }
        
        final float scale = Math.max(iWidth / (float)bWidth, iHeight / (float)bHeight);
        m.postScale(scale, scale, iWidth / 2.0f, iHeight / 2.0f);
        
        imageView.setImageMatrix(m);
    }

    @Override
    public void save() throws CryptoException {
        // The title field's text becomes the item name before anything is stored.
        item.setItemName(((ClearableEditText) rootView.findViewById(R.id.editTextTitle)).getEditText().getText().toString());
        item.setStatus(1);

        // The plaintext copy is encrypted back into the item's attachment only when this flag is
        // set and a copy exists. A failure here is logged, and the rest of the save still runs.
        if (attachmentToBeSaved) {
            try {
                if (tmpVideoFile != null) {
                    Attachment a = new Attachment();
                    a.setInputStream(new FileInputStream(tmpVideoFile));
                    a.saveAsAttachment1(item, (byte) 4);
                }
            } catch (Exception e) {
                OSLog.e(LOG_TAG, "crypto exception while saving icon attachment", e);
            }
        }
        super.save();
    }

    @Override
    public void onDestroy() {
        if (imageView != null) {
            // Drops the listener and the bitmap so the view no longer holds this fragment's
            // thumbnail.
            imageView.setOnClickListener(null);
            imageView.setImageBitmap(null);
        }
        super.onDestroy();
    }

    @Override
    public void notifyDatasetChanged() {
        // With the cached thumbnail cleared, updateImageViewImage takes the background branch and
        // decrypts again.
        iconTempBitmap = null;
        updateImageViewImage();
        super.notifyDatasetChanged();
    }

    public void viewVisible() {
        ((LinearLayout) rootView.findViewById(R.id.titleContainer)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Removes plaintext copies when the view goes away.
        delfolder();
        super.onDestroyView();
    }

    /**
     * Deletes each entry directly inside the decrypted-docs directory; File.delete fails on a
     * subdirectory that is not empty. Nothing happens if the path is not a directory.
     */
    public void delfolder(){
        File dir = ExternalStorage.getDecryptedDocsDir();

        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                File imgFile= new File(dir, children[i]);
                imgFile.delete();
            }
        }
    }
}
