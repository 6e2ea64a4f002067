/*
 * Helpers for masked input. addFilters caps an EditText at the mask's length, and MaskFilter
 * rewrites typed or pasted text to fit a mask of digit, letter and separator positions.
 */
package com.solsanor.onesafe.ui.fieldtypes;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.solsanor.onesafe.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InputFilterFactory {

    /**
     * Adds a LengthFilter to the given EditText that limits its length to the
     * length of the given mask. Does nothing if the mask is empty.
     *
     * @param editText
     *            the EditText to add filters to.
     * @param mask
     *            the mask whose length set the max length of the EditText.
     */
    public static void addFilters(EditText editText, String mask) {
        if (!StringUtils.hasText(mask)) {
            return;
        }

        List<InputFilter> filters = new ArrayList<InputFilter>();
        Collections.addAll(filters, editText.getFilters());
        filters.add(new InputFilter.LengthFilter(mask.length()));

        InputFilter[] filtersArray = new InputFilter[filters.size()];
        editText.setFilters(filters.toArray(filtersArray));
    }

    /**
     * In the mask, '9' accepts a digit, 'Z' accepts a letter, and ' ' and '-' are separators; any
     * other mask character rejects the input character at that spot.
     */
    public static class MaskFilter implements InputFilter {
        private String mask;

        public MaskFilter(String mask) {
            this.mask = mask;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence inputstring = source;
            String outputstring = "";
            int inputlength = inputstring.length();
            if (inputlength > 0) {
                while (start < end && dstart < this.mask.length()) {
                    // At a separator position the separator is emitted before the typed character.
                    // A typed space is not doubled at a ' ' position and is dropped at a '-'
                    // position.
                    if ((this.mask.charAt(dstart)) == ' ') {
                        outputstring = outputstring
                                + (inputstring.charAt(start) == ' ' ? "" : " ")
                                + inputstring.charAt(start);
                    }
                    if ((this.mask.charAt(dstart)) == '-') {
                        outputstring = outputstring
                                + "-"
                                + (inputstring.charAt(start) == ' ' ? "" : String.valueOf(inputstring.charAt(start)));
                    }
                    if ((this.mask.charAt(dstart)) == '9') {
                        // A non-matching character is skipped without notice; for example, 'a' at
                        // a '9' position returns empty text and nothing is inserted.
                        if (Character.isDigit(inputstring.charAt(start))) {
                            outputstring = outputstring
                                    + inputstring.charAt(start);
                        }
                    }
                    if ((this.mask.charAt(dstart)) == 'Z') {
                        if (Character.isLetter(inputstring.charAt(start))) {
                            outputstring = outputstring
                                    + inputstring.charAt(start);
                        }
                    }
                    start++;
                    dstart++;
                }
            }
            return outputstring;
        }

    }
}
