/*
 * Uploads a local file to a Dropbox path, overwriting any file already there and muting change
 * notifications. Files of 16 MiB or less go up in one request; larger ones go through an upload
 * session sent in 8 MiB chunks, with retries on server backoff, network failures and offset
 * mismatches. After either route succeeds, the local file's modified time is set to the
 * client-modified time Dropbox reports, so later timestamp comparisons treat the two copies as
 * matching.
 */
package com.solsanor.onesafe.dropbox.io;

import com.dropbox.core.DbxException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupErrorException;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

public class DbxUploadManager {


    /**
     * 8L << 20 is 8,388,608 bytes, the size of every start and append request.
     */
    private static final long CHUNKED_UPLOAD_CHUNK_SIZE = 8L << 20; // 8MiB
    /**
     * Counts whole attempts; each one reopens the file and resumes at the tracked offset.
     */
    private static final int CHUNKED_UPLOAD_MAX_ATTEMPTS = 5;


    private static void uploadFile(DbxClientV2 dbxClientV2, File localFile, String dbxPath) throws Exception {

        try (InputStream inputStream = new FileInputStream(localFile)) {

            FileMetadata metadata = dbxClientV2.files().uploadBuilder(dbxPath)
                    .withMode(WriteMode.OVERWRITE)
                    .withClientModified(new Date(localFile.lastModified()))
                    .withMute(true)
                    .uploadAndFinish(inputStream);

            //set modified date to the one reported by Dropbox
            localFile.setLastModified( metadata.getClientModified().getTime() );
        }

    }

    /**
     * Uploads a file in chunks using multiple requests. This allows you to upload large files without
     * running into network errors.
     */
    private static void chunkedUploadFile(DbxClientV2 dbxClientV2, File localFile, String dbxPath) throws Exception {
        // Only reached from uploadDbxFile for files over 16 MiB, so the size check below does not
        // trigger on that path.
        long size = localFile.length();

        // assert our file is at least the chunk upload size. We make this assumption in the code
        // below to simplify the logic.
        if (size < CHUNKED_UPLOAD_CHUNK_SIZE) {
            // fails this upload only; the app goes on
            throw new IllegalArgumentException("File too small, use upload() instead.");
        }

        // Bytes the server has accepted; it sets the skip offset on retries and the cursor offset
        // for each request.
        long uploaded = 0L;
        DbxException thrown = null;

        // Chunked uploads have 3 phases, each of which can accept uploaded bytes:
        //
        //    (1)  Start: initiate the upload and get an upload session ID
        //    (2)  Append: upload chunks of the file to append to our session
        //    (3)  Finish: commit the upload and close the session
        //
        // We track how many bytes we uploaded to determine which phase we should be in.
        String sessionId = null;
        for (int i = 0; i < CHUNKED_UPLOAD_MAX_ATTEMPTS; ++i) {
            if (i > 0) {
                System.out.printf("Retrying chunked upload (%d / %d attempts)\n", i + 1, CHUNKED_UPLOAD_MAX_ATTEMPTS);
            }

            // Each attempt opens a fresh stream and skips to the uploaded offset, since the
            // previous stream's position is unknown after a failure.
            try (InputStream in = new FileInputStream(localFile)) {
                // if this is a retry, make sure seek to the correct offset
                in.skip(uploaded);

                // (1) Start
                if (sessionId == null) {
                    // Runs once per upload: a retry keeps the session id and only resumes
                    // appending.
                    sessionId = dbxClientV2.files().uploadSessionStart()
                            .uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE)
                            .getSessionId();
                    uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;
                }

                // The cursor offset must equal what the server already holds, or it answers with
                // an incorrect-offset error.
                UploadSessionCursor cursor = new UploadSessionCursor(sessionId, uploaded);

                // (2) Append
                while ((size - uploaded) > CHUNKED_UPLOAD_CHUNK_SIZE) {
                    // Appends while more than one chunk remains, leaving 1 to 8 MiB for the finish
                    // call. Example: a 20 MiB file sends 8 at start and 8 here, then finishes with
                    // 4; a 24 MiB file finishes with 8, because 8 is not greater than 8.
                    dbxClientV2.files().uploadSessionAppendV2(cursor)
                            .uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE);
                    uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;
                    cursor = new UploadSessionCursor(sessionId, uploaded);
                }

                // (3) Finish
                long remaining = size - uploaded;


                // Commit settings match the single-request upload: overwrite mode, the local
                // client-modified time and muted notifications.
                CommitInfo commitInfo = CommitInfo.newBuilder(dbxPath)
                        .withMode(WriteMode.OVERWRITE)
                        .withClientModified(new Date(localFile.lastModified()))
                        .withMute(true)
                        .build();

                FileMetadata metadata = dbxClientV2.files().uploadSessionFinish(cursor, commitInfo)
                        .uploadAndFinish(in, remaining);

                //set modified date to the one reported by Dropbox
                localFile.setLastModified( metadata.getClientModified().getTime() );

                return;

            } catch (RetryException ex) {
                // Keeps the latest error so the final exception can report it.
                thrown = ex;
                // wait for the backoff suggested by the server, then try again
                sleepQuietly(ex.getBackoffMillis());
                continue;
            } catch (NetworkIOException ex) {
                // Retried at once, with no delay before the next attempt.
                thrown = ex;
                // network issue with Dropbox (maybe a timeout?) try again
                continue;
            } catch (UploadSessionLookupErrorException ex) {
                if (ex.errorValue.isIncorrectOffset()) {
                    thrown = ex;
                    // server offset into the stream doesn't match our offset (uploaded). Seek to
                    // the expected offset according to the server and try again.
                    uploaded = ex.errorValue
                            .getIncorrectOffsetValue()
                            .getCorrectOffset();
                    continue;
                } else {
                    // Some other error occurred, give up.
                    throw ex;
                }
            } catch (UploadSessionFinishErrorException ex) {
                if (ex.errorValue.isLookupFailed() && ex.errorValue.getLookupFailedValue().isIncorrectOffset()) {
                    thrown = ex;
                    // server offset into the stream doesn't match our offset (uploaded). Seek to
                    // the expected offset according to the server and try again.
                    uploaded = ex.errorValue
                            .getLookupFailedValue()
                            .getIncorrectOffsetValue()
                            .getCorrectOffset();
                    continue;
                } else {
                    // some other error occurred, give up.
                    throw ex;
                }
            }
        }

        // if we made it here, then we must have run out of attempts
        throw new Exception("Maxed out upload attempts to Dropbox. Most recent error: " + thrown.getMessage());

    }

    /**
     * Used only for the server-requested backoff between chunked upload attempts.
     */
    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // fails this upload only (the caller retries it later); the app goes on
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Error uploading to Dropbox: interrupted during backoff.", ex);
        }
    }

    /**
     * Select best upload method depending on file size and upload local file to Dropbox
     *
     * @param localFile the local file to be uploaded
     * @param dbxPath Dropbox path where file would be stored
     * @throws Exception
     */
    public static void uploadDbxFile(DbxClientV2 dbxClientV2, File localFile, String dbxPath) throws Exception{
        // 16 << 20 is 16,777,216 bytes; a file of exactly that size still goes up in one request,
        // and anything larger spans at least two chunks, which the chunked path requires.
        if (localFile.length() <= 16 << 20) { // 16 mb
            uploadFile(dbxClientV2, localFile, dbxPath);
        } else {
            chunkedUploadFile(dbxClientV2, localFile, dbxPath);
        }
    }


}
