/*
 * A MaterialDialog builder whose content is a custom view from alert_dialog_message, holding an
 * icon and three text lines. Each constructor inflates that view, hides the icon, sets the text
 * colours and hands the view to the builder. The setters then fill or reveal those same views and
 * return this, so they chain with the inherited builder calls. The icon appears only after
 * setIcon, and a sub-message only after one of its setters gives it text.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;

public class StyledDialogBuilder extends MaterialDialog.Builder {

    private TextView message = null;
    private TextView submessage = null;
    private TextView submessage2 = null;
    private TextView title = null;
    private ImageView icon = null;

    public StyledDialogBuilder(Context context) {
        super(context);

        // The views are looked up once here and kept in fields, so every setter edits the same
        // view that is passed to customView below.
        View customView = View.inflate(context, R.layout.alert_dialog_message, null);

        icon = (ImageView) customView.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);

        message = (TextView) customView.findViewById(R.id.message);
        message.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));

        submessage = (TextView) customView.findViewById(R.id.submessage);
        submessage.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));

        submessage2 = (TextView) customView.findViewById(R.id.submessage2);
        submessage2.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));

        // The second argument asks MaterialDialog to wrap the custom view in a scroll view.
        customView(customView, true);
        cancelable(cancelable);
    }


    /**
     * Same setup as the one-argument constructor, except that cancelable comes from the caller.
     */
    public StyledDialogBuilder(Context context, boolean cancelable) {
        super(context);

        View customView = View.inflate(context, R.layout.alert_dialog_message, null);

        icon = (ImageView) customView.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);

        message = (TextView) customView.findViewById(R.id.message);
        message.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));

        submessage = (TextView) customView.findViewById(R.id.submessage);
        submessage.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));

        submessage2 = (TextView) customView.findViewById(R.id.submessage2);
        submessage2.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));

        customView(customView, true);
        this.cancelable(cancelable);
    }

    /**
     * Each null argument is skipped, leaving that line's text and visibility as they were; a
     * non-null sub-message is also made visible, while the main message's visibility is not
     * touched.
     */
    public StyledDialogBuilder setCustomContent(String message, String submessage, String submessage2) {
        if (message != null) {
            this.message.setText(message);
        }
        if (submessage != null) {
            this.submessage.setText(submessage);
            this.submessage.setVisibility(View.VISIBLE);
        }
        if (submessage2 != null) {
            this.submessage2.setText(submessage2);
            this.submessage2.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * The int overloads pass a string resource id to TextView.setText.
     */
    public StyledDialogBuilder setSubMessage(int subMessage) {
        this.submessage.setText(subMessage);
        this.submessage.setVisibility(View.VISIBLE);
        return this;
    }

    public StyledDialogBuilder setSubMessage2(int subMessage) {
        this.submessage2.setText(subMessage);
        this.submessage2.setVisibility(View.VISIBLE);
        return this;
    }

    public StyledDialogBuilder setSubMessage(CharSequence subMessage) {
        this.submessage.setText(subMessage);
        this.submessage.setVisibility(View.VISIBLE);
        return this;
    }

    public StyledDialogBuilder setSubMessage2(CharSequence subMessage) {
        this.submessage2.setText(subMessage);
        this.submessage2.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Makes the icon visible again, undoing the GONE set in the constructor.
     */
    public StyledDialogBuilder setIcon(int iconResourceId) {
        this.icon.setImageResource(iconResourceId);
        this.icon.setVisibility(View.VISIBLE);
        return this;
    }

    public StyledDialogBuilder setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
        this.icon.setVisibility(View.VISIBLE);
        return this;
    }
}
