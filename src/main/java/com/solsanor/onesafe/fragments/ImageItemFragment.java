/*
 * Specializes the item screen for image items. Tapping the backdrop image opens a
 * MultiTouchFullScreenFragment on top of the fragment container and hides the action bar. An image
 * returned for request 4099 is decoded from a temporary file, shown at once and flagged for
 * saving. save() shows a waiting panel and reads the title on the UI thread. On a background
 * thread it then stores the file as an attachment, sets a resized thumbnail, runs the parent save
 * and caches the thumbnail. The title container and the icon overlay are shown or hidden by the
 * callback's current state and by the open and close animation hooks.
 */
package com.solsanor.onesafe.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.graphics.ImageUtils;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.ui.ClearableEditText;
import com.solsanor.onesafe.utils.Callback;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.FileInputStream;

/***
 * Specified Item fragment to manage Image items.
 */
public class ImageItemFragment extends ItemFragment {

    /**
     * View representing the image drawable of the document
     */
    protected ImageView imageView;

    /**
     * OnClick listener on the imageView so full screen is do-able
     */
    protected View.OnClickListener imageViewOnClickListener;

    /**
     * File path taken from the capture result in onActivityResult and read again by save() when
     * writing the attachment.
     */
    protected File tmpImageFile;

    private int imageOrientation;

    /**
     * Flag in animation transition between mode
     */
    private boolean mAnimationInProgress = false;

    /**
     * Reference to the fragment responsible for multi-touch zoom  on the image represented by this fragment
     */
    private MultiTouchFullScreenFragment fullscreenFragment = null;

    /**
     * Returns the fragment created by the latest tap on the image, or null before any tap.
     */
    public MultiTouchFullScreenFragment getFullscreenFragment() {
        return fullscreenFragment;
    }

    public void setFullscreenFragment(
        MultiTouchFullScreenFragment fullscreenFragment) {
        this.fullscreenFragment = fullscreenFragment;
    }

    //Convenient wrapper for temp image
    private boolean attachmentToBeSaved;
    /**
     * Bitmap decoded from tmpImageFile, shown in imageView before the item is saved.
     */
    protected Bitmap iconTempBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is built once per instance and reattached by configureForCurrentState after
        // every state change.
        imageViewOnClickListener = createImageViewOnClickListener();
    }

    @Override
    protected int getItemHeaderLayout() {
        return R.layout.item_header_image_layout;
    }

    @Override
    protected void beforeUIInit() {
        super.beforeUIInit();
        // rootView must already be set by the parent class. findViewById returns null if the
        // layout has no backdrop, which is why later uses check imageView for null.
        imageView = ((ImageView) rootView.findViewById(R.id.backdrop));
    }

    @Override
    protected void uiInit() throws CryptoException {
        super.uiInit();
        setTitleVisibility();
    }

    /**
     * Initialize mode view and set image touch event according-to state mode
     * @throws CryptoException
     */
    @Override
    public void configureForCurrentState(boolean afterAnimation) throws CryptoException {
        super.configureForCurrentState(afterAnimation);
        if (imageView != null) {
            imageView.setOnClickListener(imageViewOnClickListener);
        }
        setTitleVisibility();
    }

    /**
     * Show or hide title depending on view mode.
     */
    private void setTitleVisibility(){
        // State 4 hides the title container. Any other state shows it and moves focus to the title
        // edit field.
        if (callback.getCurrentState() == 4)
        {
            rootView.findViewById(R.id.titleContainer).setVisibility(View.GONE);
        }
        else
        {
            rootView.findViewById(R.id.titleContainer).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.titleedit).requestFocus();
        }
    }

    /**
     * Create a listener that shows the item image in a full screen fragment.
     *
     * @return OnClickListener used to open the full screen image.
     */
    protected View.OnClickListener createImageViewOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new full-screen fragment is created on every tap and replaces the stored
                    // reference.
                    fullscreenFragment = new MultiTouchFullScreenFragment();

                    // The host activity is cast to AppCompatActivity, and the action bar is hidden
                    // only if it exists.
                    if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                    }

                    // If reading the item's image throws CryptoException, the transaction is never
                    // committed and the error is only logged.
                    fullscreenFragment.setImageBitmapAndOrientation(item.getImage().getBitmap());
                    FragmentTransaction transaction = ImageItemFragment.this.getFragmentManager().beginTransaction();
                    // add rather than replace, so this fragment stays underneath the full-screen
                    // view.
                    transaction.add(R.id.fragmentContainer, fullscreenFragment);
                    transaction.commit();
                } catch (CryptoException ce) {
                    OSLog.e("ItemFragment", "error while getting item IconBitmap");
                }
            }
        };
    }

    @Override
    public void save() throws CryptoException
    {
        // The panel is made visible on the UI thread before the background work and hidden again
        // in onPostExecute.
        View waitingPanel = rootView.findViewById(R.id.waiting_panel);
        if (waitingPanel != null)
        {
            waitingPanel.setVisibility(View.VISIBLE);
        }
        ///pre-fetch title editText value for use in background
        final String itemName = ((ClearableEditText) rootView.findViewById(R.id.editTextTitle)).getEditText().getText().toString();
        // doInBackground runs off the UI thread; onPostExecute runs back on it once the work
        // finishes.
        new AsyncTask<Void, Void, Void>() {
            // Set on the background thread and read in onPostExecute to decide whether to warn the
            // user.
            private boolean saveFailed = false;

            @Override
            protected Void doInBackground(Void... params) {
                try
                {
                    // Name and status are set before the parent save so that it persists them.
                    item.setItemName(itemName);
                    item.setStatus(1);
                    Bitmap thumbNail = null;
                    // The attachment is written only when a capture result was accepted and its
                    // file is known.
                    if (attachmentToBeSaved && tmpImageFile != null) {
                        try
                        {
                            Attachment attachment = new Attachment();
                            attachment.setInputStream(new FileInputStream(tmpImageFile));
                            attachment.saveAsAttachment1(item, (byte) 4);

                            //Replaces the bitmap only if there is a valid one
                            thumbNail = BitmapFactory.decodeFile(tmpImageFile.getAbsolutePath());
                            // decodeFile returns null for an unreadable file. In that case the
                            // item's image stays unchanged and a null thumbnail is passed on.
                            if (thumbNail != null) {
                                thumbNail = ImageUtils.bitmapWithCardCache(thumbNail, 0, 0, 300);
                                item.setImage(thumbNail);
                            }
                        } catch (Exception e) {
                            OSLog.e("ItemFragment", "crypto exception while saving icon attachment", e);
                        }
                    }
                    // The qualified super call is needed because this code runs inside an
                    // anonymous class. The parent save runs here on the background thread.
                    ImageItemFragment.super.save();
                    ImageManager.getInstance().putThumbnail(item, thumbNail);
                }catch (CryptoException e){
                    OSLog.e("ItemFragment", "CryptException orrurred during save operation", e);
                    saveFailed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                View waitingPanel = rootView.findViewById(R.id.waiting_panel);
                if (waitingPanel != null) {
                    waitingPanel.setVisibility(View.GONE);
                }
                // getActivity() is null if the fragment has been detached before the task ends,
                // and then the toast is skipped.
                if (saveFailed && getActivity() != null) {
                    Toast.makeText(getActivity(), "The item could not be saved.", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }


    @Override
    public void onDestroy() {
        if (imageView != null) {
            // Detaches the listener and the bitmap from the view before the parent teardown.
            imageView.setOnClickListener(null);
            imageView.setImageBitmap(null);
        }
        super.onDestroy();
    }

    @Override
    protected void setFavoriteInEditMode(boolean viewModeFavoriteState) {
        //not displayed in ImageItem
    }

    @Override
    protected void animatePreOpening(boolean animate, Callback callback) {
        // The overlay stays hidden while the opening animation runs. The flag is cleared again in
        // animatePostOpening.
        rootView.findViewById(R.id.item_icon_overlay).setVisibility(View.GONE);
        mAnimationInProgress = true;
        super.animatePreOpening(animate,callback);
    }

    @Override
    protected void animatePostOpening(boolean animate, Callback callback) {
        mAnimationInProgress = false;
        // The overlay is shown again only in state 4. With animation it fades in from 0 to full
        // alpha over 100 ms.
        if (this.callback.getCurrentState() == 4) {
            if (animate) {
                rootView.findViewById(R.id.item_icon_overlay).setAlpha(0.0f);
                rootView.findViewById(R.id.item_icon_overlay).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.item_icon_overlay).animate().alpha(1.0f).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            } else {
                rootView.findViewById(R.id.item_icon_overlay).setVisibility(View.VISIBLE);
            }
        }
        super.animatePostOpening(animate,callback);
    }

    @Override
    protected void animatePreClosing(boolean animate, Callback callback) {
        // The animated path only fades the overlay to alpha 0 and leaves it VISIBLE. The other
        // path sets it to GONE.
        if (animate) {
            rootView.findViewById(R.id.item_icon_overlay).animate().alpha(0.0f).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            rootView.findViewById(R.id.item_icon_overlay).setVisibility(View.GONE);
        }
        super.animatePreClosing(animate,callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request 4099 are handled. Any result code other than RESULT_OK clears
        // the save flag.
        if (requestCode == 4099) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getExtras() != null) {
                    String path = (String) data.getExtras().get("com.solsanor.onesafe.image-capture.card_Bitmap_File");
                    // When the extra is missing, tmpImageFile keeps its earlier value, and that
                    // file is decoded again if it still exists.
                    if (path != null) {
                        tmpImageFile = new File(path);
                    }
                    if (tmpImageFile != null && tmpImageFile.exists()) {
                        try {
                            attachmentToBeSaved = true;
                            // decodeFile may return null, which clears the image view while
                            // attachmentToBeSaved stays true.
                            iconTempBitmap = BitmapFactory.decodeFile(tmpImageFile.getAbsolutePath());
                            imageView.setImageBitmap(iconTempBitmap);
                            imageView.invalidate();
                        } catch (Exception e) {
                            OSLog.e("ItemFragment", "Exception occurred while attaching image to item!", e);
                            attachmentToBeSaved = false;
                        }
                    }
                }
            } else {
                // The flag is cleared so save() skips the attachment, but tmpImageFile is kept.
                attachmentToBeSaved = false;
            }
        }
    }

}
