/*
 * Displays and edits a password entry. It is masked by default and has three read-only icons: one
 * toggles masking, one opens the value in HugePasswordActivity, and one opens
 * PasswordSecurityActivity with the value and its item context. postConstruct looks up and wires
 * the icons. When requiresPasswordGenerator allows, it also adds a generator button and a
 * mask-toggle button to the input layout, and then it calls refreshUI. refreshUI switches between
 * the read-only icons and the edit-mode generator button according to isEditable.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.HugePasswordActivity;
import com.solsanor.onesafe.activities.PasswordSecurityActivity;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.FieldType;
import com.solsanor.onesafe.ui.ClearableEditText;
import com.solsanor.onesafe.ui.PasswordGeneratorView;
import com.solsanor.onesafe.utils.StringUtils;
import com.solsanor.onesafe.utils.ThemeUtils;

public class Password extends Field {
    private static final long serialVersionUID = 3521323060762789773L;
    private ImageView showPassword;
    private ImageView expandCode;
    private ImageView securityLevel;

    public Password(Callback callback, Activity activity) {
        super(callback, activity);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.Password;
    }

    /**
     * Runs after the base setup, because it reads tableRow, itemField and the views the base class
     * supplies. refreshUI is called last because it reads the three icon fields assigned here.
     */
    @Override
    protected void postConstruct() {
        super.postConstruct();

        viewText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        showPassword = (ImageView) tableRow.findViewById(R.id.zoomCode);
        showPassword.setColorFilter(ThemeUtils.getThemeAccentColor(activity));
        // The tag is the resource key derived from the field name, with "-zoom" appended.
        showPassword.setTag(StringUtils.generateResourceKey(itemField.getFieldName()) + "-zoom");

        // The row's main_action icon serves as the expand button for this field type, tinted with
        // the same accent colour as the other two icons.
        expandCode = (ImageView) tableRow.findViewById(R.id.main_action);
        expandCode.setColorFilter(ThemeUtils.getThemeAccentColor(activity));

        securityLevel = (ImageView) tableRow.findViewById(R.id.securityLevel);
        securityLevel.setColorFilter(ThemeUtils.getThemeAccentColor(activity));

        getEditText().setTransformationMethod(null);

        // Decrypts the value through getTextForDisplay and passes it as the HugePasswordExtra
        // extra. If decryption throws CryptoException, the trace is printed and no activity
        // starts.
        expandCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(activity, HugePasswordActivity.class);
                try {
                    i.putExtra("HugePasswordExtra", getTextForDisplay());
                    activity.startActivity(i);
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
            }
        });

        // Decides from the current transformation method: null means the text is shown plainly, so
        // masking is set; anything else is cleared so the text shows plainly.
        showPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (viewText.getTransformationMethod() == null) {
                    viewText.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    viewText.setTransformationMethod(null);
                }
            }
        });

        // Hands the security screen the decrypted password, the parent item's id, the modification
        // time in milliseconds and the parent's persistence context. A CryptoException skips the
        // launch.
        securityLevel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(activity, PasswordSecurityActivity.class);
                i.putExtra("FromItemDetail", true);
                try {
                    final String password = getTextForDisplay();
                    i.putExtra("PasswordSecurityPassword", password);
                    i.putExtra("ItemId", callback.getParentItem().getItemId());
                    i.putExtra("ModifiedDate", getModifiedDate());

                    i.putExtra("com.solsanor.onesafe.persistence.persistenceContext", callback.getParentItem()
                            .getCallback()
                            .getPersistenceContext());

                    activity.startActivity(i);
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
            }
        });

        // Edit-mode extras on the input layout, which is cast to ClearableEditText. The first
        // action button opens the generator dialog and copies a confirmed password into the edit
        // text. The second toggles masking of the input the same way the read-only icon does.
        if (requiresPasswordGenerator()) {
            final ClearableEditText inputLayout = (ClearableEditText) getInputLayout();
            inputLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());
            inputLayout.getActionButton().setOnClickListener(view -> {
                final PasswordGeneratorView generatorView = new PasswordGeneratorView();
                generatorView.show(callback.getFragmentManager(), "modal");
                generatorView.setOnConfirmClickListener(password -> Password.this.getEditText().setText(password));
            });
            inputLayout.getActionButton().setImageResource(R.drawable.key_variant);
            inputLayout.getActionButton().setVisibility(View.VISIBLE);

            inputLayout.getSecondActionButton().setOnClickListener(view -> {
                if (inputLayout.getEditText().getTransformationMethod() == null) {
                    inputLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    inputLayout.getEditText().setTransformationMethod(null);
                }
            });
            inputLayout.getSecondActionButton().setVisibility(View.VISIBLE);

            inputLayout.removeDefaultTextWatcher();
        }

        refreshUI();
    }

    /**
     * The base refresh runs first. In read-only mode each icon shows only when the edit text holds
     * text, so an empty password hides all three, and the generator button is hidden. In edit mode
     * the icons are hidden and the generator button is shown.
     */
    @Override
    public void refreshUI() {
        super.refreshUI();
        if (!isEditable) {
            showPassword.setVisibility(getEditText().getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            expandCode.setVisibility(getEditText().getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            securityLevel.setVisibility(getEditText().getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            final ClearableEditText inputLayout = (ClearableEditText) getInputLayout();
            inputLayout.getActionButton().setVisibility(View.GONE);
        } else {
            final ClearableEditText inputLayout = (ClearableEditText) getInputLayout();
            showPassword.setVisibility(View.GONE);
            expandCode.setVisibility(View.GONE);
            securityLevel.setVisibility(View.GONE);
            inputLayout.getActionButton().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns epoch milliseconds. It prefers the field value's own modification date and falls
     * back to the parent item's date when the field has none.
     */
    private long getModifiedDate() {
        if (fieldValue.getModifiedDate() == null) {
            return callback.getParentItem().getModifiedDate().getTime();
        } else {
            return fieldValue.getModifiedDate().getTime();
        }
    }

    @Override
    protected int getInputType() {
        // Text class with the password variation bit OR-ed in.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    /**
     * Always true here. Returning false would skip the generator and mask-toggle wiring in
     * postConstruct, but refreshUI would still cast the input layout and set its action button's
     * visibility.
     */
    protected boolean requiresPasswordGenerator() {
        return true;
    }
}
