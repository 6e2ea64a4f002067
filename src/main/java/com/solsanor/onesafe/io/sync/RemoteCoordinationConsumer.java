/*
 * Applies remote sync events to the local data directory. onEventNotify logs each event and sends
 * CREATE, MODIFY and DELETE to create, modify and delete; other kinds are ignored. Each handler
 * joins the event's relative path to the persistence context's data directory and refuses any path
 * whose canonical form falls outside it. File contents are copied from the FileHandle's input
 * stream by writeFile, which closes the handle in a finally block. Copy and delete failures are
 * logged, not thrown.
 */
package com.solsanor.onesafe.io.sync;

import android.util.Log;

import com.solsanor.onesafe.io.OsFileInfo;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RemoteCoordinationConsumer implements CoordinationConsumer
{
    private static final String LOG_TAG = RemoteCoordinationConsumer.class.getSimpleName();
    private PersistenceContext persistenceContext;

    public RemoteCoordinationConsumer(PersistenceContext persistenceContext)
    {
        this.persistenceContext = persistenceContext;
    }

    @Override
    public void onEventNotify(CoordinationEvent coordinationEvent, FileHandle fileHandle)
    {
        final OsFileInfo fileInfo = fileHandle.getFileInfo();
        // File metadata is only appended when present, so an event without file info still logs
        // its kind.
        StringBuilder buf = new StringBuilder("onEvent: SyncEvent:[").append(coordinationEvent).append("] ");

        if (fileInfo != null)
        {
            buf.append(" Path:[").append(fileInfo.getPath()).append("] Modified:[").append(fileInfo.getLastModified()).append("] Size:[").append(fileInfo.getSize()).append("]");
        }
        Log.w(LOG_TAG, buf.toString());
        switch (coordinationEvent)
        {
            case CREATE:
                create(fileHandle);
                break;
            case MODIFY:
                modify(fileHandle);
                break;
            case DELETE:
                delete(fileHandle);
                break;
            default:
                break;
        }
    }

    /**
     * Remote create: create on local filesystem.
     */
    private void create(FileHandle fileHandle)
    {
        // The remote path is relative, and joining it to the data directory can still escape
        // through .. segments, hence the check below.
        File destinationFile = new File(persistenceContext.getDataDirectory(), fileHandle.getFileInfo().getPath());
        if (!isWithinDataDirectory(destinationFile))
        {
            OSLog.e(LOG_TAG, "CREATE path outside data directory: [{0}]", fileHandle.getFileInfo().getPath());
            return;
        }
        try
        {
            // Entries that already exist are left untouched
            if (!destinationFile.exists())
            {
                // A directory is created along with any missing parents; a file is copied in full.
                if (fileHandle.getFileInfo().isDirectory())
                {
                    destinationFile.mkdirs();
                }
                else
                {
                    writeFile(destinationFile, fileHandle);
                }
            }
            OSLog.d(LOG_TAG, "CREATE completed successfully: [{0}]", destinationFile);
        }
        catch (Exception e)
        {
            OSLog.e(LOG_TAG, "CREATE completed with failure: [{0}]", destinationFile);
        }
    }

    private void writeFile(File destinationFile, FileHandle fileHandle) throws Exception
    {
        try
        {
            // Exceptions are logged and rethrown so that create and modify can record their own
            // failure; the handle is closed either way.
            FileUtils.copyFile(fileHandle.openInputStream(), new FileOutputStream(destinationFile));
            OSLog.d(LOG_TAG, "writeFile completed successfully: [{0}]", destinationFile);
        }
        catch (Exception e)
        {
            OSLog.e(LOG_TAG, "Exception occurred while creating file: [" + destinationFile + "]", e);
            throw e;
        }
        finally
        {
            fileHandle.close();
        }
        OSLog.d(LOG_TAG, "writeFile: [{0}] complete.", destinationFile);
    }

    /**
     * Remote modify: modify on local filesystem.
     */
    private void modify(FileHandle fileHandle)
    {
        final File targetFile = new File(persistenceContext.getDataDirectory(), fileHandle.getFileInfo().getPath());
        if (!isWithinDataDirectory(targetFile))
        {
            OSLog.e(LOG_TAG, "MODIFY path outside data directory: [{0}]", fileHandle.getFileInfo().getPath());
            return;
        }

        // A missing target is only logged; MODIFY never creates files.
        if (targetFile.exists())
        {
            // Folders are ignored
            if (!fileHandle.getFileInfo().isDirectory() && isModified(targetFile, fileHandle.getFileInfo()))
            {
                try
                {
                    writeFile(targetFile, fileHandle);
                    OSLog.d(LOG_TAG, "MODIFY completed successfully: [{0}]", fileHandle.getFileInfo().getPath());
                }
                catch (Exception e)
                {
                    OSLog.e(LOG_TAG, "Exception occurred while creating file: [" + fileHandle.getFileInfo().getPath() + "]", e);
                }
            }
        }
        else
        {
            OSLog.e(LOG_TAG, "MODIFY Unable to locate file at path: [{0}]", fileHandle.getFileInfo().getPath());
        }
    }

    /**
     * Check whether a local file is modified w. r. t. the remote {@link OsFileInfo} metadata.
     */
    private boolean isModified(File targetFile, OsFileInfo osFileInfo)
    {
        // The non-short-circuit | evaluates both tests, and either a different length or a newer
        // remote timestamp counts as modified. Example: equal sizes with remote time 2000 and
        // local 1000 gives true; equal sizes with remote 1000 and local 2000 gives false.
        return targetFile.length() != osFileInfo.getSize() | (osFileInfo.getLastModified() > targetFile.lastModified());
    }

    /**
     * Remote delete: delete on local filesystem.
     */
    private void delete(FileHandle fileHandle)
    {
            File file = new File(persistenceContext.getDataDirectory(), fileHandle.getFileInfo().getPath());
            if (!isWithinDataDirectory(file))
            {
                OSLog.e(LOG_TAG, "DELETE path outside data directory: [{0}]", fileHandle.getFileInfo().getPath());
                return;
            }
            if (file.exists())
            {
                try
                {
                    if (fileHandle.getFileInfo().isDirectory())
                    {
                        // Directories are removed through FileUtils.delete; only plain files lead
                        // to the parent cleanup below.
                        FileUtils.delete(file);
                    }
                    else
                    {
                        boolean deleted = file.delete();
                        OSLog.d(LOG_TAG, "DELETE file: [{0}] completed with status: [{1}]", file, deleted);
                        // After a file is removed, its parent directory is also removed, but only
                        // if that left it empty and it lies inside the data directory.
                        if (isWithinDataDirectory(file.getParentFile()))
                        {
                            deleteDirectoryIfEmpty(file.getParentFile());
                        }
                    }
                }
                catch (Exception e)
                {
                    OSLog.e(LOG_TAG, "DELETE file: [" + file + "] completed with failure", e);
                    // Returning here skips the completion log, so that log line appears only when
                    // nothing threw.
                    return;
                }
            }
            OSLog.d(LOG_TAG, "DELETE complete: [{0}]", file);
    }

    private boolean isWithinDataDirectory(File file)
    {
        try
        {
            // Appending "." and taking the canonical path resolves symlinks and .. segments in the
            // base the same way as in the path being checked.
            String base = new File(persistenceContext.getDataDirectory(), ".").getCanonicalPath();
            // The trailing separator stops a sibling such as /data/app2 from matching the base
            // /data/app. It also makes the data directory itself fail the test, so it is never
            // removed as an empty parent.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        }
        catch (IOException e)
        {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }

    private void deleteDirectoryIfEmpty(File file)
    {
        // Only this one directory is checked; a grandparent left empty stays in place.
        if (file.listFiles().length > 0)
        {
            OSLog.e(LOG_TAG, "Unable to DELETE directory: [{0}] as it is not empty", file);
        }
        else
        {
            boolean deleted = file.delete();
            OSLog.e(LOG_TAG, "DELETE directory: [{0}] completed. success:[{1}]", file, deleted);
        }
    }

    public PersistenceContext getPersistenceContext() { return persistenceContext; }

    @Override
    public String toString()
    {
        return "RemoteCoordinationConsumer [persistenceContext=" + persistenceContext + "]";
    }
}
