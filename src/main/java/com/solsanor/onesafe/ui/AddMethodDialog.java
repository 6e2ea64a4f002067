/*
 * Builds a Material dialog for creating or editing a category, with a name, a description, a
 * master-code protection switch and a radio choice between local storage and Dropbox sync.
 * setCategory and setCtx are meant to run before onCreateDialog. onCreateDialog inflates the view,
 * shows the dialog, then binds the fields and pre-fills them from the category, or creates a fresh
 * instance from ctx. Saving writes the fields, clears favorites of protected categories, moves an
 * edited category when another storage context was picked, and hands the result to the callback.
 */
package com.solsanor.onesafe.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.fragments.CategoryListFragment;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.ContextNotFoundException;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.utils.OSLog;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AddMethodDialog {
    private LayoutInflater inflater;
    private ClearableEditText categoryName;
    private ClearableEditText categoryDescription;
    private View rootView;
    /**
     * Null until setCategory supplies one; in create mode onCreateDialog creates an instance from
     * ctx, so the save action has a category to write.
     */
    private Category category = null;
    Context context;
    MethodDialogCategoryCallback callback;
    private PersistenceContext ctx;
    /**
     * True while the dialog creates a new category; onCreateDialog recomputes it from whether
     * category is null, overriding the value setCategory stored.
     */
    private boolean createMode = true;
    /**
     * Set in onCreateDialog to true only when an existing category currently lives in a Dropbox
     * context; it decides which radio button starts checked.
     */
    private boolean Dropbox = false;
    protected RadioGroup radioGroup;
    /**
     * Storage picked with the radio buttons; null leaves the storage unchanged, meaning no
     * re-registration on create and no move on edit.
     */
    protected PersistenceContext selectedPersistenceContext;
    private Switch doubleProtectedSwitch;


    /**
     * Stores the category to edit (null to create), the fragment that receives the result and the
     * context; a null category selects create mode.
     */
    public void setCategory(Category category, CategoryListFragment context, Context appContext) {
        this.category = category;
        this.callback = context;
        this.context = appContext;
        if (category == null) {
            this.createMode = true;
        } else {
            this.createMode = false;
        }
    }

    public AddMethodDialog() {

    }

    /**
     * The dialog is shown before the fields are looked up, so the save listener depends on
     * categoryName and categoryDescription being bound further down before the user can press
     * save.
     */
    public MaterialDialog.Builder onCreateDialog(MaterialDialog.Builder builder, final Activity activity) {

        builder.title(R.string.edit_category);

        inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.category_fragment, null);

        builder.customView(rootView, true);

        builder.negativeText(R.string.cancel);
        builder.autoDismiss(true);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
            }
        });

        builder.positiveText(R.string.save);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

                // In create mode with a chosen context, the new category is detached from its
                // current callback and registered with the manager of the chosen context before it
                // is saved.
                if (createMode && selectedPersistenceContext != null) {
                    category.setCallback(null);
                    PersistenceManager.getInstance(selectedPersistenceContext).addCallback(category);
                }

                category.setName(categoryName.getText().toString());
                category.setDescription(categoryDescription.getText().toString());
                category.save();
                // remove favorites if category protected
                if (category.getMasterCodeProtected() == Boolean.TRUE) {
                    // Each favorite item is unflagged and saved on its own; items that are not
                    // favorites are left untouched.
                    for (Item i : category.getItems()) {
                        if (i.getFavorite() == Boolean.TRUE) {
                            i.setFavorite(Boolean.FALSE);
                            i.save();
                        }
                    }

                }
                //During edition mode, if a new location for the profile is selected (by using the radio buttons of the dialog), then a move of the profile is performed.
                if (!createMode && selectedPersistenceContext != null && selectedPersistenceContext != category.getCallback().getPersistenceContext()) {
                    // moveCategory returns the category in its new context, and that result
                    // replaces the field so the callback receives the moved instance.
                    category = PersistenceManager.moveCategory(category, selectedPersistenceContext, null);

                }

                // Reached on every save, whether or not a move happened.
                callback.onFinishiCategory(category);

            }
        });

        builder.show();

        //During edition mode, the radio button for the "local" RadioGroup space is not checked by default (because the profile is located into a DbxSpace for instance).

        if (!createMode && category != null && category.getCallback().getPersistenceContext().isDropbox()) {
            Dropbox = true;
        } else {
            Dropbox = false;
        }
        // Title
        categoryName = (ClearableEditText) rootView.findViewById(R.id.categoryName);
        // Find also EditText fields to have access to the other category attributes
        // On veut la description de la catégorie
        categoryDescription = (ClearableEditText) rootView.findViewById(R.id.categoryDesc);

        // Get protection switch
        doubleProtectedSwitch = (Switch) rootView.findViewById(R.id.doubleProtectedSwitch);

        // Edit the placeholder message
        categoryName.getEditText().setHint(R.string.new_category);
        categoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        categoryDescription.getEditText().setHint(R.string.description_of_the_category);

        // Marque par défaut sur le nom
        categoryName.getEditText().requestFocus();

        //si la catégorie n'est pas nulle (edition mode), on remplit les champs textes de la vue avec les informations préétablies
        if (category != null) {
            categoryName.getEditText().setText(category.getName());
            categoryDescription.getEditText().setText(category.getDescription());
            // The fields are pre-filled before the change listener is attached, so setting the
            // switch here does not clear the stored encrypted fields.
            setDoubleProtected(category.getMasterCodeProtected());
            createMode = false;
        } else {
            // category is null
            category = PersistenceManager.getInstance(ctx).createCategoryInstance();
            createMode = true;
        }
        // Turning protection on also empties the encrypted password; a change in either direction
        // empties the password type, both security questions and both answers.
        doubleProtectedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                category.setMasterCodeProtected(isChecked);
                // Reset all passwords fields
                byte[] empty = new byte[0];
                if (isChecked) {
                    category.setEncPassword(empty);
                }
                category.setEncPasswordType(empty);
                category.setEncSecAnswer1(empty);
                category.setEncSecAnswer2(empty);
                category.setEncSecQuestion1(empty);
                category.setEncSecQuestion2(empty);
            }
        });

        //On remplit la liste des contextes disponibles en commençant par le contexte par défaut (sans synchronisation)
        final List<PersistenceContext> ctxs = new ArrayList<>();
        // The default context, which has no synchronization, is added first, so index 0 below is
        // that context.
        ctxs.add(PersistenceContext.getDefaultContext());

        try {
            // If no DROPBOX context exists, the failure is only logged and the list holds just the
            // default context.
            ctxs.add(PersistenceContext.getInstance("DROPBOX"));
        } catch (ContextNotFoundException e) {
            OSLog.e("AddMethodDialog", "Cannot locate DROPBOX Context when it should be available!", e);
        }

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);

        final PersistenceContext persistenceContext = ctxs.get(0);

        final RadioButton button = (RadioButton) rootView.findViewById(R.id.syncronizing);

        // The sync option is shown only when a Dropbox account is linked, and it is labelled with
        // that account's display name; otherwise it is hidden and only the local option remains.
        if (DbxManager.getInstance().isLinked()) {
            // get account display name
            DbxManager.AccountInfo accountInfo = null;
            try {
                accountInfo = DbxManager.getInstance().getAccountInfo();
            } catch (DbxManager.AccountNotLinkedException e) {
                e.printStackTrace();
            }
            button.setText(activity.getResources().getString(R.string.dropbox_category_title) + " ( " + accountInfo.getDisplayName() + " )");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPersistenceContext = persistenceContext;
                }
            });
            button.setVisibility(View.VISIBLE);

            if (Dropbox) {
                radioGroup.check(button.getId());
            }
        } else {
            button.setVisibility(View.GONE);
        }

        final RadioButton button1 = (RadioButton) rootView.findViewById(R.id.local);
        button1.setText(activity.getResources().getString(R.string.no_sync));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing local clears the selection, which the save action treats as no change
                // of storage.
                selectedPersistenceContext = null;
            }
        });

        // Local starts checked unless the edited category is currently in Dropbox.
        if (!Dropbox) {
            radioGroup.check(button1.getId());
        }
        button1.setVisibility(View.VISIBLE);



        return builder;
    }

    /**
     * A null protection flag is shown as unchecked through getValue.
     */
    private void setDoubleProtected(Boolean masterCodeProtected) {
        doubleProtectedSwitch.setChecked(getValue(category.getMasterCodeProtected(), false));
    }

    /**
     * Unboxes a flag that may be null, using a fallback: null with checked false gives false, and
     * TRUE gives TRUE.
     */
    protected Boolean getValue(Boolean doubleProtected, boolean checked) {
        if (doubleProtected != null) {
            return doubleProtected;
        } else {
            return checked;
        }
    }


    public PersistenceContext getCtx() {
        return ctx;
    }

    public void setCtx(PersistenceContext ctx) {
        this.ctx = ctx;
    }

    //callback interface used to pass data to the CategoryListFragment after the dialog has finished

    public interface MethodDialogCategoryCallback {

        /**
         * Called from the save action with the saved category, or with the moved instance when the
         * storage changed.
         */
        void onFinishiCategory(Category category);
    }

}
