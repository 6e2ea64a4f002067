/*
 * Edits a category's name, description, icon, double-protection flag and, when Dropbox is linked,
 * the storage context it lives in. The host activity must implement CategoryEditCallback, which
 * supplies the category, says whether this is create mode and receives the save or cancel outcome.
 * onCreateView reads the category and fills the widgets. A tap on the icon opens an image picker
 * whose result comes back through onActivityResult. saveClicked, reached from the accept menu
 * item, copies the widgets into the category and saves it. It then clears favorites if the
 * category is protected, and may move the category to another context on a background thread
 * before reporting back.
 */
package com.solsanor.onesafe.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.ContextNotFoundException;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CategoryFragment extends Fragment {

    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    protected final String LOG_TAG = this.getClass().getSimpleName();

    protected View rootView;

    protected EditText categoryName;
    protected EditText categoryDescription;

    protected Switch doubleProtectedSwitch;
    protected ImageView catgegoryIcon;

    /**
     * Comes from the callback in onCreateView and is edited in place; a move on save replaces it
     * with the category returned by moveCategory.
     */
    protected Category category;

    protected CategoryEditCallback callback;

    /**
     * Set when the picked image came back without an icon name, so save stores the bitmap itself
     * rather than an asset file name.
     */
    protected boolean iconFromGoogleSearch;
    /**
     * saveClicked touches the icon or image only when this is true, so an unchanged icon is never
     * rewritten.
     */
    protected boolean iconChanged;

    /**
     * Written by the spinner listener and set to null when nothing is selected; while it is null,
     * save leaves the category in its current context.
     */
    protected PersistenceContext selectedPersistenceContext;
    protected Spinner syncSpinner;


    /**
     * Attaching to an activity that does not implement CategoryEditCallback throws at once rather
     * than failing later on a null callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (this.getActivity() instanceof CategoryEditCallback) {
            callback = (CategoryEditCallback) activity;
        } else {
            throw new IllegalArgumentException("Activity does not implement CategoryEditCallback!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.category_fragment, container, false);

        // get all the elements from the view
        catgegoryIcon = (ImageView) rootView.findViewById(R.id.categoryIcon);
        categoryName = (EditText) rootView.findViewById(R.id.categoryName);
        categoryDescription = (EditText) rootView.findViewById(R.id.categoryDesc);
        doubleProtectedSwitch = (Switch) rootView.findViewById(R.id.doubleProtectedSwitch);

        // enlarge the title
        categoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        categoryDescription.setHint(R.string.description_of_the_category);

        // focus on the name
        categoryName.requestFocus();

        // Must run before initImageView and isExisting below, both of which read the category.
        category = callback.getCategory();

        // init the ImageView
        initImageView();

        // fill the fields if category existing
        if (isExisting()) {
            categoryName.setText(category.getName());
            categoryDescription.setText(category.getDescription());
            setDoubleProtected(category.getMasterCodeProtected());
        } else {
            // set the default icon, as set in the imageView tag
            String icon = (String) catgegoryIcon.getTag();
            if(!icon.endsWith(".png")){
                icon = icon + ".png";
            }
            category.setIcon(icon);
        }

        // Every toggle resets the stored encrypted secret fields to empty arrays; the password is
        // cleared only when protection is turned on, while the password type and the security
        // questions and answers are cleared both ways.
        doubleProtectedSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                category.setMasterCodeProtected(isChecked);
                final byte[] emptyValue = new byte[0];
                if (isChecked) {
                    category.setEncPassword(emptyValue);
                }
                category.setEncPasswordType(emptyValue);
                category.setEncSecAnswer1(emptyValue);
                category.setEncSecAnswer2(emptyValue);
                category.setEncSecQuestion1(emptyValue);
                category.setEncSecQuestion2(emptyValue);
            }
        });

        // The spinner is filled only while Dropbox is linked: the default context sits at position
        // 0 and the Dropbox context at position 1 when it can be found.
        if (DbxManager.getInstance().isLinked()) {
            final List<PersistenceContext> ctxs = new ArrayList<>();
            ctxs.add(PersistenceContext.getDefaultContext());
            try {
                ctxs.add(PersistenceContext.getInstance("DROPBOX"));
            } catch (ContextNotFoundException e) {
                // If the lookup fails, the list holds only the default context.
                OSLog.e(LOG_TAG, "Cannot locate DROPBOX Context when it should be available!", e);
            }

            SpinnerAdapter syncSpinnerAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return ctxs.size();
                }

                @Override
                public PersistenceContext getItem(int position) {
                    return ctxs.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View cv = null;
                    // With an empty list an empty plain View is returned, so the spinner still has
                    // something to draw.
                    if (ctxs.size() == 0) {
                        cv = new View(getActivity());
                    } else {
                        TextView tv = null;
                        PersistenceContext ctx = getItem(position);
                        // A recycled row is reused as the TextView; otherwise a dropdown item
                        // layout is inflated.
                        if (convertView == null) {
                            //noinspection ConstantConditions
                            LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            tv = (TextView) inflater.inflate(R.layout.spinner_dropdown_item, null);
                            cv = tv;
                        } else {
                            tv = (TextView) convertView;
                            cv = convertView;
                        }
                        StringBuilder buf = new StringBuilder();
                        // A Dropbox row reads as the title followed by the account display name in
                        // parentheses; if the account turns out not to be linked, the row text
                        // stays empty after logging.
                        if (ctx.isDropbox()) {
                            try {
                                DbxManager.AccountInfo ai = DbxManager.getInstance().getAccountInfo();
                                buf.append(getResources().getString(R.string.dropbox_category_title)).append(" ( ").append(ai.getDisplayName()).append(" )");
                            } catch (DbxManager.AccountNotLinkedException e) {
                                OSLog.e(LOG_TAG, "Error occurred while accessing Dropbox Account Information", e);
                            }
                        } else {
                            buf.append(getResources().getString(R.string.no_sync));
                        }
                        // The context is stored as the row's tag next to its label.
                        if (cv != null) {
                            tv.setText(buf.toString());
                            tv.setTag(ctx);
                        }
                    }
                    return cv;
                }
            };

            syncSpinner.setAdapter(syncSpinnerAdapter);
            syncSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedPersistenceContext = (PersistenceContext) syncSpinner.getItemAtPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    selectedPersistenceContext = null;
                }
            });
            // Preselects the row for the category's current context; position 1 is the Dropbox
            // entry added above.
            if (category.getCallback().getPersistenceContext().isDropbox()) {
                syncSpinner.setSelection(1, true);
            } else {
                syncSpinner.setSelection(0, true);
            }
        }

        // Enables onCreateOptionsMenu, which supplies the accept item that triggers saving.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Resolves the icon in order: the category's decrypted custom image, then the asset named by
     * its icon, then the default box asset. The resolved name goes into the view tag, which the
     * create branch and save later read.
     */
    private void initImageView() {
        // load icon
        String iconName = category.getIcon();
        if (!StringUtils.hasText(iconName)) {
            iconName = "IconCategory_Box.png";
        }

        Bitmap bitmap = null;
        try {
            if (category.getImage() != null) {
                bitmap = category.getImage().getBitmap();
            }
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            bitmap = ImageManager.getInstance().getFromAssets("Image/CategoryIcons/common/" + iconName);
            if (bitmap == null) {
                iconName = "IconCategory_Box.png";
                bitmap = ImageManager.getInstance().getFromAssets("Image/CategoryIcons/common/" + iconName);
            }
        }

        catgegoryIcon.setTag(iconName);
        catgegoryIcon.setImageBitmap(bitmap);

        catgegoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The search text is the current name plus " icon", for example "Bank icon"; the
                // chosen image returns through onActivityResult.
                UIUtils.launchLocalAndSearchGoogleImagesActivity(categoryName.getText() + " icon", CategoryFragment.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results with request code 1006 are handled; other results leave the icon
        // untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 1006) {
            Bundle bundle = data.getExtras();
            Bitmap bitmap = (Bitmap) bundle.get("google_Bitmap");

            catgegoryIcon.setImageBitmap(bitmap);
            Object iconName = bundle.get("icon_name");

            // With an icon name the tag is updated for save to store; without one the image is
            // kept only as a bitmap.
            if(iconName != null){
                catgegoryIcon.setTag(iconName);
                iconFromGoogleSearch = false;
            }else{
                // pass a boolean indicating we have to create an icon
                iconFromGoogleSearch = true;
            }

            catgegoryIcon.invalidate();

            // Marks the icon as changed so saveClicked persists it.
            iconChanged = true;
        }
    }

    private void setDoubleProtected(Boolean masterCodeProtected) {
        doubleProtectedSwitch.setChecked(getValue(category.getMasterCodeProtected(), false));
    }

    /**
     * Turns a null Boolean into the given default, so an unset flag leaves the switch off when
     * called with false.
     */
    protected Boolean getValue(Boolean value, boolean defaultValue) {
        return (null != value) ? value.booleanValue() : defaultValue;
    }

    private boolean isExisting() {
        return !callback.isCreateMode();
    }

    public void cancelClicked(View v) {
        callback.onCancel();
    }

    /**
     * In create mode with a chosen context, the category is detached from its current callback and
     * registered with that context's persistence manager before save, so the save goes to the
     * chosen store.
     */
    public void saveClicked(View v) {
        if (callback.isCreateMode() && selectedPersistenceContext != null) {
            category.setCallback(null);
            PersistenceManager.getInstance(selectedPersistenceContext).addCallback(category);
        }

        category.setName(categoryName.getText().toString());
        category.setDescription(categoryDescription.getText().toString());

        if(iconChanged) {

            try {
                if (iconFromGoogleSearch) {
                    // The drawable is a BitmapDrawable because the icon was set with
                    // setImageBitmap.
                    category.setImage(((BitmapDrawable) catgegoryIcon.getDrawable()).getBitmap());
                } else {
                    String icon = (String) catgegoryIcon.getTag();
                    if(!icon.endsWith(".png")){
                        icon = icon + ".png";
                    }
                    category.setIcon(icon);
                }
            } catch (CryptoException e) {
                OSLog.e(LOG_TAG, "crypto exception while saving category icon Bitmap");
            }
        }

        category.save();

        // remove "favorite" flag on items if category become double protected
        if (category.getMasterCodeProtected() == Boolean.TRUE) {
            for (Item i : category.getItems()) {
                if (i.getFavorite() == Boolean.TRUE) {
                    i.setFavorite(Boolean.FALSE);
                    i.save();
                }
            }
        }

        // An existing category whose chosen context differs from its current one is moved on a new
        // thread. onSave is called from that thread with the moved category, and the return keeps
        // onSave from running a second time.
        if (!callback.isCreateMode() &&
                selectedPersistenceContext != null &&
                selectedPersistenceContext != category.getCallback().getPersistenceContext()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    category = PersistenceManager.moveCategory(category, selectedPersistenceContext, null);
                    callback.onSave(category);
                }
            }).start();
            return;
        }

        callback.onSave(category);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The accept item is made visible each time the menu is prepared.
        final MenuItem menuItem = menu.findItem(R.id.menu_accept);
        if (null != menuItem) {
            menuItem.setVisible(true);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the standard edit menu's items in the menu.
        if (menu != null) {
            menu.clear();
        }

        inflater.inflate(R.menu.standard_edit_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
            case R.id.menu_accept:
                // saveClicked never reads its view argument, so null is passed.
                saveClicked(null);
                break;

            default:
                break;
        }
        // The superclass result is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCallback(CategoryEditCallback callback) {
        this.callback = callback;
    }

    /**
     * Contract for the host activity: it supplies the category and mode, and receives the saved
     * category or a cancel.
     */
    public interface CategoryEditCallback {
        public void onSave(Category category);

        public void onCancel();

        Category getCategory();

        boolean isCreateMode();
    }
}
