/*
 * Resolves storage locations: a singleton built on first use holds the external storage root, a
 * helper picks a writable download folder under that root for archives, and another helper returns
 * a private folder inside the app's internal files directory for decrypted documents. Candidate
 * download folders are probed by creating and then deleting a temp file, so a path passes only if
 * the app can write there at that moment. The mounted-state checks read the platform state on each
 * call and keep no state.
 */
package com.solsanor.onesafe.core;

import android.app.Activity;
import android.os.Environment;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;

public class ExternalStorage {
    /**
     * Used only as the tag for debug and error logs.
     */
    private static String LOG_TAG = "ExternalStorage";

    /**
     * Prefix for the probe file; createTempFile adds its own random part to the name, so a probe
     * never overwrites an existing file.
     */
    private static final String CONFIGURATION_FILENAME = "oneSafe.cfg";

    private File externalStorageLocation;

    private ExternalStorage(){
        initWithArrayPaths();
    }

    /**
     * A path passes only if it exists, is a directory, is readable and a temp file can be created
     * in it. A failed canWrite is only logged, so the temp file creation is what actually decides
     * writability. Any exception, such as an IOException from createTempFile, returns false.
     */
    private static boolean isValidPath(final String path) {
        OSLog.d(LOG_TAG,"isValidPath: ["+path+"]");
        try{
            File file = new File(path);

            if (!file.exists()) {OSLog.d(LOG_TAG,"Does not exist");return false;}
            OSLog.d(LOG_TAG,"Exists");
            if (!file.isDirectory()){OSLog.d(LOG_TAG,"NOT Directory");return false;}

            OSLog.d(LOG_TAG,"Directory");
            if (!file.canRead()){OSLog.d(LOG_TAG,"Cannot read");return false;}
            if (!file.canWrite()){OSLog.d(LOG_TAG,"Cannot write");}

            File conf = File.createTempFile(CONFIGURATION_FILENAME, null, file);
            if (!conf.exists()){OSLog.d(LOG_TAG, "Configuration file create creation failed");return false;}

            OSLog.d(LOG_TAG,"Configuration file created successfully ["+conf+"]");
            conf.delete();

            return true;
        }catch(Exception e){
            OSLog.e(LOG_TAG,"isValidPath Exception "+e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Holder class idiom: the JVM initializes INSTANCE once, on the first getSdCardPath call, so
     * no locking is needed.
     */
    private static class SingletonHolder {
        private final static ExternalStorage INSTANCE = new ExternalStorage();
    }

    public static File getSdCardPath() {
        return SingletonHolder.INSTANCE.externalStorageLocation;
    }

    /**
     * The folder lives in internal app storage. The mkdirs result is ignored; success is judged by
     * the second exists check, which falls back to the files dir itself.
     */
    public static File getDecryptedDocsDir(final Activity context){
        File documentsDirectory = new File(context.getFilesDir(), "onesafe-docs");
        if(!documentsDirectory.exists()){
            documentsDirectory.mkdirs();
        }

        if(!documentsDirectory.exists()){
            // The sub folder could not be created, fall back to the files dir.
            return context.getFilesDir();
        }
        else{
            return documentsDirectory;
        }
    }

    /**
     * Only MEDIA_MOUNTED counts here; a read-only mount returns false here but true in
     * isExternalStorageReadable.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Get the download location used for archives on the sd card
     * @return the download location
     */
    public static File getArchiveStorageDir(){

        // The suffixes are tried in array order, and the first one that passes isValidPath wins.
        String[] mExternalStorageAvailableDirectoryPaths = OneSafe.getAppContext().getResources().getStringArray(R.array.download_directory_paths);

        String rootPath = ExternalStorage.getSdCardPath().getPath();

        File downloadDir = null;
        //Checking SDCard root path
        for (String downloadPathSuffix : mExternalStorageAvailableDirectoryPaths) {
            // Plain concatenation with no separator added, so each suffix must begin with one: a
            // root "/a" and a suffix "/b" give "/a/b".
            final String pathToTry = rootPath + downloadPathSuffix;
            if(ExternalStorage.isValidPath(pathToTry)){
                downloadDir = new File(pathToTry);
                break;
            }
        }

        //Checking SDCard root sub folder
        if (downloadDir == null) {
            // Second choice: the standard Downloads subfolder directly under the same root.
            final String pathToTry = rootPath + File.separator + Environment.DIRECTORY_DOWNLOADS;
            if(ExternalStorage.isValidPath(pathToTry)){
                downloadDir = new File(pathToTry);
            }
        }
        if (downloadDir == null){
            // Last resort, taken without probing: the public Downloads directory is returned even
            // if it is not writable, after mkdirs below creates it if it is missing.
            downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }

        //Creates the directory if it does not exist
        if(downloadDir != null && !downloadDir.exists()){
            downloadDir.mkdirs();
        }

        return downloadDir;
    }

    private void initWithArrayPaths(){
        // Captured once, when the singleton is built; later changes to the external storage
        // directory are not seen by getSdCardPath.
        this.externalStorageLocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
    }
}
