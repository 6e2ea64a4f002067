/*
 * Shared base for date and time fields: the stored value is a serialized string kept as the edit
 * text's tag, while the edit text shows the same moment in a display format chosen by the
 * subclass. Stored values reach the screen through getTextForDisplay, which parses them with
 * parseDate and reformats them. A picked value arrives in onDateSet, which sets the tag before the
 * text, so afterTextChanged can copy the tag into the field value. Typing is blocked; when
 * editable, a click opens the subclass picker, and when read-only, a calendar button can hand the
 * date to a calendar app.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.UnknownDeviceIdException;
import com.solsanor.onesafe.ui.DateDialogFragmentListener;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;
import com.solsanor.onesafe.utils.ThemeUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class AbstractDateTimeField extends Field implements
        DateDialogFragmentListener, View.OnFocusChangeListener, View.OnClickListener {

    private static final long serialVersionUID = -3947473753669473262L;
    /**
     * Serialized form written by onDateSet and tried first by parseDate. These SimpleDateFormat
     * instances are shared statically, and SimpleDateFormat is not thread-safe, so keep their use
     * on the UI thread.
     */
    protected static final DateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
            Locale.getDefault());
    /**
     * Second fallback in parseDate; SimpleDateFormat resolves its two-digit year with its default
     * century window.
     */
    protected static final DateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yy",Locale.getDefault());
    /**
     * Holds the last parsed or picked moment, which subclasses hand to the picker when it opens.
     */
    protected Calendar calendar;
    /**
     * Assigned in postConstruct before super.postConstruct; it is the third fallback in parseDate
     * and the display format used by onDateSet.
     */
    protected DateFormat formatter;
    private ImageView addToCalendar;

    public AbstractDateTimeField(Callback callback, Activity activity) {

        super(callback, activity);
        this.callback = callback;

    }

    @Override
    protected void postConstruct() {

        // assign a format to this class
        formatter = getDisplayDateFormatInstance();

        super.postConstruct();

        // The shared main_action view becomes the add-to-calendar button, tinted with the theme
        // accent.
        addToCalendar = (ImageView) tableRow.findViewById(R.id.main_action);
        addToCalendar.setImageResource(R.drawable.ic_calendar_plus);
        addToCalendar.setColorFilter(ThemeUtils.getThemeAccentColor(activity));
        addToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getDate reads the stored value, and parseDate never returns null, so date is
                    // null only after a CryptoException; in that case nothing is launched.
                    java.util.Date date = getDate();
                    if (date != null) {
                        UIUtils.launchCalendarActivity(callback.getParentItem().getItemName(), date.getTime(), activity);
                    }
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
            }
        });
        // A null key listener blocks typing, so the picker is the only way to change the value,
        // which keeps the tag and the shown text in step.
        getEditText().setKeyListener(null);

    }

    @Override
    public void refreshUI() {
        // In read-only mode the calendar button shows only when the edit text holds some text;
        // while editing it is always hidden.
        if (!isEditable) {
            addToCalendar.setVisibility(getEditText().getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            addToCalendar.setVisibility(View.GONE);
        }

        super.refreshUI();
    }


    @Override
    protected String getTextForDisplay() throws CryptoException {
        // super returns the stored string, which is kept as the tag so that afterTextChanged
        // writes the stored form back, not the reformatted text. Null or empty text is returned
        // unchanged, and calendar keeps the current time from getInstance.
        String displayText = super.getTextForDisplay();
        calendar = Calendar.getInstance();
        if (StringUtils.hasText(displayText)) {
            // keep the original string in the edittext field as the tag
            getEditText().setTag(displayText);
            calendar.setTime(parseDate(displayText));
            displayText = getDisplayDateFormatInstance().format(calendar.getTime());
        }
        return displayText;
    }

    protected abstract DateFormat getDisplayDateFormatInstance();

    @Override
    public void setEditable(boolean isEditable) {
        // Only an editable field listens for clicks and focus on the edit text; read-only fields
        // drop both listeners.
        if (isEditable) {
            getEditText().setOnClickListener(this);
            getEditText().setOnFocusChangeListener(this);
        } else {
            getEditText().setOnClickListener(null);
            getEditText().setOnFocusChangeListener(null);
        }
        super.setEditable(isEditable);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // gaining focus does not open the picker; only a click does
    }

    @Override
    public void onClick(View v) {
        // An editable field opens the subclass picker; otherwise Field's own click handling runs.
        if (isEditable) {
            showDialog(v);
        } else {
            super.onClick(v);
        }

    }

    protected abstract void showDialog(View v);

    /**
     * Tries the long serialized format, then the short one, then the display format. Each failure
     * is logged and the next format is tried.
     */
    protected java.util.Date parseDate(String dateString) {
        java.util.Date date = null;
        //try to parse date with longformat
        try {
            date = longDateFormat.parse(dateString);
        } catch (ParseException e) {
            OSLog.w(LOG_TAG ,"ParseException with LongFormat");
        }
        if(date == null) {
            //try to parse date with shortformat
            try {
                date = shortDateFormat.parse(dateString);
            } catch (ParseException e) {
                OSLog.w(LOG_TAG ,"ParseException with LongFormat");
            }
            if (date == null) {
                //try to parse date with the display format
                try {
                    date = formatter.parse(dateString);
                } catch (ParseException e) {
                    OSLog.w(LOG_TAG, "ParseException with DisplayFormat");
                }
            }
        }
       // Text that no format can parse becomes the current time, so callers such as getDate and
       // getTextForDisplay never receive null from here.
       if (date ==null) date = new java.util.Date();
        return date;
    }

    @Override
    public void onDateSet(Calendar calendar) {
        // The tag is set before setText, because setText fires afterTextChanged when this field
        // watches the edit text, and that copies the tag into the field value. Swapping the order
        // would store the previous tag.
        this.calendar = calendar;
        String serializedDate = AbstractDateTimeField.longDateFormat.format(calendar.getTime());
        getEditText().setTag(serializedDate);
        String betterFormat = formatter.format(calendar.getTime());
        getEditText().setText(betterFormat);
        getViewText().setText(betterFormat);
    }


    /**
     * Parses the stored string rather than the displayed text; returns null only when reading the
     * stored value throws CryptoException.
     */
    public java.util.Date getDate() {
        try {
            return parseDate(super.getTextForDisplay());
        } catch (CryptoException e) {
            OSLog.e(LOG_TAG, "crypto Exception while managing the content of field from Pop-up",e);
            return null;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            if (StringUtils.hasText(s)) {
                fieldValue.setStringContent((String) getEditText().getTag());
            } else {
                fieldValue.setStringContent(null);
            }
        }
        catch (UnknownDeviceIdException e){
            OSLog.e(LOG_TAG,"Exception occurred while setting StringContent",e);
        }
        catch (InvalidPasswordException e){
            OSLog.e(LOG_TAG,"Exception occurred while setting StringContent: Invalid Password",e);
        }
    }
}
