/*
 * Builds and manages one row of an item's detail screen. The constructor takes the item field, its
 * stored value and the parent view from a Callback, and postConstruct inflates the row, labels it,
 * finds the edit and read-only text views and fills both with the value. The row holds two views
 * of the same text: an EditText shown while editing and a TextView shown otherwise. setEditable
 * records the mode and refreshUI swaps the views and the soft keyboard to match. Typing flows
 * through afterTextChanged into the FieldValue and the read-only view, an optional mask reformats
 * input as it is typed, and draw attaches the row to its section's table.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.ActivityMonitor;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.UnknownDeviceIdException;
import com.solsanor.onesafe.persistence.FieldType;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemField;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;
import com.solsanor.onesafe.utils.ThemeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Field implements TextWatcher, Serializable, View.OnFocusChangeListener, View.OnClickListener {
    private static final long serialVersionUID = -329312780246266955L;
    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than Field.
     */
    protected final String LOG_TAG = getClass().getSimpleName();
    /**
     * Set from outside through setAdded; refreshUI keeps the row visible while this is true, even
     * when the value is empty.
     */
    private boolean added = false;
    
    /**
     * Supplies everything a field reads at construction; FieldFactory builds one that returns its
     * own arguments.
     */
    public interface Callback {
        FragmentManager getFragmentManager();
        View getParentView();

        FieldValue getFieldValue();
        ItemField getItemField();
        Item getParentItem();
    }
    
    protected FrameLayout tableRow;
    protected TextView label;
    protected EditText editText;
    protected TextView viewText;
    protected FieldValue fieldValue;
    protected boolean isEditable;
    protected boolean hasMasking;
    protected View parentView;
    protected ItemField itemField;
    protected boolean modified;

    protected Callback callback;

    private String resourceKey;
    private int section;
    private RelativeLayout inputLayout;
    private int resourceId;
    protected Activity activity;

    /**
     * Receives focus changes from editText and clicks on the row, which is only clickable while
     * the field is not editable.
     */
    public interface FieldClickListener {
        void onFieldClicked(Object source, View fieldView);
        void onFieldFocusChanged(Object field, boolean hasFocus);
    }
    
    protected FieldClickListener fieldClickListener;
    
    /**
     * The callback is required, but a null activity ends construction at once, leaving callback,
     * the views and editText null. Otherwise postConstruct must run before the watcher is
     * attached, because editText only exists after initTextFields. Attaching it afterwards also
     * keeps the initial setDisplayText from writing the text back to the value.
     */
    public Field(Callback callback, Activity activity) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        if (activity == null) {
            return;
        }

        this.callback = callback;
        this.parentView = callback.getParentView();
        this.itemField = callback.getItemField();
        this.fieldValue = callback.getFieldValue();
        this.activity = activity;

        postConstruct();
        editText.addTextChangedListener(this);
    }

    public FrameLayout getTableRow() {
        return tableRow;
    }

    public EditText getEditText() {
        return editText;
    }

    protected TextView getViewText() {
        return viewText;
    }

    protected void postConstruct() {
        // The section is computed first because both the container lookup here and the table
        // lookup in draw depend on it.
        this.section = this.getSectionId();
        this.resourceId = AppUtils.getResourceIdentifier("section" + this.section, "id");
        // Narrows parentView from the whole screen to this section's view; draw searches only
        // inside it from then on.
        this.parentView = parentView.findViewById(resourceId);

        this.hasMasking = StringUtils.hasText(itemField.getMasking());
        this.resourceKey = StringUtils.generateResourceKey(itemField.getFieldName());

        // Inflated without a parent so that draw can add it to the section table later.
        this.tableRow = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.item_table_row, null);
        this.inputLayout = (RelativeLayout) tableRow.findViewById(R.id.editText);
        label = (TextView) tableRow.findViewById(R.id.label);
        UIUtils.setViewText(label, AppUtils.getTranslatedString(resourceKey));
        int themeColor = ThemeUtils.getThemeAccentColor(activity);
        label.setTextColor(themeColor);

        // Must follow the hasMasking assignment, since initTextFields reads it to decide on the
        // length filter and the hint.
        initTextFields();

        // Registered after initTextFields, so the initial display text is not reformatted.
        if (hasMasking) {
            this.editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

                @Override
                public void afterTextChanged(Editable s) {
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);

                        // Text longer than the mask is cut back to the mask's length.
                        if (i == itemField.getMasking().length()) {
                            s.replace(i, s.length(), "");
                            return;
                        }

                        // A space is dropped where the mask has none, or when it is the last
                        // character, so "12 " becomes "12" whatever the mask.
                        if ((c == ' ' && itemField.getMasking().charAt(i) != ' ') || (c == ' ' && s.length() == i + 1)) {
                            s.replace(i, i + 1, "");
                            return;
                        }

                        // The same rule applies to '-': typing "12-" against "99-99" removes the
                        // trailing dash, and the next digit brings it back through the insert
                        // below.
                        if ((c == '-' && itemField.getMasking().charAt(i) != '-') || (c == '-' && s.length() == i + 1)) {
                            s.replace(i, i + 1, "");
                            return;
                        }

                        // A separator the mask requires is inserted before whatever character sits
                        // in its position.
                        if (c != ' ' && itemField.getMasking().charAt(i) == ' ') {
                            s.insert(i, " ");
                            return;
                        }

                        if (c != '-' && itemField.getMasking().charAt(i) == '-') {
                            s.insert(i, "-");
                            return;
                        }
                    }
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            });
        }
    }

    /**
     * Finds the edit view inside the input layout and the read-only view in the row, and applies
     * the subclass input type. For masked fields it also caps the length at the mask's length and
     * shows the mask as the hint.
     */
    protected void initTextFields() {
        editText = (EditText) inputLayout.findViewById(R.id.edit_text);
        viewText = (TextView) tableRow.findViewById(R.id.viewText);

        editText.setInputType(getInputType());

        if (hasMasking) {
            addInputFilters();
            editText.setHint(itemField.getMasking());
        }

        editText.setOnFocusChangeListener(this);

        // Runs before the constructor attaches this watcher, so filling the views here does not
        // store the text back.
        setDisplayText();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (fieldClickListener != null) {
            fieldClickListener.onFieldFocusChanged(this, hasFocus);
        }
    }

    @Override
    public void onClick(View view) {
        // Passes the read-only view to the listener, not the row that was clicked.
        if (fieldClickListener != null) {
            fieldClickListener.onFieldClicked(this, viewText);
        }
    }
    
    /**
     * After this call, focus and click events reach no listener; the row's own click listener set
     * by setEditable is left in place.
     */
    public void cleanFieldListeners() {
        this.viewText.setOnClickListener(null);
        this.editText.setOnClickListener(null);
        this.fieldClickListener = null;
    }

    public abstract FieldType getFieldType();

    /**
     * If reading the content fails, the error is logged and both views keep their previous text.
     * Once the watcher is attached, setting editText here also runs afterTextChanged, which stores
     * the same text back into fieldValue.
     */
    public void setDisplayText() {
        try {
            String displayText = getTextForDisplay();
            this.editText.setText(displayText);
            this.viewText.setText(displayText);
        } catch (CryptoException e) {
            OSLog.e(LOG_TAG, "Exception occured while reading the StringContent of the FieldValue: "
                    + this.fieldValue.getFieldName(), e);
        }
    }

    /**
     * Returns the {@code String} to be displayed as the field's content. This
     * implementation returns {@code fieldValue.getStringContent()} but
     * descendants can override this method to provide an alternative
     * implementation.
     */
    protected String getTextForDisplay() throws CryptoException {
        return fieldValue.getStringContent();
    }

    /**
     * Yields the same key that postConstruct stores in resourceKey for the label.
     */
    protected String getResourceIdForItemField() {
        return StringUtils.generateResourceKey(this.itemField.getFieldName());
    }

    public ItemField getItemField() {
        return itemField;
    }

    public FieldValue getFieldValue() {
        return fieldValue;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    /**
     * Writes only to fieldValue and changes neither text view; a failure is printed and otherwise
     * ignored.
     */
    public void setValue(String value) {
        try {
            this.fieldValue.setStringContent(value);
        } catch (UnknownDeviceIdException | InvalidPasswordException e) {
            e.printStackTrace();
        }
    }

    protected abstract int getInputType();

    /**
     * A null value skips both the reload and the view update.
     */
    public void refresh() {
        if (fieldValue == null) {
            return;
        }

        fieldValue.refresh();
        refreshUI();
    }

    /**
     * Call this after setEditable or a value change, because setEditable only records the mode and
     * the row's clickability and does not swap the views.
     */
    public void refreshUI() {
        InputMethodManager imm = (InputMethodManager) this.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputLayout.setEnabled(isEditable);

        // Empty read-only text hides the row unless added is set, so a newly added empty field
        // still shows. For example, value "" with added false gives GONE, and with added true the
        // row is turned back to VISIBLE.
        tableRow.setVisibility(this.viewText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        if (tableRow.getVisibility() == View.GONE && added) {
            tableRow.setVisibility(View.VISIBLE);
        }

        if (isEditable) {
            this.editText.setVisibility(View.VISIBLE);
            this.viewText.setVisibility(View.GONE);
            imm.showSoftInput(parentView, InputMethodManager.SHOW_IMPLICIT);
        }
        else {
            this.editText.setVisibility(View.GONE);
            this.viewText.setVisibility(View.VISIBLE);

            imm.hideSoftInputFromWindow(getEditText().getApplicationWindowToken(), 0);
        }
    }

    /**
     * Only section 1 fields are forced visible; other rows are left as they are and false is
     * returned.
     */
    public boolean showIfDefault() {
        if (getSectionId() == 1) {
            this.tableRow.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    /**
     * Maps the field's order to a section number: up to 90 is section 1, exactly 91 is section 2,
     * above 91 up to 95 is section 3, and above 95 is section 4. An order strictly between 90 and
     * 91, such as 90.5, matches none and stays 0, so postConstruct looks up "section0" and draw
     * looks up "tableLayout0".
     */
    public int getSectionId() {
        float order = itemField.getOrder();
        int section = 0;
        if (order <= 90) {
            section = 1;
        }
        if (order == 91) {
            section = 2;
        }
        if (order > 91 && order <= 95) {
            section = 3;
        }
        if (order > 95) {
            section = 4;
        }
        return section;
    }

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * While editable, the row takes no clicks and has no click listener. When not editable, a
     * click on the row reaches onClick and then the field click listener.
     */
    public void setEditable(boolean isEditable) {
        tableRow.setClickable(!isEditable);
        tableRow.setEnabled(!isEditable);
        tableRow.setFocusable(!isEditable);
        tableRow.setOnClickListener(isEditable ? null : this);

        this.isEditable = isEditable;
    }

    public boolean isFocused() {
        return editText.isFocused();
    }

    public void requestFocus() {
        editText.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Keeps any filters already on editText and appends a length cap equal to the mask length;
     * each call appends another cap.
     */
    protected void addInputFilters() {
        if (!StringUtils.hasText(itemField.getMasking())) {
            return;
        }
        List<InputFilter> filters = new ArrayList<>();
        Collections.addAll(filters, editText.getFilters());
        filters.add(new InputFilter.LengthFilter(itemField.getMasking().length()));

        InputFilter[] filtersArray = new InputFilter[filters.size()];
        editText.setFilters(filters.toArray(filtersArray));

    }

    /**
     * Runs on every edit once the constructor attaches it: it notes user activity, stores the new
     * text in fieldValue and mirrors it into the read-only view. If storing throws, the error is
     * logged and viewText is not updated, since that line comes after the store.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        try {
            ActivityMonitor.getInstance().onUserInteraction();
            fieldValue.setStringContent(arg0.toString());
            viewText.setText(arg0.toString());
        } catch (UnknownDeviceIdException e) {
            OSLog.e(LOG_TAG, "Exception occurred while setting StringContent", e);
        } catch (InvalidPasswordException e) {
            OSLog.e(LOG_TAG, "Exception occurred while setting StringContent: Invalid Password", e);
        }
        
        if (activity != null) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    protected RelativeLayout getInputLayout() {
        return inputLayout;
    }

    public FieldClickListener getFieldClickListener() {
        return fieldClickListener;
    }

    public void setFieldClickListener(FieldClickListener mFieldClickListener) {
        this.fieldClickListener = mFieldClickListener;
    }

    public View getFieldView() {
        return tableRow;
    }

    /**
     * Adds the row to the section table found by id inside parentView, which postConstruct already
     * narrowed to the section view. Any failure, such as no matching table or a row that already
     * has a parent, is logged and the row stays detached.
     */
    public void draw() {
        this.editText = (EditText) inputLayout.findViewById(R.id.edit_text);
        this.editText.setTextColor(Color.BLACK);
        this.viewText.setTextColor(Color.BLACK);

        this.resourceId = AppUtils.getResourceIdentifier("tableLayout" + getSectionId(), "id", false);

        try {
            LinearLayout table = parentView.findViewById(resourceId);
            table.addView(tableRow);
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "Exception occurred while adding field to section layout", e);
        }
    }
}
