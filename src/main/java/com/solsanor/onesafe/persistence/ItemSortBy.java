/*
 * Defines the item sort orders, each pairing a string resource id for its label with one
 * comparator instance; the enum is itself a Comparator that forwards compare to that instance.
 * Each comparator is shared by all uses of its constant, so setCategory on a constant changes the
 * category seen by every later sort with it. Only OrderComparator reads that category.
 * getByOrdinal maps a stored ordinal back to a constant.
 */
package com.solsanor.onesafe.persistence;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public enum ItemSortBy implements Comparator<Item>, Serializable {
    Title(R.string.alphabetical, new TitleComparator()),
    LastModDate(R.string.modified_date, new LastModDateComparator()),
    PasswordStrength(R.string.password_safety, new PasswordStrengthComparator()),
    UserNames(R.string.username, new UserNameComparator()),
    UsersOrder(R.string.users_order, new OrderComparator());


    private static final String LOG_TAG = ItemSortBy.class.getSimpleName();

    private int resourceId;
    private ItemComparator comparator;

    private ItemSortBy(int id, ItemComparator comparator) {
        this.resourceId = id;
        this.comparator = comparator;
    }

    /**
     * Linear scan over values(); an ordinal outside 0 to 4 returns null, which callers must
     * handle.
     */
    public static ItemSortBy getByOrdinal(int ordinal) {
        for (ItemSortBy sort : values()) {
            if (sort.ordinal() == ordinal) {
                return sort;
            }
        }
        return null;
    }

    /**
     * Writes to the comparator shared by every user of this constant, not to a per-sort copy.
     */
    public void setCategory(Category category) {
        this.comparator.setCategory(category);
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public int compare(Item lhs, Item rhs) {
        return this.comparator.compare(lhs, rhs);
    }

    public static class PasswordStrengthComparator extends ItemComparator implements Serializable {

        private static final long serialVersionUID = -5350369021041679600L;

        /**
         * Strongest first, because the right strength is compared to the left; a missing strength
         * counts as -1, so strengths 3, null and 1 sort as 3, 1, null.
         */
        @Override
        public int compare(Item lhs, Item rhs) {
            Integer rStrength = rhs.getPasswordStrength();
            Integer lStrength = lhs.getPasswordStrength();
            if (rStrength == null) {
                rStrength = -1;
            }
            if (lStrength == null) {
                lStrength = -1;
            }
            return rStrength.compareTo(lStrength);
        }
    }

    public static class TitleComparator extends ItemComparator implements Serializable {

        private static final long serialVersionUID = -9183205874944792435L;

        /**
         * The first parameter is named rhs here, so the result is still ascending by item name,
         * ignoring case. Each name is read through StringUtils.getStringValue with an empty
         * default, and a name that fails to decrypt compares as "unknown".
         */
        @Override
        public int compare(Item rhs, Item lhs) {
            String rhsDescString;
            String lhsDescString;
            try {
                rhsDescString = StringUtils.getStringValue(rhs.getItemName(), "");
            } catch (CryptoException e) {
                rhsDescString = "unknown" ;
            }
            try {
                lhsDescString = StringUtils.getStringValue(lhs.getItemName(), "");
            } catch (CryptoException e) {
                lhsDescString = "unknown" ;
            }

            return rhsDescString.compareToIgnoreCase(lhsDescString) ;
        }
    }

    public static class LastModDateComparator extends ItemComparator implements Serializable {

        private static final long serialVersionUID = 7111902358364640418L;

        /**
         * The first parameter is again named rhs; multiplying by -1 puts the most recently
         * modified item first. Both dates must be non-null, as Date.compareTo does not accept
         * null.
         */
        @Override
        public int compare(Item rhs, Item lhs) {
            Date rhsDate = rhs.getModifiedDate();
            Date lhsDate = lhs.getModifiedDate();

            return rhsDate.compareTo(lhsDate) * -1;
        }
    }

    public static class UserNameComparator extends ItemComparator implements Serializable {

        private static final long serialVersionUID = -707064087974122082L;

        @Override
        public int compare(Item lhs, Item rhs) {
            FieldValue rhsFv = rhs.getFieldValueByFieldName("Username");
            FieldValue lhsFv = lhs.getFieldValueByFieldName("Username");

            // Items with no "Username" field value sort after those that have one, and two such
            // items compare equal.
            if (rhsFv != null || lhsFv != null) {
                if (lhsFv == null) {
                    return 1;
                } else if (rhsFv == null) {
                    return -1;
                }
                try {
                    String rhsString = rhsFv.getStringContent();
                    String lhsString = lhsFv.getStringContent();
                    // Blank usernames likewise sort after non-blank ones; the rest compare
                    // ascending ignoring case, so "bob" comes before "Carl".
                    if (!StringUtils.hasText(rhsString) && !StringUtils.hasText(lhsString)) {
                        return 0;
                    }
                    if (!StringUtils.hasText(lhsString)) {
                        return 1;
                    }
                    if (!StringUtils.hasText(rhsString)) {
                        return -1;
                    }
                    return lhsString.compareToIgnoreCase(rhsString);
                } catch (CryptoException e) {
                    OSLog.e(LOG_TAG, "Error decrypting FaItem.fieldValue.password");
                    return 0;
                }
            }
            return 0;
        }
    }

    public static class OrderComparator extends ItemComparator implements Serializable {

        private static final long serialVersionUID = -418765794849076915L;

        public OrderComparator() {}

        public OrderComparator(Category category) {
            setCategory(category);
        }

        @SuppressWarnings("boxing")
        @Override
        public int compare(Item lhs, Item rhs) {
            // With a category set, the order comes from ItemOrderManager for that category.
            if (this.category != null) {
                return ItemOrderManager.getInstance(this.category).compare(lhs, rhs);
            } else {
                // Without a category, each item's own order value is compared ascending, with a
                // missing value counting as 0. The local names are swapped, but lhs still ends up
                // as the left operand, so orders 2.5, null and 1 sort as null, 1, 2.5.
                Float rhsOrder = 0f;
                Float lhsOrder = 0f;
                if (lhs.getOrder() != null) {
                    rhsOrder = lhs.getOrder();
                }
                if (rhs.getOrder() != null) {
                    lhsOrder = rhs.getOrder();
                }
                return rhsOrder.compareTo(lhsOrder);
            }
        }
    }

    /**
     * Base for the comparators, holding the optional category that ItemSortBy.setCategory writes.
     */
    public abstract static class ItemComparator implements Comparator<Item> {

        protected Category category;

        public Category getCategory() {
            return this.category;
        }

        public void setCategory(Category c) {
            this.category = c;
        }

    }

}
