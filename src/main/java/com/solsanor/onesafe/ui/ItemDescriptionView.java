/*
 * Shows one secondary line of detail for an item, picked by the current sort order: the username,
 * the last-modified date and time, or a password-strength rating. Every constructor inflates the
 * layout, so the two text views exist before any setter runs. setSortBy must come before setItem,
 * because setItem reads the order once to fill the views; a later order change shows nothing new
 * until setItem is called again.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.PassphraseStrength;
import com.solsanor.onesafe.persistence.FieldType;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemSortBy;

public class ItemDescriptionView extends LinearLayout {

    private LayoutInflater inflater = null;
    private ItemSortBy sortBy = ItemSortBy.Title;
    private Item item;

    private TextView textView1;
    private TextView textView2;

    public ItemDescriptionView(Context context) {
        super(context);

        initViews();
    }

    public ItemDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ItemDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates with attachToRoot true, so the layout's children become children of this view, then
     * caches the two text views that every display mode writes into.
     */
    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.item_description_layout, this, true);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
    }


    protected ItemSortBy getSortBy() {
        return sortBy;
    }

    public void setSortBy(ItemSortBy sortBy) {
        this.sortBy = sortBy;
    }

    public Item getItem() {
        return item;
    }

    /**
     * Resets to VISIBLE first, because an earlier item may have left the view GONE or INVISIBLE.
     * Title and UsersOrder use GONE, so the row takes no space; the fill methods use INVISIBLE
     * when there is no value, which keeps the space.
     */
    public void setItem(Item item) {
        this.item = item;

        setVisibility(VISIBLE);
        switch (sortBy) {
            case Title:
                setVisibility(GONE);
                break;
            case UserNames:
                setForUserName();
                break;
            case LastModDate:
                setForModeDate();
                break;
            case PasswordStrength:
                setForPasswordStrength();
                break;
            case UsersOrder:
                setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * PasswordStrength rates the Password field into textView2, and the rating is then read back
     * from textView2's tag. A NONE rating hides the second line and relabels the first as no
     * password; a missing field or a CryptoException hides the whole view.
     */
    private void setForPasswordStrength() {
        textView1.setVisibility(VISIBLE);
        textView2.setVisibility(VISIBLE);

        textView1.setText(R.string.security_level);
        FieldValue valuePassWord = item.getFieldValueByType(FieldType.Password);
        if (valuePassWord != null) {
            try {
                PassphraseStrength.evaluateQuality(textView2, valuePassWord.getStringContent());
                PassphraseStrength.Quality quality = (PassphraseStrength.Quality) textView2.getTag();
                if (quality != null && quality == PassphraseStrength.Quality.NONE) {
                    textView2.setVisibility(INVISIBLE);
                    textView1.setText(R.string.no_password);
                }
            } catch (CryptoException e) {
                setVisibility(INVISIBLE);
            }
        } else {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Builds one line: the date inserted into modified_on, a space, then the time. Both are
     * formatted from the same modified date, using the device's locale and 12/24-hour settings.
     */
    private void setForModeDate() {
        textView1.setVisibility(VISIBLE);
        textView2.setVisibility(INVISIBLE);

        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());

        StringBuilder text = new StringBuilder();
        text.append(getContext().getResources().getString(R.string.modified_on, dateFormat.format(item.getModifiedDate())));
        text.append(" ");
        text.append(timeFormat.format(item.getModifiedDate()));

        textView1.setText(text);
    }

    private void setForUserName() {
        textView1.setVisibility(VISIBLE);
        textView2.setVisibility(INVISIBLE);

        // The lookup is by the field name "Username", not by FieldType; a missing field or a
        // CryptoException while reading it hides the view.
        FieldValue valueRow = item.getFieldValueByFieldName("Username");
        if (valueRow != null) {
            try {
                textView1.setText(valueRow.getStringContent());
            } catch (CryptoException e) {
                setVisibility(INVISIBLE);
            }
        } else {
            setVisibility(INVISIBLE);
        }
    }
}
