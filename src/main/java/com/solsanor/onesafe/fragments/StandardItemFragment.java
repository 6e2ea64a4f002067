/*
 * Runs the edit screen for a standard item, whose header shows an icon that the user can replace.
 * A pending icon bitmap is kept apart from the item's stored image. uiInit loads it from the item,
 * onActivityResult replaces it with a picked image, cancel reloads it, and save writes it back
 * only when the item's isSaveImage flag is set. Tapping the icon or the change button starts an
 * image search through ChooseImageOnClickListener. When the callback reports state 4, tapping the
 * icon instead opens the decrypted image in a dialog. beforeUIInit must run first, because it
 * builds the view and listener fields the later steps use.
 */
package com.solsanor.onesafe.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.ui.ClearableEditText;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.lang.ref.WeakReference;

public class StandardItemFragment extends ItemFragment {

    private ImageView imageView;
    /**
     * Icon shown in the header but not yet written to the item; null hides the icon container in
     * updateIconButton and makes save fall back to the default icon or to no image.
     */
    private Bitmap iconTempBitmap = null;

    private View.OnClickListener imageViewListener;

    @Override
    protected int getItemHeaderLayout() {
        return R.layout.item_header_standard_layout;
    }


    @Override
    protected void setFavoriteInEditMode(boolean isFavorite) {
    }


    @Override
    protected void beforeUIInit() {
        super.beforeUIInit();

        imageView = (ImageView) rootView.findViewById(R.id.item_icon);
        // the listener which changes the icon only holds a weak reference to the fragment
        imageViewListener = new ChooseImageOnClickListener(new WeakReference<>((Fragment) this));
        // The same listener instance is reused in configureForCurrentState for taps on the icon
        // itself, so both views start the same search.
        rootView.findViewById(R.id.change_icon).setOnClickListener(imageViewListener);
    }

    @Override
    protected void uiInit() throws CryptoException {
        super.uiInit();
        // Seeding the pending bitmap from the stored image means a save without changes writes the
        // same icon back rather than dropping it.
        iconTempBitmap = item.getImage().getBitmap();
        imageView.setImageBitmap(iconTempBitmap);
        updateIconButton();
    }

    // save item current content
    @Override
    public void save() throws CryptoException {
        item.setItemName(((ClearableEditText) rootView.findViewById(R.id.editTextTitle)).getEditText().getText().toString());
        item.setStatus(1);
        // Fallback order when saving the icon: pending bitmap, then the asset
        // "Image/DefaultIcons/<defaultIcon>", then a null image.
        if (item.isSaveImage()) {
            try {
                if (iconTempBitmap != null) {
                    item.setImage(iconTempBitmap);
                } else if (item.getDefaultIcon() != null) {
                    item.setImage(ImageManager.getInstance().getFromAssets("Image/DefaultIcons/" + item.getDefaultIcon()));
                } else {
                    item.setImage((Bitmap) null);
                }
            } catch (CryptoException e) {
                OSLog.e("ItemFragment", "crypto exception while saving icon Bitmap");
            }
        }

        super.save();
    }

    @Override
    public void configureForCurrentState(boolean firstLaunch) throws CryptoException {
        // Any state other than 4 keeps the search listener built in beforeUIInit; if that method
        // has not run yet, the field is null and the icon gets no listener.
        if (callback.getCurrentState() != 4) {
            imageView.setOnClickListener(imageViewListener);
        } else {
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The dialog opens only when the item has an image; nothing happens on tap
                        // otherwise.
                        if (item.getImage() != null) {
                            ShowBitmapDialogFragment imageFragment = new ShowBitmapDialogFragment();
                            imageFragment.setBitmapImage(item.getImage().getBitmap());
                            imageFragment.show(getFragmentManager(), "modal");
                        }
                    } catch (CryptoException e) {
                        OSLog.e("ItemFragment", "error while tryong to decrypt image Bitmap");
                    }
                }
            });
        }
        super.configureForCurrentState(firstLaunch);
    }


    @Override
    public void onDestroy() {
        // imageView is only assigned in beforeUIInit, so it is null if the view was never set up.
        if (imageView != null) {
            // Clearing the listener and bitmap drops the view's references to the listener, which
            // for state 4 is an anonymous class holding this fragment.
            imageView.setOnClickListener(null);
            imageView.setImageBitmap(null);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1200 is handled; the bitmap comes from the "google_Bitmap" extra, and
        // setting saveImage ensures the next save stores it, while a cancelled result leaves the
        // pending icon unchanged.
        if (requestCode == 1200) {
            if (resultCode == Activity.RESULT_OK) {
                iconTempBitmap = (Bitmap) data.getExtras().get("google_Bitmap");
                imageView.setImageBitmap(iconTempBitmap);
                imageView.invalidate();
                updateIconButton();
                item.setSaveImage(true);
            } else {
                OSLog.d("ItemFragment", "Operation Canceled");
            }
        }
    }

    @Override
    public void cancel() {
        try {
            // Discards a picked but unsaved icon by reloading the stored image; on a crypto error
            // the stack trace is printed and super.cancel still runs.
            iconTempBitmap = item.getImage().getBitmap();
            imageView.setImageBitmap(iconTempBitmap);
            updateIconButton();
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        super.cancel();
    }

    @Override
    protected void notifyDatasetChanged() {
        // Clearing the pending bitmap means a save before the next uiInit writes the default icon
        // or a null image instead.
        iconTempBitmap = null;
        super.notifyDatasetChanged();
    }

    /*
     * Private part
     */

    private void updateIconButton() {
        // add or edit image
        if (iconTempBitmap != null) {
            ((TextView) rootView.findViewById(R.id.change_icon_label)).setText(getString(R.string.edit_icon));
            // With a pending bitmap the label switches to the edit text and the icon container
            // shows; otherwise the container is hidden.
            rootView.findViewById(R.id.item_standard_icon_container).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.item_standard_icon_container).setVisibility(View.GONE);
        }
    }

    /*
     * Private class & Methods
     *
     */
    private static class ChooseImageOnClickListener implements View.OnClickListener, DialogInterface.OnDismissListener {

        /**
         * Weak, so the listener does not keep the fragment alive; once it is collected, clicks are
         * ignored.
         */
        private WeakReference<Fragment> fragment;

        public ChooseImageOnClickListener(WeakReference<Fragment> fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            String defaultSearchString = "";
            // The title field is found through the clicked view's root view, so it may be absent,
            // leaving an empty query.
            ClearableEditText itemContent = view.getRootView().findViewById(R.id.editTextTitle);
            if (itemContent != null) {
                defaultSearchString = itemContent.getText().toString();
            }
            // A non-empty title gets " icon" appended, e.g. "Bank" becomes "Bank icon"; an empty
            // title stays empty.
            if (!defaultSearchString.isEmpty()) {
                defaultSearchString += " icon";
            }

            Fragment fragment = this.fragment.get();
            if (fragment != null) {
                UIUtils.launchSearchGoogleImagesActivity(defaultSearchString,fragment);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

        }


    }

}
