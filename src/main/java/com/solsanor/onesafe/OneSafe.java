package com.solsanor.onesafe;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.parse.Parse;
import com.solsanor.onesafe.core.ActivityLifecycleHandler;
import com.solsanor.onesafe.core.ActivityMonitor;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.OSLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object. It is the context of the whole tree (INSTANCE, getAppContext()), keeps
 * the session listeners that a logout closes (screens, key managers, caches, background jobs),
 * holds the state screens hand to each other (current category, items to share, a pending
 * incoming share, list or card mode, selected tab) and sets up storage, the activity lifecycle
 * handling and the Parse client when the process starts.
 */
public class OneSafe extends Application {

    private static final String LOG_TAG = OneSafe.class.getSimpleName();

    /** Preference key of the Parse server address. */
    public static final String PREF_PARSE_SERVER = "com.solsanor.onesafe.preferences.parse-server";

    /** Preference key of the Parse application id. */
    public static final String PREF_PARSE_APPLICATION_ID = "com.solsanor.onesafe.preferences.parse-application-id";

    /** Parse server used when no preference (or system property onesafe.parse.server) names one. */
    public static final String DEFAULT_PARSE_SERVER = "http://localhost:1337/parse/";

    private static final String DEFAULT_PARSE_APPLICATION_ID = "onesafe";

    /** The running application; set before any other code of the app runs. */
    public static OneSafe INSTANCE;

    /** The Parse client is set up once per process. */
    private static boolean parseInitialized;

    private final List<ApplicationLifecycleListener> listeners = new ArrayList<>();

    private boolean modeCard;

    private int optionnb;

    private Intent intentShare;

    private String decryptShare = "";

    private Object scroolState;

    private String searchString;

    private Category category;

    private final List<Item> listItem = new ArrayList<>();

    /**
     * @return the application context (the running application itself)
     */
    public static Context getAppContext() {
        return INSTANCE;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        INSTANCE = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        PersistenceContext.init();
        registerActivityLifecycleCallbacks(ActivityLifecycleHandler.getInstance());
        addApplicationLifecycleListener(ActivityLifecycleHandler.getInstance());
        addApplicationLifecycleListener(ActivityMonitor.getInstance());
        initParse();
    }

    /**
     * Sets up the Parse client (shared items, image search) with the server of the preference
     * {@link #PREF_PARSE_SERVER}, else of the system property onesafe.parse.server, else
     * {@link #DEFAULT_PARSE_SERVER}.
     */
    private void initParse() {
        if (parseInitialized) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String server = preferences.getString(PREF_PARSE_SERVER,
                System.getProperty("onesafe.parse.server", DEFAULT_PARSE_SERVER));
        String applicationId = preferences.getString(PREF_PARSE_APPLICATION_ID, DEFAULT_PARSE_APPLICATION_ID);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(applicationId)
                // the SDK needs a client key; the server checks only the application id
                .clientKey(applicationId)
                .server(server)
                .build());
        parseInitialized = true;
        OSLog.i(LOG_TAG, "Parse server: " + server);
    }

    /**
     * Registers a listener told of login and logout; a listener already registered is not added twice.
     */
    public void addApplicationLifecycleListener(ApplicationLifecycleListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeApplicationLifecycleListener(ApplicationLifecycleListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The user is authenticated: tells every registered listener.
     */
    public void login() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (ApplicationLifecycleListener listener : copyListeners()) {
                    listener.login(OneSafe.this);
                }
            }
        });
    }

    /**
     * Closes the session: every registered listener drops what it holds (keys, caches, open
     * screens). Jobs call it from their own threads; the listeners are run on the main thread.
     */
    public void logout() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                OSLog.d(LOG_TAG, "logout");
                for (ApplicationLifecycleListener listener : copyListeners()) {
                    try {
                        listener.logout(OneSafe.this);
                    } catch (RuntimeException e) {
                        OSLog.e(LOG_TAG, "logout failed in " + listener, e);
                    }
                }
            }
        });
    }

    /** Listeners add or remove themselves while being told, so the fan-out walks a copy. */
    private List<ApplicationLifecycleListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public boolean isModeCard() {
        return modeCard;
    }

    public void setModeCard(boolean modeCard) {
        this.modeCard = modeCard;
    }

    public int getOptionnb() {
        return optionnb;
    }

    public void setOptionnb(int optionnb) {
        this.optionnb = optionnb;
    }

    /**
     * @return the share intent received from another app and not handled yet, or null
     */
    public Intent getIntentShare() {
        return intentShare;
    }

    public void setIntentShare(Intent intentShare) {
        this.intentShare = intentShare;
    }

    /**
     * @return the link of a received share waiting to be downloaded, "" when there is none
     */
    public String getDecryptShare() {
        return decryptShare;
    }

    public void setDecryptShare(String decryptShare) {
        this.decryptShare = decryptShare != null ? decryptShare : "";
    }

    public void setScroolState(Object scroolState) {
        this.scroolState = scroolState;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    /**
     * @return the category the item list shows
     */
    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Keeps the items chosen for sharing (replacing those kept before).
     */
    public void setListItem(List<Item> items) {
        listItem.clear();
        if (items != null) {
            listItem.addAll(items);
        }
    }

    /**
     * Adds the items kept for sharing to the given list.
     */
    public void getListItem(List<Item> out) {
        out.addAll(listItem);
    }

    /**
     * A part of the application told when the user logs in and when the session is closed.
     */
    public interface ApplicationLifecycleListener {

        /**
         * The session is closed: drop whatever needs the user's keys.
         */
        void logout(Context context);

        /**
         * The user has been authenticated.
         */
        default void login(Context context) {
        }
    }
}
