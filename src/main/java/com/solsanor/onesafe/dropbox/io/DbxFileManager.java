/*
 * Keeps the app's Dropbox-backed data directory in step with the user's Dropbox account and
 * reports progress to registered listeners. forceSync starts one background task. The task lists
 * the whole remote tree and fetches changes from a saved cursor. It applies each changed entry
 * locally through the folder and file path listeners, then reconciles local files against the
 * remote listing. Finally it saves the cursor and long-polls for further changes. Local edits go
 * to Dropbox through the coordination consumer, and sendUpdateLog turns the pending download and
 * upload counts into a progress text. Network failures are retried every 30 seconds until the
 * task's thread is interrupted, which shutdown causes by cancelling the task.
 */
package com.solsanor.onesafe.dropbox.io;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeleteErrorException;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderLongpollResult;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.io.sync.CoordinationEvent;
import com.solsanor.onesafe.io.sync.CoordinationManager;
import com.solsanor.onesafe.io.sync.LocalFileHandle;
import com.solsanor.onesafe.persistence.ContextNotFoundException;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DbxFileManager {

    private static final String LOG_TAG = DbxFileManager.class.getSimpleName();
    /**
     * Static, so every manager reports to the same listeners; a copy-on-write list lets callbacks
     * be added or removed while the sync thread is iterating over it.
     */
    private static List<DbxSyncCallback> dbxSyncCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Non-null while a sync runs, so forceSync starts nothing new; the task clears it in its
     * finally block. Because waitForNextUpdate loops until interrupted, it normally stays set
     * until shutdown cancels it.
     */
    private FutureTask<Void> syncTask;
    private DbxPathListener directoryPathListener;
    private DbxPathListener filePathListener;
    private DbxLocalCoordinationConsumer dbxConsumer;

    /**
     * Entries of the current batch not yet applied locally; processMetadatas removes them from the
     * front as it goes.
     */
    private List<Metadata> remainingMetadatas = new ArrayList<>();
    /**
     * The whole current batch, kept beside remainingMetadatas so progress can be shown as
     * done/total.
     */
    private List<Metadata> totalMetadatas = new ArrayList<>();

    private PersistenceContext persistenceContext = PersistenceContext.getInstance("DROPBOX");

    public static boolean removeDbxSyncCallback(DbxSyncCallback callback) {
        return dbxSyncCallbacks.remove(callback);
    }

    public static void addDbxSyncCallback(DbxSyncCallback callback) {
        dbxSyncCallbacks.add(callback);
    }

    public DbxFileManager() throws ContextNotFoundException {
        // All three helpers share one Dropbox client and this persistence context, so remote and
        // local paths resolve against the same data directory.
        filePathListener = new DbxFilePathListener(DbxManager.getInstance().getDbxClient(), persistenceContext);
        directoryPathListener = new DbxDirectoryPathListener(DbxManager.getInstance().getDbxClient(), persistenceContext);
        dbxConsumer = new DbxLocalCoordinationConsumer(DbxManager.getInstance().getDbxClient(), this, persistenceContext);

        File rootDir = persistenceContext.getDataDirectory();

        File directory = new File(rootDir, "RootUserDocument");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        directory = KeyManagerFactory.getInstance(persistenceContext).getUserKeysDir();
        if (!directory.exists()) {
            directory.mkdirs();
        }

        CoordinationManager coordinationManager = CoordinationManager.getInstance(persistenceContext);
        // Registering the consumer lets local file changes reach it as coordination events, which
        // it uploads to Dropbox.
        coordinationManager.addLocalConsumer(dbxConsumer);
    }

    public void shutdown() {
        if (syncTask != null) {
            OSLog.d(LOG_TAG, "Cancelling syncTask.");
            // Passing true interrupts the running thread, and every retry loop below checks the
            // interrupt flag, so the task stops after its current call or sleep.
            syncTask.cancel(true);
        }

        if (dbxConsumer != null) {
            // The consumer is deregistered before it is shut down, so no new coordination events
            // are sent to it afterwards.
            CoordinationManager.getInstance(persistenceContext).removeLocalConsumer(dbxConsumer);
            dbxConsumer.shutdown();
        }
        persistenceContext = null;
    }

    public void forceSync() {
        if (syncTask == null) {
            Runnable syncRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                    OSLog.i(LOG_TAG, "Performing forceSync");
                    DbxClientV2 client = DbxManager.getInstance().getDbxClient();
                    // Preference key under which the account display name is cached; it is fetched
                    // only once, and a failure is just printed without stopping the sync.
                    String dropboxUser = "dropbox-full-name";
                    if (!PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).contains(dropboxUser)) {
                        try {
                            FullAccount account = client.users().getCurrentAccount();
                            PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).edit().putString(dropboxUser, account.getName().getDisplayName()).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    sendUpdateLog(OneSafe.getAppContext().getString(R.string.downloading_metadatas), false);
                    // This full recursive listing is used only at the end, by fullReconcile, to
                    // compare the remote tree with local files.
                    List<Metadata> dbxMetadatas = getAllDbxFiles(client);


                    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
                    // The cursor saved by the last completed pass; with none stored,
                    // processDropboxFirstDownload reads the first page and returns its cursor, and
                    // processUpdate continues from there.
                    String cursor = SP.getString("dropbox-cursor", null);

                    List<Metadata> metadatas = new ArrayList<>();
                    if (cursor == null) {
                        cursor = processDropboxFirstDownload(client, metadatas);
                    }
                    processUpdate(client, cursor, metadatas, dbxMetadatas, true);
                    } finally {
                    // Clearing in finally lets a later forceSync start again even after an
                    // exception or a cancel.
                    syncTask = null;
                    }
                }
            };
            // Wrapping the runnable in a FutureTask is what lets shutdown cancel and interrupt it;
            // a new cached thread pool is created for each started sync.
            syncTask = new FutureTask<Void>(syncRunnable, null);
            Executors.newCachedThreadPool().submit(syncTask);
        }
    }

    /**
     * Returns every remote entry across all pages, or null if the thread is interrupted before the
     * listing completes.
     */
    private List<Metadata> getAllDbxFiles(DbxClientV2 client) {
        List<Metadata> entries = new ArrayList<>();
        while (!Thread.currentThread().isInterrupted()) {
            try {
                ListFolderResult list = client.files().listFolderBuilder("").withRecursive(true).start();
                entries.addAll(list.getEntries());
                if (list.getHasMore()) {
                    String cursor = list.getCursor();
                    // If there are more entries, loop until there are no more entries
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // A failed continue call is retried with the same cursor after 30
                            // seconds, so pages already added are kept and none is added twice.
                            ListFolderResult listMore = client.files().listFolderContinue(cursor);
                            entries.addAll(listMore.getEntries());
                            cursor = listMore.getCursor();
                            if (!listMore.getHasMore()) {
                                return entries;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            sendUpdateLog(OneSafe.getAppContext().getString(R.string.error_metadatas, e.getMessage()), true);
                            try {
                                Thread.sleep(TimeUnit.SECONDS.toMillis(30));
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                    // Reached only when interruption ends the inner loop before the last page
                    // arrives.
                    return null;
                } else {
                    return entries;
                }
            } catch (Exception e) {
                // Only a failure of the first page call lands here; nothing was added yet, so the
                // listing restarts from scratch after the wait.
                e.printStackTrace();

                sendUpdateLog(OneSafe.getAppContext().getString(R.string.error_metadatas, e.getMessage()), true);
                try {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(30));
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                continue;
            }
        }
        return null;
    }

    private String processDropboxFirstDownload(DbxClientV2 client, List<Metadata> metadatas) {
        // Only the first page is added here; the returned cursor points past it, so
        // processUpdate's continue calls fetch the remaining pages. Returns null if interrupted
        // before the first page succeeds.
        while (!Thread.currentThread().isInterrupted()) {
        try {
            sendUpdateLog(OneSafe.getAppContext().getString(R.string.downloading_metadatas), false);
            ListFolderResult list = client.files().listFolderBuilder("").withRecursive(true).start();

            metadatas.addAll(list.getEntries());
            return list.getCursor();

        } catch (Exception e) {
            e.printStackTrace();

            sendUpdateLog(OneSafe.getAppContext().getString(R.string.error_metadatas, e.getMessage()), true);

            try {
                Thread.sleep(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        }
        return null;
    }

    private void processUpdate(DbxClientV2 client, String cursor, List<Metadata> metadatas, List<Metadata> dbxMetadatas , boolean endNotify) {
        // Pages are fetched until getHasMore is false; after a failure listeners get onSyncFailure
        // and the same cursor is retried 30 seconds later.
        while (!Thread.currentThread().isInterrupted()) {
            for (DbxSyncCallback callback : dbxSyncCallbacks) {
                callback.onSyncInProgress();
            }
            try {
                ListFolderResult list = client.files().listFolderContinue(cursor);
                metadatas.addAll(list.getEntries());

                cursor = list.getCursor();
                if (!list.getHasMore()) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();

                for (DbxSyncCallback callback : dbxSyncCallbacks) {
                    callback.onSyncFailure();
                }
                sendUpdateLog(OneSafe.getAppContext().getString(R.string.error_metadatas, e.getMessage()), true);

                try {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(30));
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Shortest paths first, so parents are handled before their children
        Collections.sort(metadatas, new Comparator<Metadata>() {
            @Override
            public int compare(Metadata lm, Metadata rm) {
                // Comparing lengths puts, for example, "/a" (length 2) before "/a/b.plist" (length
                // 10); entries of equal length keep their relative order because the sort is
                // stable.
                return (lm.getPathLower().length() - rm.getPathLower().length());
            }
        });
        // Both lists take the same batch: totalMetadatas stays fixed for the progress total while
        // processMetadatas drains remainingMetadatas.
        totalMetadatas.addAll(metadatas);
        remainingMetadatas.addAll(metadatas);
        processMetadatas();
        if (endNotify) {
            // Only the top-level pass from forceSync reconciles; updates triggered by the long
            // poll pass false and skip it.
            fullReconcile(client, dbxMetadatas);
        }
        for (DbxSyncCallback callback : dbxSyncCallbacks) {
            callback.onSyncComplete();
        }
        sendUpdateLog(OneSafe.getAppContext().getString(R.string.synchronization_complete), false);

        // If interrupted, the cursor is not saved, so the next forceSync fetches the same changes
        // again from the previous cursor.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());

        // The cursor is saved only after the batch has been applied, so a stored cursor always
        // marks changes already handled.
        SP.edit().putString("dropbox-cursor", cursor).apply();
        if (endNotify) {
            // Only the top-level call enters the polling loop; the nested call made from
            // waitForNextUpdate passes false and returns to that loop instead of starting another
            // one.
            waitForNextUpdate(client);
        }
    }

    private String createUpdateLog() {
        // Each count array is used as [0] categories, [1] cards; the consumer's array is used as
        // [0] remaining categories, [1] total categories, [2] remaining cards, [3] total cards.
        // Done is total minus remaining: with 5 cards and 2 left the card line reads "3/5".
        int[] remainingObjects = countObjectsToBeProcessed(Collections.synchronizedList(remainingMetadatas));
        int[] totalObjects = countObjectsToBeProcessed(Collections.synchronizedList(totalMetadatas));
        int[] consumerPathsObjects = dbxConsumer.countObjectsToBeProcessed();
        for (DbxSyncCallback callback : dbxSyncCallbacks) {
            callback.onSyncInProgress();
        }
        String log = null;
        // Returns null when neither downloads nor uploads have anything pending.
        if (totalObjects[0] > 0 || consumerPathsObjects[0] > 0) {
            log = OneSafe.getAppContext().getString(R.string.category);
            if (totalObjects[0] > 0) {
                log += " | \u2b07\ufe0f " + (totalObjects[0] - remainingObjects[0]) + "/" + totalObjects[0];
            }
            if (consumerPathsObjects[0] > 0) {
                log += " | \u2b06\ufe0f " + (consumerPathsObjects[1] - consumerPathsObjects[0]) + "/" + consumerPathsObjects[1];
            }
            log += "\n";
        }
        if (totalObjects[1] > 0 || consumerPathsObjects[2] > 0) {
            if (log == null) log = "";
            log += OneSafe.getAppContext().getString(R.string.card);
            if (totalObjects[1] > 0) {
                log += " | \u2b07\ufe0f " + (totalObjects[1] - remainingObjects[1]) + "/" + totalObjects[1];
            }
            if (consumerPathsObjects[2] > 0) {
                log += " | \u2b06\ufe0f " + (consumerPathsObjects[3] - consumerPathsObjects[2]) + "/" + consumerPathsObjects[3];
            }
        }
        return log;
    }

    // [0] unique categories
    // [1] unique cards
    private int[] countObjectsToBeProcessed(List<Metadata> processedMetadatas) {
        // An entry whose path ends in category-info.plist counts toward its category id, and any
        // other entry toward its item id; ids are counted once however many files share them, and
        // paths with no id are skipped.
        List<String> uniqueCategories = new ArrayList<>();
        List<String> uniqueCards = new ArrayList<>();
        // Locking the list passed in keeps iteration within that list's own synchronized wrapper.
        synchronized (processedMetadatas) {
            for (Metadata metadata : processedMetadatas) {
                if (metadata.getPathDisplay().endsWith("category-info.plist")) {
                    String categoryId = DbxPathListener.getCategoryId(metadata.getPathDisplay());
                    if (categoryId != null && !uniqueCategories.contains(categoryId)) {
                        uniqueCategories.add(categoryId);
                    }
                } else {
                    String cardId = DbxPathListener.getItemId(metadata.getPathDisplay());
                    if (cardId != null && !uniqueCards.contains(cardId)) {
                        uniqueCards.add(cardId);
                    }
                }
            }
        }
        return new int[]{uniqueCategories.size(), uniqueCards.size(), 0, 0};
    }

    private void processMetadatas() {
        // Always works on the head entry and removes it only after its listener returns, so an
        // entry that throws stays first and is retried every 30 seconds.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                if (remainingMetadatas.size() != 0) {
                    Metadata metadata = remainingMetadatas.get(0);
                    if (metadata instanceof FolderMetadata) {
                        directoryPathListener.onPathChange(metadata);
                    } else if (metadata instanceof FileMetadata) {
                        this.filePathListener.onPathChange(metadata);
                    } else if (metadata instanceof DeletedMetadata) {
                        // Deletions go through the folder listener whether the removed path was a
                        // file or a folder.
                        directoryPathListener.performDelete(metadata);
                    }
                    remainingMetadatas.remove(0);
                    if (remainingMetadatas.size() == 0) {
                        // Clearing the total once the batch is drained makes the download part
                        // vanish from the next progress text.
                        totalMetadatas.clear();
                    }
                    // With null and no error flag, sendUpdateLog sends generated progress text
                    // while anything is still pending, and null otherwise.
                    sendUpdateLog(null, false);
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();

                for (DbxSyncCallback callback : dbxSyncCallbacks) {
                    callback.onSyncFailure();
                }
                sendUpdateLog(OneSafe.getAppContext().getString(R.string.download_error, e.getMessage()), false);

                try {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(30));
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Runs on both normal exit and interruption, so entries not yet applied are dropped from
        // the lists.
        totalMetadatas.clear();
        remainingMetadatas.clear();
    }

    private void fullReconcile(DbxClientV2 client, List<Metadata> dbxMetadatas) {
        // Keys are Dropbox lower-case paths; every key still left after the local walk is treated
        // as existing only remotely.
        HashMap<String, Metadata> dbxHashMap = new HashMap<>();
        for (Metadata metadata : dbxMetadatas) {
            dbxHashMap.put(metadata.getPathLower(), metadata);
        }
        // Reconcile local to dropbox by adding new local filesystem files and folders
        File rootDir = persistenceContext.getDataDirectory();
        if (rootDir.exists()) {
            File[] fileList = persistenceContext.getDataDirectory().listFiles();
            // Each top-level item is walked recursively, so the whole local tree is compared.
            for (File file : fileList) {
                reconcileCreateNewLocalFilesOnDbx(dbxHashMap, file);
            }
        }
        // If anything existed in the remote only, delete it
        reconcileDeleteFilesOnDbx(client, dbxHashMap);
    }

    private void reconcileCreateNewLocalFilesOnDbx(HashMap<String, Metadata> dbxHashMap, File file) {

        // The data directory prefix is stripped and the rest lower-cased to match Dropbox's
        // path_lower, e.g. "<dataDir>/RootUserDocument/A.plist" becomes
        // "/rootuserdocument/a.plist".
        Metadata dbxMetadata = dbxHashMap.get(file.getPath().replace(persistenceContext.getDataDirectory().getPath(), "").toLowerCase());


        // if it doesn't exist on Dropbox just create it
        if (dbxMetadata == null) {
            // mark this file as having a create event
            dbxConsumer.onEventNotify(CoordinationEvent.CREATE, new LocalFileHandle(persistenceContext, file));
        } else if (!file.isDirectory() && dbxMetadata instanceof FileMetadata && file.lastModified() > ((FileMetadata) dbxMetadata).getClientModified().getTime()) {
            // Only files whose local modification time, in milliseconds, is later than Dropbox's
            // client-modified time are sent as modified; directories and older or equal files are
            // just matched.
            dbxConsumer.onEventNotify(CoordinationEvent.MODIFY, new LocalFileHandle(persistenceContext, file));
            // Removing each matched key keeps that path out of the delete pass that follows.
            dbxHashMap.remove(dbxMetadata.getPathLower());
        } else {
            dbxHashMap.remove(dbxMetadata.getPathLower());
        }

        // Recursion continues into every local subdirectory, whether or not it already existed
        // remotely.
        if (file.exists() && file.isDirectory()) {
            File[] fileList = file.listFiles();
                for (File tmpFile : fileList) {
                    reconcileCreateNewLocalFilesOnDbx(dbxHashMap, tmpFile);
                }
        }
    }

    private void reconcileDeleteFilesOnDbx(DbxClientV2 client, HashMap<String, Metadata> dbxHashMap) {
        // Deletes one key per round until the map is empty or the thread is interrupted; a key is
        // removed only after deletion succeeds or Dropbox reports it already missing.
        while (!Thread.currentThread().isInterrupted()) {
            if (dbxHashMap.size() == 0) {
                return;
            }

            Iterator<String> it = dbxHashMap.keySet().iterator();
            String key = null;
            if (it.hasNext()) {
                key = it.next();
            }
            try {
                client.files().deleteV2(key);
                dbxHashMap.remove(key);
            } catch (DeleteErrorException e) {
                // Deleting a folder also removes its children on Dropbox, so their later deletes
                // fail with not-found, which counts as done.
                if (e.errorValue.isPathLookup() && e.errorValue.getPathLookupValue().isNotFound()) {
                    dbxHashMap.remove(key);
                    continue;
                }
                e.printStackTrace();

                // On any other error the key stays in the map and deletion is tried again after 30
                // seconds.
                try {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(30));
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            } catch (DbxException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(30));
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private void waitForNextUpdate(DbxClientV2 client) {
        // Long-poll timeout in seconds: two minutes becomes 120.
        long timeout = TimeUnit.MINUTES.toSeconds(2);
        while (!Thread.currentThread().isInterrupted()) {

            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
            // Read on every round because each processUpdate call saves a newer cursor; with no
            // saved cursor polling stops.
            String cursor = SP.getString("dropbox-cursor", null);
            if (cursor == null) {
                return;
            }
            try {
                // The long poll only signals that something changed; processUpdate then fetches
                // the entries from the same cursor.
                ListFolderLongpollResult result = client.files().listFolderLongpoll(cursor, timeout);
                if (result.getChanges()) {
                    processUpdate(client, cursor, new ArrayList<Metadata>(), null, false);
                }
                Long backoff = result.getBackoff();
                // When Dropbox sends a backoff, the thread waits that many seconds before polling
                // again.
                if (backoff != null) {
                    try {
                        System.out.printf("backing off for %d secs...\n", backoff);
                        Thread.sleep(TimeUnit.SECONDS.toMillis(backoff));
                    } catch (InterruptedException e) {
                        // keep the interrupt so the loop ends
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                }
            } catch (DbxException e) {
                e.printStackTrace();
                try {
                    // Failed polls are retried after 30 seconds with a freshly read cursor.
                    Thread.sleep(TimeUnit.SECONDS.toMillis(30));
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void sendUpdateLog(String message, boolean errorMessage) {
        for (DbxSyncCallback callback : dbxSyncCallbacks) {
            // Non-error messages are replaced by the generated progress text while anything is
            // pending; error messages pass through unchanged. The text is rebuilt for every
            // callback, and each rebuild also calls onSyncInProgress on all callbacks.
            if (!errorMessage && (remainingMetadatas.size() > 0 || totalMetadatas.size() > 0 || dbxConsumer.remainingPathsToBeProccessed.size() > 0)) {
                message = createUpdateLog();
            }
            callback.onSyncUpdateLog(message);
        }
    }

    /**
     * Callbacks run on whichever thread calls into this class, for a sync that is the task's
     * background thread.
     */
    public interface DbxSyncCallback {
        void onSyncInProgress();

        void onSyncUpdateLog(String log);

        void onSyncComplete();

        void onSyncFailure();
    }
}
