/*
 * Keeps one shared Dropbox session for the app: the stored access token decides whether an account
 * counts as linked, and the Dropbox client is rebuilt whenever that token changes. startup creates
 * the "DROPBOX" persistence context and the file manager, then forwards file manager sync events
 * to registered listeners. shutdown stops syncing, and unlinkAccount also deletes the stored
 * credentials and the local Dropbox database and files. An app logout triggers shutdown, which
 * keeps the account linked.
 */
package com.solsanor.onesafe.dropbox;

import android.app.Activity;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.dropbox.io.DbxFileManager;
import com.solsanor.onesafe.persistence.ContextNotFoundException;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DbxManager implements OneSafe.ApplicationLifecycleListener, DbxFileManager.DbxSyncCallback {

    private static final String LOG_TAG = DbxManager.class.getSimpleName();

    /**
     * Cached client, valid only while dbxClientToken matches the token currently stored in
     * preferences.
     */
    private DbxClientV2 dbxClient;
    private String dbxClientToken;
    private String lastLog;
    private DbxFileManager dbxFileMgr;
    private List<EventListener> eventListeners;
    private UnlinkListener unlinkListener;

    /**
     * The token is read from preferences on every call, so a relink with a new token builds a
     * fresh client. If the token was removed, the client is rebuilt with a null token.
     */
    public DbxClientV2 getDbxClient() {
        String accessToken = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).getString("dropbox-access-token", null);
        // Objects.equals treats two null tokens as equal, so an unlinked state does not rebuild
        // the client on every call.
        if (dbxClient == null || !Objects.equals(accessToken, dbxClientToken)) {
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(OneSafe.getAppContext().getString(R.string.oneSafe) + "/4.5.6").
                    withHttpRequestor(new OkHttp3Requestor(DbxServerConfig.getOkHttpClient())).
                    build();

            this.dbxClientToken = accessToken;
            this.dbxClient = new DbxClientV2(requestConfig, accessToken, DbxServerConfig.getHost());
        }
        return this.dbxClient;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first call to getInstance.
     */
    private static class SingletonHolder {
        public static final DbxManager INSTANCE = new DbxManager();
    }

    private DbxManager() {
        this.eventListeners = new ArrayList<>();
    }

    public static DbxManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only the presence of the key counts, not its value. Removing the key in shutdown(true) is
     * what makes this return false.
     */
    public boolean isLinked() {
        return PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).contains("dropbox-access-token");
    }

    public void addEventListener(EventListener listener) {
        this.eventListeners.add(listener);
    }

    public boolean removeEventListener(EventListener listener) {
        return this.eventListeners.remove(listener);
    }

    public AccountInfo getAccountInfo() throws AccountNotLinkedException {
        if (!this.isLinked()) {
            throw new AccountNotLinkedException();
        }
        return new AccountInfo();
    }

    /**
     * Starts the Dropbox OAuth2 authentication flow from the given activity.
     */
    public void linkAccount(Activity activity) {
        OSLog.d(LOG_TAG, "linkToDropbox:begin");
        Auth.startOAuth2Authentication(activity, "YOUR_DROPBOX_APP_KEY", null, null, null, DbxServerConfig.getHost().getWeb());
        OSLog.d(LOG_TAG, "linkToDropbox:complete");
    }



    /**
     * Returns true only if the account is linked and no ContextNotFoundException was thrown.
     * Otherwise nothing is started.
     */
    public boolean startup() {
        boolean result = false;
        if (this.isLinked()) {
            try {
                // Reuses an existing context so a repeated startup does not create a second
                // database for the same name.
                if (!PersistenceContext.contains("DROPBOX")) {
                    PersistenceContext.createInstance("DROPBOX", OneSafe.getAppContext().getDatabasePath("dropboxOneSafe.sqlite"), FileUtils.buildFilePath(OneSafe.getAppContext().getFilesDir(), "FileContextDropbox"));
                }
                for (EventListener listener : this.eventListeners) {
                    listener.onStart();
                }
                if (this.dbxFileMgr == null) {
                    this.dbxFileMgr = new DbxFileManager();
                }
                // The callback is registered before forceSync so that events from this first sync
                // already reach the listeners.
                DbxFileManager.addDbxSyncCallback(this);
                this.dbxFileMgr.forceSync();
                // Registers for app logout so that logout() can stop syncing.
                OneSafe.INSTANCE.addApplicationLifecycleListener(this);
                result = true;
            } catch (ContextNotFoundException e) {
                OSLog.e(LOG_TAG, "ContextNotFoundException occurred while starting Dropbox.", e);
            }
        }
        return result;
    }

    public void shutdown() {
        this.shutdown(false);
    }

    /**
     * Does nothing when no token is stored. With mustShutdownNotLinked true it also erases the
     * stored credentials and cursor, which ends the linked state.
     */
    private void shutdown(boolean mustShutdownNotLinked) {
        OSLog.i(LOG_TAG, "shutdown: begin");
        if (isLinked()) {
            lastLog = null;
            try {
                for (EventListener listener : eventListeners) {
                    listener.onShutdown();
                }
                DbxFileManager.removeDbxSyncCallback(this);
                if (dbxFileMgr != null) {
                    dbxFileMgr.shutdown();
                }
                if (mustShutdownNotLinked) {
                    PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext())
                            .edit()
                            .remove("dropbox-access-token")
                            .remove("dropbox-full-name")
                            .remove("dropbox-cursor")
                            .apply();
                    // Clears the result kept by the Dropbox auth activity so a later link does not
                    // pick up the old authorization.
                    AuthActivity.result = null;
                    if (unlinkListener != null) {
                        unlinkListener.onAccountUnlinked();
                    }
                }
            } catch (Exception e) {
                OSLog.e(LOG_TAG, "Exception occurred while stoping Dropbox.", e);
            }
            // Runs even after an exception, so the next startup always builds a new file manager.
            dbxFileMgr = null;
        }
        OSLog.i(LOG_TAG, "shutdown complete");
    }


    public void unlinkAccount() {
        OSLog.d(LOG_TAG, "unlinkAccount:begin");
        // Iterates over a copy so a listener can remove itself in onUnlink without a
        // ConcurrentModificationException.
        for (EventListener listener : new ArrayList<>(this.eventListeners)) {
            listener.onUnlink();
        }
        // Listeners above are notified while the account still counts as linked. Here the token is
        // removed and syncing stops before the local data is deleted.
        shutdown(true);
        if (PersistenceContext.contains("DROPBOX")) {
            try {
                PersistenceContext remoteRootContext = PersistenceContext.getInstance("DROPBOX");
                // The database is dropped before the manager and context are unregistered, and
                // both are removed so the next startup creates them again from scratch.
                PersistenceManager.getInstance(remoteRootContext).dropDatabase();
                FileUtils.delete(remoteRootContext.getDataDirectory());
                PersistenceManager.removeInstance(remoteRootContext);
                PersistenceContext.remove(remoteRootContext);
            } catch (Exception e) {
                OSLog.e(LOG_TAG, "unlinkAccount : Cannot locate PersistenceContext for DROPBOX!", e);
            }
        }
        OSLog.d(LOG_TAG, "unlinkAccount:complete");
    }

    public class AccountInfo {

        private String displayName;

        private AccountInfo() {
            // Shows the loading text until a full name has been stored under "dropbox-full-name".
            this.displayName = OneSafe.INSTANCE.getString(R.string.loading___);
            if (PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).contains("dropbox-full-name")) {
                this.displayName = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).getString("dropbox-full-name", null);
            }
        }

        public String getDisplayName() {
            return this.displayName;
        }
    }

    public interface EventListener {
        void onStart();

        void onShutdown();

        void onSyncComplete();

        void onSyncInProgress();

        void onSyncFailure();

        void onSyncUpdateLog(String lastLog);

        void onUnlink();
    }

    public static class AccountNotLinkedException extends OneSafeException {
        public AccountNotLinkedException() {
            super("User's Dropbox Account is not linked. Account information is not available.");
        }
    }

    @Override
    public void logout(Context context) {
        this.shutdown();
    }

    @Override
    public void onSyncComplete() {
        for (EventListener listener : this.eventListeners) {
            listener.onSyncComplete();
        }
    }

    @Override
    public void onSyncInProgress() {
        for (EventListener listener : this.eventListeners) {
            listener.onSyncInProgress();
        }
    }

    @Override
    public void onSyncFailure() {
        for (EventListener listener : this.eventListeners) {
            listener.onSyncFailure();
        }
    }

    @Override
    public void onSyncUpdateLog(String updateLog) {
        // Cached so getLastLog can show the latest message to screens that register later.
        // shutdown resets it to null.
        this.lastLog = updateLog;
        for (EventListener listener : this.eventListeners) {
            listener.onSyncUpdateLog(updateLog);
        }
    }

    public String getLastLog() {
        return lastLog;
    }

    public void setUnlinkListener(UnlinkListener unlinkListener) {
        this.unlinkListener = unlinkListener;
    }

    public interface UnlinkListener {
        void onAccountUnlinked();
    }

}
