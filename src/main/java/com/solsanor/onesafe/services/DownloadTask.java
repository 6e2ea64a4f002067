/*
 * Downloads a shared archive from a URL into external storage on a background thread, holding a
 * partial wake lock and showing a progress dialog meanwhile. On success it calls a Parse cloud
 * function with the sender and the list of items already sent, then asks the user for the
 * archive's encryption key. The confirmed key starts a second background task that checks free
 * space, extracts the archive and merges its key files into the default persistence context using
 * the stored salt. An invalid key or an unexpected error reopens the same password dialog so the
 * user can retry, and success hands the extracted folder to an import-method dialog. The fields
 * importItem and passwordDialog are set in onPostExecute and read by the later steps, and
 * extractionDir is shared by the extraction task and the import dialog.
 */
package com.solsanor.onesafe.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.backup.BackupManager;
import com.solsanor.onesafe.core.ExternalStorage;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.ui.ImportMethodDialog;
import com.solsanor.onesafe.ui.PasswordDialog;
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The first execute argument is the download URL; the String result is null on success or an error
 * text otherwise, and progress values are percentages from 0 to 100.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private ProgressDialog mProgressDialog;

    /**
     * alreadySend may be null here; onPostExecute swaps it for an empty list before sending it to
     * the cloud function.
     */
    public DownloadTask(Context context,PersistenceContext persistenceContext,Activity activity,String salt,String key,String sender , List<String> alreadySend) {
        this.context = context;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("A message");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        this.persistenceContext = persistenceContext;
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) makes isCancelled() true inside the read loop, so doInBackground
                // returns early and onCancelled, not onPostExecute, runs and releases the wake
                // lock.
                DownloadTask.this.cancel(true);
            }
        });
        DownloadTask.this.activity = activity;
        DownloadTask.this.salt = salt;
        DownloadTask.this.key = key;
        DownloadTask.this.sender = sender;
        DownloadTask.this.alreadySend = alreadySend;
    }

    /**
     * Holds the downloaded archive with a display title and description; only the file is read by
     * the extraction step.
     */
    public class ImportItem{
        private String title;
        private String description;
        private File file;

    }
    private String salt;
    private Activity activity;
    private PasswordDialog passwordDialog;
    private File externalStorageLocation;
    private String key = "";
    private PersistenceContext persistenceContext;

    private ImportItem createImportItem(File file) {
        ImportItem importItem = new ImportItem();
        importItem.file = file;
        importItem.title = file.getName();
        // The description joins the formatted file size and the last-modified date and time with "
        // - ".
        importItem.description = AppUtils.getFormattedFileSize(file.length()) + " - " + DATE_FORTMAT.format(new Date(file.lastModified()));
        return importItem;
    }
    private String sender;
    private List<String> alreadySend;
    /**
     * DateFormat instances are not thread-safe; this shared one is used only from
     * createImportItem, which runs in onPostExecute on the UI thread.
     */
    private static final DateFormat DATE_FORTMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    private ImportItem importItem;
    private File extractionDir;


    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first argument is used; calling execute with no arguments throws here, and
            // the catch below turns that into the error text.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Any status other than 200 ends the task with a readable message; the finally block
            // still closes the streams and disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            // getContentLength is -1 when the server sends no length, in which case no progress is
            // published and the dialog stays indeterminate.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
            // Each download overwrites the same fixed file, which onPostExecute later opens by the
            // same path.
            output = new FileOutputStream(ExternalStorage.getArchiveStorageDir()+"/shareItem.osbx");

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // On cancellation the partly written file is left on disk.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Every failure becomes a non-null result, which onPostExecute shows through
            // sendError.
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        // Null signals a complete download to onPostExecute.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is released in
        // onCancelled or onPostExecute.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        mWakeLock.acquire();
        mProgressDialog.show();
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        mWakeLock.release();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The first update switches the bar from indeterminate to a 0 to 100 scale.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        mProgressDialog.dismiss();
        if (result != null)
            sendError("Download error: " + result);
        else
        {
            if(alreadySend==null)
            {
                alreadySend = new ArrayList<String>();
            }

            HashMap<String,Object> parameters= new HashMap<String,Object>();
            parameters.put("senderRequestId" ,  sender );
            parameters.put("alreadySent" ,  alreadySend);


            // The callback ignores both the result and the ParseException and only prints; the key
            // prompt below is shown whether or not the cloud call succeeds.
            ParseCloud.callFunctionInBackground("removeFileDownloaded", parameters, new FunctionCallback<String>() {

                public void done(String result, ParseException e) {
                    System.out.println("send import succes "+ sender +" "+ alreadySend);
                }
            });

            passwordDialog = new PasswordDialog();
            // Prefills the dialog with the key given to the constructor, which defaults to an
            // empty string.
            passwordDialog.setKey(key);

            passwordDialog.setTitleId(R.string.enter_a_key);
            passwordDialog.setDescriptionId(R.string.please_provide_the_encryption_key_asociated_with_this_backup);
            passwordDialog.setShowPasswordStrength(false);
            passwordDialog.setPositiveButtonTitle(R.string.next);
            File file =new File(ExternalStorage.getArchiveStorageDir()+"/shareItem.osbx");
            passwordDialog.setOnConfirmClickListener(new PasswordDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmClick(String key) {
                    ConfirClicmk(key);
                }
            });
            passwordDialog.setOnCancelClickListener(new PasswordDialog.OnCancelClickListener() {
                @Override
                public void onCancelClick() {
                }
            });
            passwordDialog.setShowConfirm(false);
            // importItem has to be set before the dialog is shown, because confirming it calls
            // ConfirClicmk, which reads this field.
            DownloadTask.this.importItem = createImportItem(file);
            passwordDialog.show(activity.getFragmentManager(),"modal");

        }

    }




    /**
     * Runs extraction and key merging off the UI thread with the entered key, then chooses between
     * the invalid-key notice, the error dialog with retry, and the import-method dialog.
     */
    public void ConfirClicmk(String pass) {

        new AsyncTask<String, Void, File>() {
            private boolean invalidPassword;
            private Exception error = null;

            @Override
            protected File doInBackground(String... params) {
                try {
                    OSLog.i("ImportAsyncTask", "doInBackground: extractArchive");
                    // If importItem is null nothing is extracted and whatever extractionDir
                    // already holds is returned.
                    if (importItem != null) {
                        try {
                            testSizeAvailable();
                            BackupManager backupManager = BackupManager.createInstance();
                            extractionDir = backupManager.extractArchiveShare(importItem.file);
                            String password=params[0];
                            backupManager.mergeKeyFilesShare(com.solsanor.onesafe.persistence.PersistenceContext.getDefaultContext(),extractionDir,salt,password);

                        } catch (InvalidPasswordException e) {
                            invalidPassword = true;
                            OSLog.e("","Invalid Password! " + e);

                        }
                    }
                } catch (Exception e) {
                    OSLog.e("ImportAsyncTask", "doInBackground " + e);
                    error = e;
                }
                // Returns the shared field, which extractArchiveShare may already have set even
                // when the later merge failed.
                return DownloadTask.this.extractionDir;
            }

            private void testSizeAvailable() throws Exception {
                long importSize = DownloadTask.this.importItem.file.length();
                long available = ExternalStorage.getSdCardPath().getFreeSpace();
                // Equal sizes count as not enough space; for example a 500-byte archive with 500
                // bytes free throws.
                if (importSize >= available) {
                    throw new OneSafeException("not_enough_space" +
                            " expected : " + importSize + ", free_space : " + available);
                }
            }

            @Override
            protected void onPostExecute(File extractionFolder) {
                // The same dialog instance is dismissed here and shown again by both retry paths,
                // so it keeps its title, key and listeners.
                passwordDialog.dismiss();
                if (invalidPassword) {
                    displayInvalidPasswordMessage();
                } else if (error == null) {
                    displayImportMethodDialog(extractionFolder);
                } else {
                    StyledDialogBuilder builder = new StyledDialogBuilder(context);
                    String content = context.getString(R.string.unexpected_error);
                    builder.setCustomContent(content, error.toString(), null);
                    builder.title(R.string.error);
                    builder.positiveText(R.string.ok);
                    // Retry only reopens the password dialog; confirming it runs the whole
                    // extraction again on the same downloaded file.
                    builder.neutralText("retry").onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            passwordDialog.show(activity.getFragmentManager(), "modal");
                        }
                    });
                    builder.build().show();
                }
            }

        }.execute(pass);


    }

    private void displayImportMethodDialog( File extractionfile  ) {
        final ImportMethodDialog importMethodDialog = new ImportMethodDialog();
        importMethodDialog.setExtractionDir(extractionfile );
        importMethodDialog.setShareBoolean(true);
        importMethodDialog.setDialogCallback(new ImportMethodDialog.Callback() {
            @Override
            public void onComplete(View view) {
                importMethodDialog.dismiss();

            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing extractionDir means a later extraction that skips extractArchiveShare
                // returns null instead of this folder.
                extractionDir = null;
                dialog.dismiss();

            }

            @Override
            public PersistenceContext getPersistenceContext() {
                return persistenceContext;
            }
        });

        importMethodDialog.show( activity.getFragmentManager(), "modal");

    }
    /**
     * The persistence context is added as an extra only when the constructor received one;
     * otherwise the intent carries no extras.
     */
    protected Intent createIntent() {
        Intent intent = new Intent();
        if (null != persistenceContext) {
            intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", persistenceContext);
        }
        return intent;
    }

    private void displayInvalidPasswordMessage() {

        MaterialDialog.Builder materialAlert = new MaterialDialog.Builder(context);
        materialAlert.title(R.string.notice);
        materialAlert.content(R.string.the_encryption_key_is_invalid);
        materialAlert.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Reopens the key prompt so the user can try another key without downloading
                // again.
                passwordDialog.show(activity.getFragmentManager(), "modal");

            }
        });
        materialAlert.show();

    }

    private void sendError(String message){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.error);
        builder.content(message);
        builder.positiveText(R.string.ok);
        builder.show();
        // The message is both shown to the user and logged under this class's simple name.
        OSLog.e(getClass().getSimpleName(), message);
    }

}
