package com.solsanor.onesafe.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.solsanor.onesafe.R;

/**
 * Shows an item's icon big, alone in a dialog (show_bitmap_dialog_fragment); a tap closes it.
 */
public class ShowBitmapDialogFragment extends DialogFragment {

    private Bitmap bitmapImage;

    /**
     * @param bitmapImage the picture to show; set before the dialog is shown
     */
    public void setBitmapImage(Bitmap bitmapImage) {
        this.bitmapImage = bitmapImage;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.show_bitmap_dialog_fragment, null, false);
        ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(bitmapImage);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(view);
        return builder.create();
    }
}
