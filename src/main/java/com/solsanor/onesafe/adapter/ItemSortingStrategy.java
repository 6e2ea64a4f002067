/*
 * Maps the sorting constants to comparators over FaItem entries. An instance stores a current
 * strategy, defaulting to user order, for callers to read and change, while getComparator takes
 * the strategy to use as an argument. Under user order, the category decides which of the item's
 * stored order values is compared. The comparators turn missing titles, strengths and orders into
 * empty or zero values, so entries lacking them still sort.
 */
package com.solsanor.onesafe.adapter;

import androidx.annotation.IntDef;

import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.AllItemsCategory;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.FavoritesCategory;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Comparator;
import java.util.Date;

/**
 * This class is responsible for sorting the items
 */

public class ItemSortingStrategy {
    private static final String TAG = "ItemSortingStrategy";


    public static final int SORT_TITLE = 0;
    public static final int SORT_LAST_MOD_DATE = 1;
    public static final int SORT_PASSWORD_STRENGTH = 2;
    public static final int SORT_USER_NAMES = 3;
    public static final int SORT_USER_ORDER = 4;
    public static final int SORT_LAST_OPEN_DATE = 5;


    /**
     * Holds the caller's chosen strategy; getComparator works only from its own argument.
     */
    private int mCurrentSortingStrategy ;

    public ItemSortingStrategy(@SortingStrategy int sortingStrategy) {
        mCurrentSortingStrategy = sortingStrategy;
    }

    public ItemSortingStrategy (){
        mCurrentSortingStrategy = SORT_USER_ORDER;
    }

    /**
     * Any value other than the five listed cases, including SORT_USER_ORDER, falls to manual
     * ordering; the category is matched by identity against the all-items and favorites
     * singletons, and any other category uses the per-category order.
     */
    public Comparator<FaItem> getComparator(@SortingStrategy int sortingStrategy, Category category) {
        switch (sortingStrategy) {
            case SORT_TITLE:
                return new TitleComparator();
            case SORT_PASSWORD_STRENGTH:
                return new PasswordStrengthComparator();
            case SORT_USER_NAMES:
                return new UserNameComparator();
            case SORT_LAST_MOD_DATE:
                return new LastModDateComparator();
            case SORT_LAST_OPEN_DATE:
                return new LastOpenDateComparator();
            default:
                if (category == AllItemsCategory.getInstance()) {
                    return new ItemSortingStrategy.AllOrderComparator();
                }

                if (category == FavoritesCategory.getInstance()) {
                    return new ItemSortingStrategy.FavOrderComparator();
                }

                return new ItemSortingStrategy.OrderComparator();
        }
    }

    public int getCurrentSortingStrategy() {
        return mCurrentSortingStrategy;
    }

    public void setCurrentSortingStrategy(@SortingStrategy int mCurrentSortingStrategy) {
        this.mCurrentSortingStrategy = mCurrentSortingStrategy;
    }

    int toSortingStrategy(int strategy){
        return strategy;
    }

    /**
     * Source retention means the annotation only guides lint checks on int arguments and leaves
     * nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SORT_TITLE, SORT_LAST_MOD_DATE, SORT_PASSWORD_STRENGTH, SORT_USER_NAMES, SORT_USER_ORDER, SORT_LAST_OPEN_DATE})
    public @interface SortingStrategy {
    }

    private class TitleComparator implements Comparator<FaItem>, Serializable {
        @Override
        public int compare (FaItem lbItem, FaItem lbItem2) {
            // Null titles count as empty, so they sort first; the comparison ignores case, so
            // "apple" comes before "Bank".
            String title1 = lbItem.getTitle() != null ? lbItem.getTitle() : "";
            String title2 = lbItem2.getTitle() != null ? lbItem2.getTitle() : "";
            return title1.compareToIgnoreCase(title2);
        }
    }

    private class UserNameComparator implements Comparator<FaItem>, Serializable {
        @Override
        public int compare (FaItem lbItem, FaItem lbItem2) {
            FieldValue fieldValue1 = lbItem.getItem().getFieldValueByFieldName("Username");
            FieldValue fieldValue2 = lbItem2.getItem().getFieldValueByFieldName("Username");
            // Items with a username field sort before those without; when both have one, non-blank
            // names come first and then sort ignoring case; two missing fields or two blank names
            // compare equal.
            if (fieldValue1 != null || fieldValue2 != null) {
                if (fieldValue1 == null) return 1;
                if (fieldValue2 == null) return -1;
                try {
                    String userName1 = fieldValue1.getStringContent();
                    String userName2 = fieldValue2.getStringContent();

                    if (StringUtils.hasText(userName1) || StringUtils.hasText(userName2)) {
                        if (StringUtils.hasText(userName1)) {
                            if (! StringUtils.hasText(userName2)) {
                                return -1;
                            } else {
                                return userName1.compareToIgnoreCase(userName2);
                            }
                        } else {
                            return 1;
                        }
                    } else {
                        return 0;
                    }
                } catch(CryptoException e) {
                    // A decryption failure is logged and the pair is treated as equal by the
                    // return after this block.
                    OSLog.e(TAG, "Error decrypting FaItem.fieldValue.password");
                }
            }
            return 0;
        }
    }

    private class LastOpenDateComparator implements Comparator<FaItem>, Serializable {
        @Override
        public int compare (FaItem lbItem, FaItem lbItem2) {
            Date lastOpenDate1 = lbItem.getItem().getLastOpeningDate();
            Date lastOpenDate2 = lbItem2.getItem().getLastOpeningDate();
            // The result is negated so newer dates come first: if the first item was opened later,
            // compareTo is positive and the negation puts it ahead.
            return lastOpenDate1.compareTo(lastOpenDate2) * -1;
        }
    }

    private class LastModDateComparator implements Comparator<FaItem>, Serializable {
        @Override
        public int compare (FaItem lbItem, FaItem lbItem2) {
            Date modDate1 = lbItem.getItem().getModifiedDate();
            Date modDate2 = lbItem2.getItem().getModifiedDate();
            // Negated like the open-date comparator, so the most recently modified items come
            // first.
            return modDate1.compareTo(modDate2) * -1;
        }
    }

    private class PasswordStrengthComparator implements Comparator<FaItem>, Serializable {
        @Override
        public int compare (FaItem lbItem, FaItem lbItem2) {

            Integer strength1 = lbItem.getItem().getPasswordStrength();
            Integer strength2 = lbItem2.getItem().getPasswordStrength();
            // A missing strength counts as 0, and comparing the second against the first sorts
            // strongest first, for example 80 before null.
            strength1 = strength1 == null ? 0 : strength1;
            strength2 = strength2 == null ? 0 : strength2;

            return strength2.compareTo(strength1);
        }
    }

    private class OrderComparator implements Comparator<FaItem>, Serializable {
        @Override
        public int compare (FaItem lbItem, FaItem lbItem2) {
            // A missing order counts as 0 and values sort ascending, so orders null, 2.5 and -1
            // come out as -1, null, 2.5.
            Float order1 = lbItem.getItem().getOrder() != null ? lbItem.getItem().getOrder() : 0;
            Float order2 = lbItem2.getItem().getOrder() != null ? lbItem2.getItem().getOrder() : 0;
            return order1.compareTo(order2);
        }
    }

    private class AllOrderComparator implements Comparator<FaItem>, Serializable {
        @Override
        public int compare (FaItem lbItem, FaItem lbItem2) {
            // Same ascending rule as OrderComparator, using the order kept for the all-items view.
            Float order1 = lbItem.getItem().getAllOrder() != null ? lbItem.getItem().getAllOrder() : 0;
            Float order2 = lbItem2.getItem().getAllOrder() != null ? lbItem2.getItem().getAllOrder() : 0;
            return order1.compareTo(order2);
        }
    }

    private class FavOrderComparator implements Comparator<FaItem>, Serializable {
        @Override
        public int compare (FaItem lbItem, FaItem lbItem2) {
            // Same ascending rule, using the order kept for the favorites view.
            Float order1 = lbItem.getItem().getFavOrder() != null ? lbItem.getItem().getFavOrder() : 0;
            Float order2 = lbItem2.getItem().getFavOrder() != null ? lbItem2.getItem().getFavOrder() : 0;
            return order1.compareTo(order2);
        }
    }

}
