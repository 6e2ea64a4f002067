/*
 * Shows a text string in a dialog made from a custom layout with an auto-resizing text view, and a
 * tap on the layout closes the dialog. The caller sets the text with setDisplayText before the
 * dialog is shown, and it is written to saved state so it survives re-creation.
 */
package com.solsanor.onesafe.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.ui.AutoResizeTextView;

public class PopUpDialogFragment extends DialogFragment {


    private static final String STATE_DISPLAY_TEXT = "displayText";

    private String displayText = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After re-creation, the saved text replaces the field; the current value is the
            // fallback if the key is missing.
            displayText = savedInstanceState.getString(STATE_DISPLAY_TEXT, displayText);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view =
                getActivity().getLayoutInflater().inflate(R.layout.pop_up_dialog_fragment, null, false);
        AutoResizeTextView autoResizeTextView = view.findViewById(R.id.password);
        autoResizeTextView.setOnlyCheckWidth(true);
        autoResizeTextView.setText(displayText);

        // A click on the inflated root view dismisses the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(view);
        builder.setTitle(null);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String text) {
        this.displayText = text;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the text under the key read back in onCreateDialog.
        outState.putString(STATE_DISPLAY_TEXT, displayText);
    }
}
