/*
 * Shows a frameless, translucent progress dialog whose layout can display a waiting message chosen
 * by string resource id.
 */
package com.solsanor.onesafe.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsanor.onesafe.R;

public class ProgressDialogFragment extends DialogFragment {
    private View root;
    private int waitingText;

    public ProgressDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus the platform translucent theme lets the progress layout sit over the
        // screen without dialog chrome.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = inflater.inflate(R.layout.progress_dialog_fragment, container, false);

        // Zero means no message was set and the layout's own text is kept; setWaitingMessage must
        // be called before the view is created to take effect.
        if (this.waitingText > 0) {
            TextView tv = this.root.findViewById(R.id.waiting_text);
            if (tv != null)
                tv.setText(this.waitingText);
        }

        return root;
    }

    public void setWaitingMessage(int resId) {
        this.waitingText = resId;
    }
}
