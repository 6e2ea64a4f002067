/*
 * Builds one selectable row for a password-type chooser. The constructor inflates the row layout,
 * fills its icon, title and description from resource ids, and installs a click listener. A click
 * is forwarded to the ChoosePasswordTypeViewController given through setContainer, passing this
 * item so the container can read its PasswordType. Until a container is set, a click is only
 * logged.
 */
package com.solsanor.onesafe.workflow.viewcontrollers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.utils.OSLog;

public class PasswordTypeItem {
    private String LOG_TAG = PasswordTypeItem.this.getClass().getSimpleName();
    private PasswordType passwordType;
    private ChoosePasswordTypeViewController container;
    private View view;

    public PasswordTypeItem(PasswordType type, int iconResource, int titleStringRes, int subtitleStringRes, Context context) {
        this.passwordType = type;
        // setupView must run before the listener is attached, because it is what assigns the view
        // field; setting the listener first would dereference a null view.
        setupView(iconResource, titleStringRes, subtitleStringRes, context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OSLog.d(LOG_TAG, "choiceCliked");
                if (container != null)
                    container.passwordTypeSelected(PasswordTypeItem.this);
            }
        });
    }

    private void setupView(int iconResource, int titleStringRes, int subtitleStringRes, Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.passwordtype_chooser_item, null, false);
        ImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageResource(iconResource);
        TextView title = view.findViewById(R.id.title);
        title.setText(titleStringRes);
        TextView subtitle = view.findViewById(R.id.description);
        subtitle.setText(subtitleStringRes);
    }

    public PasswordType getType() {
        return passwordType;
    }


    public void setContainer(ChoosePasswordTypeViewController container) {
        this.container = container;
    }

    public View getView() {
        return view;
    }
}
