/*
 * Creates the field object for one item field. FieldType.valueOf(itemField) picks the type, and a
 * switch maps it to the matching Field subclass, each built with a shared Callback and the
 * fragment's activity. The callback simply returns the arguments given here, and it asks the
 * fragment for its FragmentManager each time that method is called.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solsanor.onesafe.persistence.FieldType;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemField;

public final class FieldFactory {

	private FieldFactory() {
	}

	public static Field getField(final Fragment fragment, final View parentView, final Item item,
			final ItemField itemField, final FieldValue fieldValue) {
		FieldType type = FieldType.valueOf(itemField);

		Field.Callback callback = new Field.Callback() {

			@Override
			public FragmentManager getFragmentManager() {
				return fragment.getFragmentManager();
			}

			@Override
			public View getParentView() {
				return parentView;
			}

			@Override
			public FieldValue getFieldValue() {
				return fieldValue;
			}

			@Override
			public ItemField getItemField() {
				return itemField;
			}

            @Override
            public Item getParentItem() {
                return item;
            }
        };

        Field field;
		// Url and URL both build the URL class. ImageButton yields null, so callers must handle a
		// null result, and any type not listed falls back to SimpleText.
		switch (type) {
            case NumericID:
                // Every constructor receives fragment.getActivity(); if that is null, Field skips
                // its whole setup.
                field = new NumericID(callback, fragment.getActivity());
                break;
            case LongString:
                field = new LongString(callback, fragment.getActivity());
                break;
            case String:
                field = new StringField(callback, fragment.getActivity());
                break;
            case PhoneNumber:
                field = new PhoneNumber(callback, fragment.getActivity());
                break;

            case Password:
                field = new Password(callback, fragment.getActivity());
                break;

            case NumericPassword:
                field = new NumericPassword(callback, fragment.getActivity());
                break;

            case UserName:
                field = new UserName(callback, fragment.getActivity());
                break;

            case Email:
                field = new Email(callback, fragment.getActivity());
                break;

            case AlphaNumericID:
                field = new AlphaNumericID(callback, fragment.getActivity());
                break;

            case ImageButton:
                field = null;
                break;

            case Date:
                field = new Date(callback, fragment.getActivity());
                break;

            case Time:
                field = new Time(callback, fragment.getActivity());
                break;

            case Url:
            case URL:
                field = new URL(callback, fragment.getActivity());
                break;

            case MonthYear:
                field = new MonthYear(callback, fragment.getActivity());
                break;

            default:
                field = new SimpleText(callback, fragment.getActivity());
                break;
        }

		return field;
	}
}
