/*
 * Rates one stored password and turns the rating into display text, theme resources and color
 * resources. The constructor only stores its inputs. setup must run next: it fills the age bucket,
 * the list of other items holding the same password, and the zxcvbn strength result. The safety,
 * score, time-to-crack and reuse getters all read those fields. getSafety multiplies a complexity
 * factor, an age factor and a reuse factor into one value, and that value picks the theme and the
 * header text. getReUsedItems repackages the matching items as parcelable model entries.
 */
package com.solsanor.onesafe.core.passwordsecurity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.FieldType;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PasswordSecurityCalculator {

    /**
     * Source of the stored items that setup scans for reuse of the same password.
     */
    private PersistenceManager persistenceManager;

    /**
     * Security Shared
     **/
    private String itemId;
    /**
     * Plain password being rated; it is compared as exact text against other items and measured by
     * zxcvbn.
     */
    private String password;
    /**
     * Last modification time in epoch milliseconds; it drives both the age bucket and
     * getDateString.
     */
    private long modifiedDateTime;

    /**
     * Computed
     **/
    private PasswordAge age;
    /**
     * Other items whose password equals this one; null until setup runs, and its size sets the
     * reuse factor.
     */
    private List<Item> reUsedItems;
    /**
     * zxcvbn result that supplies the 0 to 4 score and the crack time estimates; null until setup
     * runs.
     */
    private Strength zxcvResult;

    public PasswordSecurityCalculator(PersistenceManager persistenceManager, String itemId, String password, long modifiedDateTime) {
        this.persistenceManager = persistenceManager;
        this.itemId = itemId;
        this.password = password;
        this.modifiedDateTime = modifiedDateTime;
    }

    /**
     * Fills age, reUsedItems and zxcvResult and keeps them in fields; no getter recomputes them,
     * so stored items that change later are not reflected until setup runs again.
     */
    public void setup() {
        age = getAge();

        reUsedItems = new ArrayList<>();
        for (Item item : persistenceManager.findAllItems()) {
            try {
                // Skips the item being rated so it never counts as reusing its own password.
                if (!item.getItemId().equals(itemId)) {
                    // Checks the Password field first and the website password field only when the
                    // first does not match, so an item holding the password in both is still added
                    // once.
                    if (item.getFieldValueByFieldName("Password") != null && item.getFieldValueByFieldName("Password").getStringContent() != null
                            && item.getFieldValueByFieldName("Password").getStringContent().equals(password)) {
                        reUsedItems.add(item);
                    } else if (item.getFieldValueByFieldName("addWebsitePassword") != null &&
                            (item.getFieldValueByFieldName("addWebsitePassword").getStringContent() != null
                                    && item.getFieldValueByFieldName("addWebsitePassword").getStringContent().equals(password))) {
                        reUsedItems.add(item);
                    }
                }
            } catch (CryptoException e) {
                // A decryption failure is only logged; that item stays out of the reuse list and
                // the scan moves on to the next one.
                e.printStackTrace();
            }
        }
        // ZXCVBN Module
        zxcvResult = new Zxcvbn().measure(password);
    }

    /**
     * To return the correct theme depending on the safety
     */
    public int getSecurityTheme() {
        int res = 0;
        switch (getSafety()) {

            case SUPERSAFE:
            case SAFE:
                res = R.style.ThemeHigh;
                break;

            case UNSAFE:
                res = R.style.ThemeMedium;
                break;

            case VERYUNSAFE:
                res = R.style.ThemeLow;
                break;
        }

        return res;
    }

    /**
     * Mask the password by changing few chars in the middle as •
     */
    public String getMaskPassword() {
        String maskPassword = "";
        // One third of the length, rounded down, stays visible at each end.
        int countMaskChar = password.length() / 3;
        char[] passwordArray = password.toCharArray();

        int i = 0;
        for (char c : passwordArray) {
            // Masks indices countMaskChar through length minus countMaskChar minus 1. For example,
            // "abcdefghi" (9 chars, count 3) becomes "abc•••ghi". With fewer than 3 chars the
            // count is 0 and every char is masked.
            if (i >= countMaskChar && i <= password.length() - (countMaskChar + 1)) {
                maskPassword = maskPassword.concat("•");
            } else {
                maskPassword = maskPassword.concat(String.valueOf(c));
            }
            i++;
        }

        return maskPassword;
    }

    public String getSecurityHeaderString(Context ctx) {
        switch (getSafety()) {
            case SUPERSAFE:
                return ctx.getString(R.string.super_safe);
            case SAFE:
                return ctx.getString(R.string.safe);
            case UNSAFE:
                return ctx.getString(R.string.unsafe);
            case VERYUNSAFE:
                return ctx.getString(R.string.very_unsafe);
        }
        return null;
    }

    private String getAgeString(Context ctx) {
        switch (age) {
            case RECENT:
                return ctx.getString(R.string.recent);
            case OLD:
                return ctx.getString(R.string.old);
            case VERYOLD:
                return ctx.getString(R.string.very_old);
        }
        return null;
    }

    public String getDateString(Context ctx) {
        String ageInString = getAgeString(ctx);
        // Upper-cases only the first letter of the age word, for example "old" becomes "Old".
        ageInString = ageInString.substring(0, 1).toUpperCase() + ageInString.substring(1);
        Date date = new Date(modifiedDateTime);
        int nbDays = 86400000; // In milliseconds
        String onesafeString;
        // A date in the current calendar year gets a relative span at one-day resolution; any
        // other year adds the numeric date flag.
        if(new Date().getYear() == date.getYear()){
            onesafeString = ageInString + " : " + DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), nbDays).toString();
        }else {
            onesafeString = ageInString + " : " + DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), nbDays, DateUtils.FORMAT_NUMERIC_DATE).toString();
        }
        return onesafeString;
    }

    public String getScoreString(Context ctx) {
        // Each zxcvbn score from 0 to 3 maps to its own word; any other value falls through to the
        // top word.
        if (getScore0to4() == 0) {
            return ctx.getString(R.string.weak);
        } else if (getScore0to4() == 1) {
            return ctx.getString(R.string.fair);
        } else if (getScore0to4() == 2) {
            return ctx.getString(R.string.good);
        } else if (getScore0to4() == 3) {
            return ctx.getString(R.string.excellent);
        } else {
            return ctx.getString(R.string.fantastic);
        }
    }

    public String getStrengthAdvice(Context ctx) {
        return getScoreString(ctx);
    }

    /* Time to crack */
    public String getTimeToCrackString(Context ctx) {
        // How long to bruteforce?
        // 1s = 1s
        // 1m = 60 x s
        // 1h = 60 x mn
        // 1d = 24 x h
        // 1m = 31 x d
        // 1y = 12 x m
        // +++
        // 1 c = 100 x y
        // ---
        // 1s=1
        // 1m=60s
        // 1h=3600s
        // 1d=86400s
        // 1m=2678400s
        // 1y=32140800s
        // 1c=100y

        String timeToCrackString;
        // zxcvbn's estimate in seconds for offline slow hashing at 1e4 guesses per second.
        double timeToCrack = zxcvResult.getCrackTimeSeconds().getOfflineSlowHashing1e4perSecond();


        // Each band divides by its own unit and truncates, so 7200 s is below 86400 and shows 2
        // hours, while 59 s shows as instant.
        if (timeToCrack < 60) {
            timeToCrackString = ctx.getString(R.string.instant);
        } else if (timeToCrack < 3600) {
            timeToCrackString = ctx.getString(R.string.x_minutes, (int) (timeToCrack / 60));
        } else if (timeToCrack < 86400) {
            timeToCrackString = ctx.getString(R.string.x_hours, (int) (timeToCrack / 3600));
        } else if (timeToCrack < 2678400) {
            timeToCrackString = ctx.getString(R.string.x_days, (int) (timeToCrack / 86400));
        } else if (timeToCrack < 32140800) {
            timeToCrackString = ctx.getString(R.string.x_months, (int) (timeToCrack / 2678400));
        } else if (timeToCrack < 32140800L * 100) {
            timeToCrackString = ctx.getString(R.string.x_years, (int) (timeToCrack / 32140800));
        } else {
            timeToCrackString = ctx.getString(R.string.centuries);
        }

        return timeToCrackString;
    }

    /* Re used */
    public String getReUsedString(Context ctx) {
        int nb = reUsedItems.size();

        String reUsedString;

        // Zero, one and several reuses get separate strings; only the plural form receives the
        // count.
        if (nb == 0) {
            reUsedString = ctx.getString(R.string.never_reused);
        } else if (nb == 1) {
            reUsedString = ctx.getString(R.string.used_in_another_item);

        } else {
            reUsedString = ctx.getString(R.string.used_in_x_other_items, nb);
        }

        return reUsedString;
    }

    public int getCircleColor(double circlePercent) {
        int colorRes;

        // Both bounds are exclusive, so exactly 0.7 or exactly 0.3 gives the medium accent.
        if (circlePercent > 0.7) {
            colorRes = R.color.accentHigh;
        } else if (circlePercent < 0.3) {
            colorRes = R.color.accentLow;
        } else {
            colorRes = R.color.accentMedium;
        }

        return colorRes;
    }

    public PasswordSecurityModel.Item[] getReUsedItems() {
        // Returns null rather than an empty array when nothing is reused or when setup has not
        // run.
        if (reUsedItems == null || reUsedItems.isEmpty()) {
            return null;
        }
        PasswordSecurityModel.Item[] res = new PasswordSecurityModel.Item[reUsedItems.size()];
        for (int i = 0; i < reUsedItems.size(); i++) {
            Item item = reUsedItems.get(i);
            String title = null;
            try {
                // Each field is left null if its decryption fails, so an item with a failing field
                // still yields an entry.
                title = item.getItemName();
            } catch (CryptoException e) {
                e.printStackTrace();
            }

            String userName = null;
            if (item.getFieldValueByType(FieldType.UserName) != null) {
                try {
                    userName = item.getFieldValueByType(FieldType.UserName).getStringContent();
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
            }
            byte[] logo = null;
            try {
                if (item.getImage().getBitmap() != null) {
                    Bitmap bmp = item.getImage().getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encodes the bitmap as PNG bytes so it can travel in a Parcel; PNG is
                    // lossless, so the quality argument has no effect.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    logo = stream.toByteArray();
                }

            } catch (CryptoException e) {
                e.printStackTrace();
            }

            boolean isMasterPasswordProtected = item.getCategory().getMasterCodeProtected();
            res[i] = new PasswordSecurityModel.Item(title, userName, logo, isMasterPasswordProtected);
        }

        return res;

    }

    /**
     * Securities Core
     **/
    private AccountSafety getSafety() {
        // Example: score 4 gives 1.0, RECENT gives 0.99 and no reuse gives 1, for 0.99, which is
        // SUPERSAFE. Score 4 with OLD (0.7) and two reuses (0.5) gives 0.35, which is UNSAFE.
        float factor = getComplexityFactor() * getAgeFactor() * getReUsedFactor();
        if (factor > 0.8f) {
            return AccountSafety.SUPERSAFE;
        } else if (factor > 0.6f) {
            return AccountSafety.SAFE;
        } else if (factor > 0.2f) {
            return AccountSafety.UNSAFE;
        }
        return AccountSafety.VERYUNSAFE;
    }

    private float getScore0to4() {
        return zxcvResult.getScore();
    }

    public float getComplexityFactor() {
        // Scales the score from 0–4 to 0–1; for example, a score of 3 gives 0.75.
        return getScore0to4() / 4.0f;
    }

    public float getAgeFactor() {
        switch (age) {
            case OLD:
                return 0.7f;
            case VERYOLD:
                return 0.3f;
            default:
                // RECENT lands here, so the age factor caps the product at 0.99.
                return 0.99f;
        }
    }

    public float getReUsedFactor() {
        switch (getUsage()) {
            case AFEWTIME:
                return 0.5f;
            case MANYTIME:
                return 0.2f;
            default:
                return 1f;
        }
    }

    private UsageSafety getUsage() {
        // 0 reuses is UNIQUE, 1 to 5 is AFEWTIME, and 6 or more is MANYTIME.
        if (reUsedItems.size() == 0) {
            return UsageSafety.UNIQUE;
        }
        if (reUsedItems.size() < 6) {
            return UsageSafety.AFEWTIME;
        }
        return UsageSafety.MANYTIME;
    }

    private PasswordAge getAge() {
        long currentTime = new Date().getTime();
        // Age in seconds; a modification time in the future gives a negative value and therefore
        // RECENT.
        long passwordAge = (currentTime - modifiedDateTime) / 1000;
        // The longer span is checked first, so a 400-day-old password is VERYOLD rather than OLD.
        if (passwordAge >= (365 * 24 * 60 * 60)) { // 365 days
            return PasswordAge.VERYOLD;
        }
        if (passwordAge >= (120 * 24 * 60 * 60)) { // 120 days
            return PasswordAge.OLD;
        }
        return PasswordAge.RECENT;
    }

    enum AccountSafety {SUPERSAFE, SAFE, UNSAFE, VERYUNSAFE}

    enum UsageSafety {UNIQUE, AFEWTIME, MANYTIME}

    enum PasswordAge {RECENT, OLD, VERYOLD}

}
