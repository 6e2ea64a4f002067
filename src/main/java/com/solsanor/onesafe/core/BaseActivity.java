/*
 * Base for the app's activities. It applies the theme before creation, sets or clears FLAG_SECURE
 * from the screenshot preference on each resume, reports input to ActivityMonitor so auto-lock
 * restarts, and reports create, start and stop to OSTracker. It also passes a PersistenceContext
 * between activities through intent extras, falling back to this activity's own preferences.
 * onPause writes the current context name there, so the next lookup without an extra finds it.
 */
package com.solsanor.onesafe.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.persistence.AllItemsCategory;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.ContextNotFoundException;
import com.solsanor.onesafe.persistence.FavoritesCategory;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.utils.ActivityUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.OSTracker;
import com.solsanor.onesafe.utils.StringUtils;
import com.solsanor.onesafe.utils.ThemeUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    protected final String LOG_TAG = getClass().getSimpleName();

    private PersistenceManager persistenceManager = null;

    /**
     * A category is loaded only when extras exist and the id is positive or one of the favorites
     * or all-items ids. Bundle.getLong returns 0 for a missing key, so the boxed id is never null,
     * and 0 fails the positive test.
     */
    public static Category getCategoryFromIntent(Intent intent) {
        Category category = null;
        // Look for a category ID within the intent's extras
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Long categoryId = bundle.getLong("com.solsanor.onesafe.persistence.category.id");
            if (categoryId != null && (categoryId > 0 || categoryId == FavoritesCategory.FAVORITE_ID
                    || categoryId == AllItemsCategory.ALL_ITEMS_ID)) {

                PersistenceContext persistenceContext = (PersistenceContext) bundle.getSerializable(
                        "com.solsanor.onesafe.persistence.persistenceContext");
                // The persistence context comes from the same bundle and is null when that extra
                // is absent.
                PersistenceManager persistanceManager = PersistenceManager.getInstance(persistenceContext);
                category = persistanceManager.loadCategory(categoryId);
            }
        }
        return category;
    }

    public Boolean isDarkTheme() {
        // Only the night-mode bits of uiMode are compared, so undefined night mode counts as not
        // dark.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before the window and views are
        // built. Subclasses pick the transparent variant through isActivityTransparent.
        if (isActivityTransparent()) {
            ThemeUtils.onActivityCreateSetTransparentTheme(this);
        } else {
            ThemeUtils.onActivityCreateSetTheme(this);
        }
        super.onCreate(savedInstanceState);
        if (ApplicationPreferences.isHardwareAccelerationEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        //init logger
        OSTracker.getInstance(this).activityCreate(this);
    }

    protected void setWindowFlags() {
        // This runs on every resume, so a changed screenshot preference takes effect when the user
        // returns to an activity.
        if (ApplicationPreferences.isScreenshotsAllowed()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    /**
     * If the boolean is null, return the 'otherwise value'. Otherwise return the value.
     *
     * @param booleanValue   The boolean as a wrapper class (can be null)
     * @param otherwiseValue the value we expect if the boolean is null
     * @return The proper boolean
     */
    protected Boolean getValue(Boolean booleanValue, boolean otherwiseValue) {
        // For example, getValue(null, true) returns true, and getValue(false, true) returns false.
        return (booleanValue != null) ? booleanValue : otherwiseValue;
    }

    protected Category getCategoryFromIntent() {
        return getCategoryFromIntent(getIntent());
    }

    /**
     * Add the corresponding category to the provided intent
     *
     * @param intent   The intent to modify
     * @param category The category we want to add
     */
    protected void setCategoryInIntent(Intent intent, Category category) {
        // A null category leaves the id extra unset. The context extra is added only when a
        // manager is available.
        if (category != null) {
            intent.putExtra("com.solsanor.onesafe.persistence.category.id", category.getId());
        }

        // Also store the persistence context, if there is one provided
        PersistenceManager manager = getPersistenceManager();
        if (manager != null) {
            intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", this.getPersistenceManager()
                    .getPersistenceContext());
        }
    }

    public PersistenceContext getPersistenceContext() {
        Bundle bundle = getIntent().getExtras();
        PersistenceContext persistanceContext;
        // The lookup order is the intent extra, then this activity's preferences, then the default
        // context inside getPersistenceContextFromSharedPrefs. This method never returns null.
        if (bundle != null) {
            persistanceContext = (PersistenceContext) bundle.getSerializable("com.solsanor.onesafe.persistence.persistenceContext");
            if (persistanceContext == null) {
                persistanceContext = getPersistenceContextFromSharedPrefs();
            }
        } else {
            persistanceContext = getPersistenceContextFromSharedPrefs();
        }
        return persistanceContext;
    }

    private PersistenceContext getPersistenceContextFromSharedPrefs() {
        String ctxName = getFromSharedPrefs(
                "com.solsanor.onesafe.preferences.persistence-context",
                PersistenceContext.getDefaultContext().getName());
        PersistenceContext ctx = null;
        // The stored name must be non-empty and known to PersistenceContext. A
        // ContextNotFoundException is logged and handled by the same default fallback below.
        if (StringUtils.hasText(ctxName) && PersistenceContext.contains(ctxName)) {
            try {
                ctx = PersistenceContext.getInstance(ctxName);
            } catch (ContextNotFoundException e) {
                OSLog.e(LOG_TAG, "getPersistenceContextFromSharedPrefs", e);
            }
        }
        if (ctx == null) {
            //If we get here we got into a very bad state
            OSLog.e(LOG_TAG,
                    "PersistenceContext was not locted withing the SharePreferences! THIS IS VERY BAD!!!");
            ctx = PersistenceContext.getDefaultContext();
        }

        return ctx;
    }


    protected String getFromSharedPrefs(String key, String defaultValue) {
        // getPreferences uses a file per activity class, so each subclass keeps its own saved
        // context name. A missing key is first written with the default through a synchronous
        // commit.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (!prefs.contains(key)) {
            //set the key to the default value
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(key, defaultValue);
            ed.commit();
        }
        return prefs.getString(key, defaultValue);
    }

    protected void saveInSharedPreferences() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Map<String, Object> values = getMapForSharedPrefs();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Values whose class is not Integer, Long, Float, Boolean or String are skipped
            // without being stored.
            Class c = entry.getValue().getClass();
            if (Integer.class.isAssignableFrom(c)) {
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (Long.class.isAssignableFrom(c)) {
                editor.putLong(entry.getKey(), (Long) entry.getValue());
            } else if (Float.class.isAssignableFrom(c)) {
                editor.putFloat(entry.getKey(), (Float) entry.getValue());
            } else if (Boolean.class.isAssignableFrom(c)) {
                editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else if (String.class.isAssignableFrom(c)) {
                editor.putString(entry.getKey(), (String) entry.getValue());
            }
        }

        // commit writes synchronously, so the values are on disk before onPause continues.
        editor.commit();
    }

    protected Map<String, Object> getMapForSharedPrefs() {
        // Subclasses extend this map to save their own values. The base adds only the context
        // name, and only when a manager is available.
        Map<String, Object> values = new HashMap<>();
        PersistenceManager manager = getPersistenceManager();
        if (manager != null) {
            values.put("com.solsanor.onesafe.preferences.persistence-context",
                    manager.getPersistenceContext().getName());
        }
        return values;
    }


    @Override
    protected void onPause() {
        // Saving comes before super.onPause, so the context name is stored before the pause
        // completes.
        saveInSharedPreferences();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setWindowFlags();
    }

    public PersistenceManager getPersistenceManager() {
        // A manager set through setPersistenceManager supplies the context. Otherwise it is
        // resolved from the intent and preferences. Callers in this class check the result for
        // null.
        PersistenceContext context = persistenceManager != null
                ? persistenceManager.getPersistenceContext() : getPersistenceContext();
        return PersistenceManager.persistanceContextAvailable(context);
    }

    public void setPersistenceManager(PersistenceManager manager) {
        persistenceManager = manager;
    }

    /**
     * Create a new intent carrying the current persistence context
     *
     * @return The newly created intent
     */
    protected Intent createIntent() {
        // The intent has no target yet; the caller sets the class or action.
        Intent intent = new Intent();
        //add the current persistence context
        PersistenceContext persistenceContext = getPersistenceContext();
        if (persistenceContext != null) {
            intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", persistenceContext);
        }
        return intent;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // hasAnimation returns true in both of its branches, so this always forwards to the
        // superclass.
        if (hasAnimation()) {
            super.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    protected boolean hasAnimation() {
        final String key = "has-animation";
        // A separate preferences file named "has-animation" is shared by every activity. On the
        // first call it is set to true, and the method returns true.
        SharedPreferences has_animation = getSharedPreferences(key, MODE_PRIVATE);
        boolean hasAnimation = has_animation.getBoolean(key, false);
        if (!hasAnimation) {
            has_animation = getSharedPreferences(key, MODE_PRIVATE);
            SharedPreferences.Editor editor = has_animation.edit();
            hasAnimation = true;
            editor.putBoolean(key, true);
            editor.commit();
        }

        return hasAnimation;
    }

    protected View.OnClickListener getLockOnClickListener() {
        return new View.OnClickListener() {
            @Override public void onClick(View v) {
                // When this activity is hosted inside a parent activity, the login page is opened
                // from the parent.
                ActivityUtils.goToLoginPage(BaseActivity.this.getParent() != null
                        ? BaseActivity.this.getParent() : BaseActivity.this);
            }
        };
    }

    /**
     * Reports touch and key events to the ActivityMonitor so the auto-lock timer is restarted.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The monitor is told before dispatch, so even events a view consumes restart the
        // auto-lock timer.
        ActivityMonitor.getInstance().dispatchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events restart the timer in the same way, before dispatch.
        ActivityMonitor.getInstance().dispatchEvent(event);
        return super.dispatchKeyEvent(event);
    }


    @Override protected void onStart() {
        super.onStart();

        //init logger
        OSTracker.getInstance(this).activityStart(this);
    }

    @Override protected void onStop() {
        super.onStop();

        // The tracker hears of the stop after the framework has handled it.
        OSTracker.getInstance(this).activityStop(this);
    }

    /**
     * Subclasses return true to get the transparent theme in onCreate.
     */
    protected boolean isActivityTransparent() {
        return false;
    }
}
