/*
 * Dialog of one image search result (tag "modal"): loads the full image of the chosen thumbnail,
 * shows it with the address of the site it comes from, and once it is loaded lets the user take
 * it as the icon through IconChangeInterfaceActivity.onGoogleThumbnailSelected.
 */
package com.solsanor.onesafe.googleimagesearch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.IconChangeInterfaceActivity;

public class GoogleThumbnailInfoDialogFragment extends DialogFragment implements GoogleThumbnail.GoogleImageLoaderListener {

    private static final String LOG_TAG = "GoogleThumbnailInfoDialogFragment";

    private GoogleThumbnail googleThumbnail;
    private ImageView imageView;

    /**
     * @param googleThumbnail the search result to show
     */
    public void setGoogleThumbnail(GoogleThumbnail googleThumbnail) {
        this.googleThumbnail = googleThumbnail;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (googleThumbnail == null) {
            // re-created by the system without its result: nothing to show
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.google_image_view_fragment_layout, null);
        imageView = (ImageView) view.findViewById(R.id.googleImage);
        TextView linkView = (TextView) view.findViewById(R.id.thumbnailLink);
        linkView.setText(googleThumbnail.getWebsiteURL());
        imageView.setImageDrawable(googleThumbnail.thumbnailDrawable);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(googleThumbnail.getTitle())
                .setView(view)
                .setPositiveButton(R.string.use, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (getActivity() instanceof IconChangeInterfaceActivity) {
                            ((IconChangeInterfaceActivity) getActivity()).onGoogleThumbnailSelected(googleThumbnail);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // "Use" waits for the full image
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                updateUseButton();
            }
        });
        googleThumbnail.setImageLoaderListener(this);
        googleThumbnail.loadImage();
        return dialog;
    }

    @Override
    public void onDestroy() {
        if (googleThumbnail != null && googleThumbnail.getImageLoaderListener() == this) {
            googleThumbnail.setImageLoaderListener(null);
        }
        super.onDestroy();
    }

    /**
     * The "Use" button is enabled once the full image is a bitmap.
     */
    private void updateUseButton() {
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            Button use = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            if (use != null) {
                use.setEnabled(googleThumbnail.imageDrawable instanceof BitmapDrawable);
            }
        }
    }

    @Override
    public void onThumbnailLoaded(Drawable drawable) {
        // the dialog shows the full image
    }

    @Override
    public void onImageLoaded(Drawable drawable) {
        if (imageView != null && drawable != null) {
            imageView.setImageDrawable(drawable);
        }
        updateUseButton();
    }
}
