/*
 * Queues local file changes and replays them against Dropbox on a background task. onEventNotify
 * keeps only the latest event per path, appends the path once to an ordered queue and once to a
 * list of every path seen, then calls startProcessing. startProcessing runs processUpload on an
 * executor unless a task already exists. processUpload takes paths from the front of the queue and
 * uploads files, creates folders or deletes remotely; on failure it puts the path back at the
 * front and retries after 30 seconds. The event map and the queue are changed together under this
 * object's lock, and countObjectsToBeProcessed reads both path lists to report progress.
 */
package com.solsanor.onesafe.dropbox.io;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.DeleteErrorException;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.io.OsFileInfo;
import com.solsanor.onesafe.io.sync.CoordinationConsumer;
import com.solsanor.onesafe.io.sync.CoordinationEvent;
import com.solsanor.onesafe.io.sync.FileHandle;
import com.solsanor.onesafe.persistence.ContextNotFoundException;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DbxLocalCoordinationConsumer implements CoordinationConsumer {

    private static final String LOG_TAG = "DbxLocalCoordinationConsumer";

    /**
     * Holds the latest pending event for each path; a newer event for the same path replaces the
     * older one before it is processed.
     */
    private final Map<String, EventToBeProccessed> mRemainingEventsToBeProccessed;
    /**
     * Processing order of pending paths, each path held once; a failed path is moved back to index
     * 0.
     */
    final List<String> remainingPathsToBeProccessed;
    /**
     * Every path queued since the last run finished, including ones already done; processUpload
     * clears it when it ends, and countObjectsToBeProcessed reads it for the totals.
     */
    private final List<String> mAllPathsToBeProccessed;
    /**
     * Non-null while a processing run is scheduled or active; startProcessing uses it to avoid
     * starting a second run, and shutdown nulls it to stop retries.
     */
    private FutureTask<Void> mSyncTask;
    private DbxClientV2 mDbxClientV2;
    private DbxFileManager mDbxFileManager;

    private PersistenceContext mPersistenceContext;

    public DbxLocalCoordinationConsumer(DbxClientV2 dbxClientV2, DbxFileManager dbxFileManager, PersistenceContext persistenceContext) throws ContextNotFoundException {
        mDbxClientV2 = dbxClientV2;
        mDbxFileManager = dbxFileManager;
        mPersistenceContext = persistenceContext;
        mRemainingEventsToBeProccessed = Collections.synchronizedMap(new HashMap<>());
        remainingPathsToBeProccessed = Collections.synchronizedList(new ArrayList<>());
        mAllPathsToBeProccessed = Collections.synchronizedList(new ArrayList<>());
    }

    @Override
    public synchronized void onEventNotify(CoordinationEvent eventType, FileHandle fileHandle) {
        EventToBeProccessed curEventToBeProcessed = new EventToBeProccessed(eventType, fileHandle);

        String curPath = fileHandle.getFileInfo().getPath();

        // put replaces any earlier event for the path, so a CREATE followed by a MODIFY before
        // processing leaves only the MODIFY to run.
        mRemainingEventsToBeProccessed.put(curPath, curEventToBeProcessed);

        if (!remainingPathsToBeProccessed.contains(curPath)) {
            remainingPathsToBeProccessed.add(curPath);
        }

        if (!mAllPathsToBeProccessed.contains(curPath)) {
            mAllPathsToBeProccessed.add(curPath);
        }

        startProcessing();
    }

    /**
     * Both callers hold this object's lock while this method checks and sets mSyncTask.
     */
    private void startProcessing() {
        if (mSyncTask == null) {
            mSyncTask = new FutureTask<>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    processUpload();
                    // An event that came while the loop was ending starts the next task
                    synchronized (DbxLocalCoordinationConsumer.this) {
                        mSyncTask = null;
                        if (!mRemainingEventsToBeProccessed.isEmpty()) {
                            startProcessing();
                        }
                    }
                    return null;
                }
            });
            // Each run gets a new cached thread pool; because the FutureTask runs the work,
            // cancel(true) in shutdown can interrupt the worker thread.
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.submit(mSyncTask);
        }
    }

    private void processUpload() {

        String curErrorMessage;

        while (true) {

            // Each pass first sends an update log with no message before it takes the next path.
            mDbxFileManager.sendUpdateLog(null, false);

            String curPath;
            EventToBeProccessed curEventToBeProcessed;
            // The map and the list change together, under the lock onEventNotify holds
            synchronized (this) {
                // Use remainingPathsToBeProccessed so that error path are put as first item.
                curPath = remainingPathsToBeProccessed.get(0);
                curEventToBeProcessed = mRemainingEventsToBeProccessed.get(curPath);

                // Always remove first the event and then process it.
                mRemainingEventsToBeProccessed.remove(curPath);
                remainingPathsToBeProccessed.remove(0);
            }

            OSLog.d(LOG_TAG, "onEvent: SyncEvent:[" + curEventToBeProcessed.event + "] Path:[" + curPath + "] Modified:[" + curEventToBeProcessed.fileHandle.getFileInfo().getLastModified() + "] Size: [" + curEventToBeProcessed.fileHandle.getFileInfo().getSize() + "]");
            // process the event or set an error
            try {
                // A failure in any handler leaves this switch through the catch blocks below, so
                // the empty-map check after it runs only on success.
                switch (curEventToBeProcessed.event) {
                    case CREATE:
                        create(curEventToBeProcessed.fileHandle);
                        break;
                    case MODIFY:
                        modify(curEventToBeProcessed.fileHandle);
                        break;
                    case DELETE:
                        delete(curEventToBeProcessed.fileHandle);
                        break;
                    default:
                        // do nothing
                        break;
                }

                // The loop ends once no event is pending; this size check is made outside the
                // lock, and an event that arrives just after it is picked up by the restart in
                // call().
                if (mRemainingEventsToBeProccessed.size() == 0) {
                    curErrorMessage = OneSafe.getAppContext().getString(R.string.synchronization_complete);
                    break;
                }
            }
            catch (FileNotFoundException e) {
                // Ignore missing local files
                if (mRemainingEventsToBeProccessed.size() == 0) {
                    // The event for the missing file is dropped without a retry; if other events
                    // remain, the loop moves on to the next path.
                    curErrorMessage = OneSafe.getAppContext().getString(R.string.synchronization_complete);
                    break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Here we have failed to process the current path Event.

                if (mSyncTask == null || Thread.currentThread().isInterrupted()) {
                    // A null task means shutdown ran, and an interrupt comes from its
                    // cancel(true); in either case the loop stops instead of retrying.
                    curErrorMessage = OneSafe.getAppContext().getString(R.string.synchronization_complete);
                    break;
                }

                synchronized (this) {
                    // If no newer event arrived for the path while it was failing, the failed
                    // event is restored. If one did, that newer event is kept and the path's later
                    // queue position is removed, so the path appears only at the front.
                    if (!mRemainingEventsToBeProccessed.containsKey(curPath)) {
                        mRemainingEventsToBeProccessed.put(curPath, curEventToBeProcessed);
                    }
                    else {
                        remainingPathsToBeProccessed.remove(curPath);
                    }

                    // Re-add the path in first position
                    remainingPathsToBeProccessed.add(0, curPath);
                }

                // The message carries the exception text and is sent flagged as an error before
                // the 30-second pause.
                curErrorMessage = OneSafe.getAppContext().getString(R.string.upload_error, e.getMessage());

                // We can retry every 30seconds here to proccess failed paths events.
                mDbxFileManager.sendUpdateLog(curErrorMessage, true);

                try {
                    // A 30000 ms pause spaces out the retries of the failing path.
                    Thread.sleep(TimeUnit.SECONDS.toMillis(30));
                }
                catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // Clearing the all-paths list resets the progress totals for the next run, before the
        // final message is sent.
        mAllPathsToBeProccessed.clear();
        mDbxFileManager.sendUpdateLog(curErrorMessage, false);
    }

    // Returns counts of Categories/Items to be imported into the database from dropbox
    // result[0] = categories
    // result[1] = total categories
    // result[2] = items
    // result[3] = total items
    public int[] countObjectsToBeProcessed() {
        ArrayList<String> remainingCategories = new ArrayList<>();
        ArrayList<String> totalCategories = new ArrayList<>();
        ArrayList<String> remainingItems = new ArrayList<>();
        ArrayList<String> totalItems = new ArrayList<>();
        String categoryId;
        String itemId;

        // Iterating a Collections.synchronizedList requires holding the list's own monitor, hence
        // this block. Paths ending in category-info.plist are counted by distinct category id, all
        // other paths by distinct item id, and paths whose id comes back null are skipped.
        synchronized (remainingPathsToBeProccessed) {
            for (String path : remainingPathsToBeProccessed) {
                if (path.endsWith("category-info.plist")) {
                    categoryId = DbxPathListener.getCategoryId(path);
                    if (categoryId != null && !remainingCategories.contains(categoryId)) {
                        remainingCategories.add(categoryId);
                    }
                }
                else {
                    itemId = DbxPathListener.getItemId(path);
                    if (itemId != null && !remainingItems.contains(itemId)) {
                        remainingItems.add(itemId);
                    }
                }
            }
        }

        synchronized (mAllPathsToBeProccessed) {
            for (String path : mAllPathsToBeProccessed) {
                if (path.endsWith("category-info.plist")) {
                    categoryId = DbxPathListener.getCategoryId(path);
                    if (categoryId != null && !totalCategories.contains(categoryId)) {
                        totalCategories.add(categoryId);
                    }
                }
                else {
                    itemId = DbxPathListener.getItemId(path);
                    if (itemId != null && !totalItems.contains(itemId)) {
                        totalItems.add(itemId);
                    }
                }
            }
        }

        // Example: one category plist plus two paths with the same item id, all still queued,
        // return {1, 1, 1, 1}.
        return new int[]{
            remainingCategories.size(), totalCategories.size(), remainingItems.size(), totalItems.size()
        };
    }

    /**
     * Local file has been created.
     */
    private void create(FileHandle fileHandle) throws Exception {
        OsFileInfo fileInfo = fileHandle.getFileInfo();
        try {
            // Directories become remote folders; files are uploaded from the local data directory
            // to the same relative path.
            if (fileInfo.isDirectory()) {
                createFolder(fileInfo.getPath());
            }
            else {
                createFile(fileHandle);
            }
        }
        catch (Exception e) {
            OSLog.e(LOG_TAG, "Exception occurred while creating file: [" + fileInfo.getPath() + "]", e);
            throw e;
        }
    }

    private void createFile(FileHandle fileHandle) throws Exception {
        // The event path is resolved against the persistence data directory locally and is used
        // unchanged as the Dropbox path.
        File f = new File(mPersistenceContext.getDataDirectory(), fileHandle.getFileInfo().getPath());
        DbxUploadManager.uploadDbxFile(mDbxClientV2, f, fileHandle.getFileInfo().getPath());
        OSLog.d(LOG_TAG, "createFile completed successfully: [" + fileHandle.getFileInfo().getPath() + "]");
    }

    private void createFolder(String filePath) throws Exception {
        OSLog.d(LOG_TAG, "CreateFolder begin: [" + filePath + "]");

        try {
            mDbxClientV2.files().createFolderV2(filePath);
        }
        catch (CreateFolderErrorException e) {
            // A conflict means something already exists at the path and is treated as success, so
            // replaying a CREATE after a retry does not fail; other folder errors propagate and
            // send the path into the retry loop.
            if (e.errorValue.getPathValue().isConflict()) {
                // Folder already exists
            }
            else {
                throw e;
            }
        }

        OSLog.d(LOG_TAG, "CreateFolder completed: [" + filePath + "]");
    }

    /**
     * we performed a modification on disk.
     */
    private void modify(FileHandle fileHandle) throws Exception {
        OsFileInfo fileInfo = fileHandle.getFileInfo();
        // A change to a directory needs no remote action and completes without error.
        if (!fileInfo.isDirectory()) {
            File f = new File(mPersistenceContext.getDataDirectory(), fileInfo.getPath());
            DbxUploadManager.uploadDbxFile(mDbxClientV2, f, fileInfo.getPath());
            OSLog.d(LOG_TAG, "MODIFY completed successfully: [" + fileInfo.getPath() + "]");
        }
    }

    private void delete(FileHandle fileHandle) throws DbxException {
        OsFileInfo fileInfo = fileHandle.getFileInfo();
        try {
            mDbxClientV2.files().deleteV2(fileInfo.getPath());
        }
        catch (DeleteErrorException e) {
            // A not-found lookup error counts as done, so repeated DELETE events for the same path
            // do not loop in retries.
            if (e.errorValue.isPathLookup() && e.errorValue.getPathLookupValue().isNotFound()) {
                // File already deleted
            }
            else {
                throw e;
            }
        }
        OSLog.i(LOG_TAG, "DELETE completed successfully: [" + fileInfo.getPath() + "]");
    }

    public PersistenceContext getPersistenceContext() {
        return mPersistenceContext;
    }

    /**
     * Clears pending events and cancels the running task with an interrupt; nulling mSyncTask
     * makes processUpload's error branch stop instead of sleeping and retrying.
     */
    public void shutdown() {
        mRemainingEventsToBeProccessed.clear();
        if (mSyncTask != null) {
            mSyncTask.cancel(true);
            mSyncTask = null;
        }
    }

    @Override
    public String toString() {
        return "DbxLocalCoordinationConsumer [persistenceContext=" + mPersistenceContext + "]";
    }

    /**
     * Pairs a coordination event with its file handle, so the entry queued for each path keeps
     * both together.
     */
    private class EventToBeProccessed {

        public CoordinationEvent event;
        public FileHandle fileHandle;

        public EventToBeProccessed(CoordinationEvent event, FileHandle fileHandle) {
            this.event = event;
            this.fileHandle = fileHandle;
        }
    }
}
