/*
 * Represents one image search result parsed from a JSON object, and can download its thumbnail or
 * full image as a Drawable. Each kind of image has its own cache field and in-progress flag, so a
 * second request returns at once instead of starting another download. Downloads run as
 * ImageLoadingTask on AsyncTask's thread pool; when one finishes, it stores the Drawable, clears
 * its flag and notifies whichever listener is set at that time. loadingTask holds only the most
 * recently started task, which is the one cancelLoading cancels.
 */
package com.solsanor.onesafe.googleimagesearch;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.solsanor.onesafe.utils.OSLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleThumbnail {

    private static final String LOG_TAG = "GoogleThumbnail";

    /*
     * Google Thumbnail representation
     */

    public Drawable thumbnailDrawable = null; // image preview in grid view
    public Drawable imageDrawable = null; // image preview in the dialog
    /**
     * True from the start of a download until onPostExecute or onCancelled runs; it blocks
     * duplicate downloads of the same kind.
     */
    public boolean loadingThumbnail = false;
    public boolean loadingImage = false;
    private AsyncTask<String, Integer, Drawable> loadingTask;
    private GoogleImageLoaderListener imageLoaderListener = null;


    public interface GoogleImageLoaderListener {

        public enum LoadingType {
            THUMBNAIL,
            IMAGE
        } ;
        void onThumbnailLoaded(Drawable drawable);
        void onImageLoaded(Drawable drawable);
    }


    // height and width
    private int height = 0;
    private int width = 0;

    // html page title
    private String title = "";
    // web site url
    private String websiteURL = "";
    // original picture url (html page with picture)
    private String originalContextURL = "";
    // thumbnail picture url
    private String thumbnailURL = "";
    // full size picture url
    private String imageURL = "";


    public GoogleThumbnail() {
    }


    /**
     * Every key is required; any missing one throws JSONException. width and height are read from
     * the thumbnail's dimensions.
     */
    private GoogleThumbnail(final JSONObject jsonObject) throws JSONException {
        title = jsonObject.getString("title");
        imageURL = jsonObject.getString("link");
        websiteURL = jsonObject.getString("displayLink");


        JSONObject imageObject = jsonObject.getJSONObject("image");
        originalContextURL = imageObject.getString("contextLink");
        thumbnailURL = imageObject.getString("thumbnailLink");
        width = imageObject.getInt("thumbnailWidth");
        height = imageObject.getInt("thumbnailHeight");
    }

    /**
     * Returns null for a null object or one missing a required key, which is logged.
     */
    public static GoogleThumbnail createFromJson(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        GoogleThumbnail googleThumbnail = null;
        try {
            googleThumbnail = new GoogleThumbnail(jsonObject);
        } catch (JSONException e) {
            OSLog.e("GoogleThumbnail", "Exection while creating a thumbnail from json:" + jsonObject.toString(), e);
        }
        return googleThumbnail;
    }

    public void loadThumbnailImage() {
        // If the image is cached or still loading, the listener is called at once; while loading
        // it receives null and gets the real drawable later from onPostExecute.
        if (thumbnailDrawable != null || loadingThumbnail) {
            if (this.imageLoaderListener != null) {
                this.imageLoaderListener.onThumbnailLoaded(thumbnailDrawable);
            }
        } else {
            loadingThumbnail = true;
            loadingTask = new ImageLoadingTask(GoogleImageLoaderListener.LoadingType.THUMBNAIL);
            // The thread pool executor lets several thumbnails download in parallel rather than
            // one after another.
            loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getThumbnailURL());

        }
    }

    public void loadImage() {
        if (imageDrawable != null || loadingImage) {
            if (this.imageLoaderListener != null) {
                this.imageLoaderListener.onImageLoaded(imageDrawable);
            }
        } else {
            loadingImage = true;
            loadingTask = new ImageLoadingTask(GoogleImageLoaderListener.LoadingType.IMAGE);
            loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getImageURL());
        }
    }

    public void cancelLoading() {
        if (loadingTask != null) {
            // cancel(true) may interrupt the download; onCancelled then runs instead of
            // onPostExecute, so nothing is cached and a later load starts over.
            loadingTask.cancel(true);
        }
    }

    private class ImageLoadingTask extends AsyncTask<String, Integer, Drawable> {

        private GoogleImageLoaderListener.LoadingType loadingType = GoogleImageLoaderListener.LoadingType.THUMBNAIL;

        public ImageLoadingTask(GoogleImageLoaderListener.LoadingType loadingType) {
            super();
            this.loadingType = loadingType;
        }

        @Override
        protected Drawable doInBackground(String... urlString) {
            // Remains null when an IOException occurs; a null result is stored, and because the
            // cache check tests for non-null, the next load call downloads again.
            Drawable d = null;
            HttpURLConnection connection = null;
            try {
                OSLog.i(LOG_TAG, "loading:" + loadingType + " -URL->" + urlString[0]);
                URL imgUrl;
                imgUrl = new URL(urlString[0]);
                connection = (HttpURLConnection) imgUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // The second argument is only a name for the source.
                d = Drawable.createFromStream(input, "Get Full Image Task");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    // The connection is released in every case.
                    connection.disconnect();
                }
            }

            return d;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            OSLog.i(LOG_TAG, "getting a result:" + result);
            // Runs on the main thread, where AsyncTask delivers results, so the flags and
            // drawables are updated there.
            switch (loadingType) {
                case THUMBNAIL:
                    loadingThumbnail = false;
                    thumbnailDrawable = result;
                    if (imageLoaderListener != null) {
                        imageLoaderListener.onThumbnailLoaded(result);
                    }
                    break;
                case IMAGE:
                    loadingImage = false;
                    imageDrawable = result;
                    if (imageLoaderListener != null) {
                        imageLoaderListener.onImageLoaded(result);
                    }
                    break;
            }

        }

        @Override
        protected void onCancelled() {
            // Only the flag is reset here; no drawable is stored and no listener is called.
            if (loadingType == GoogleImageLoaderListener.LoadingType.THUMBNAIL) {
                loadingThumbnail = false;
            } else {
                loadingImage = false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // not used
        }
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebsiteURL() {
        return websiteURL;
    }

    public void setWebsiteURL(String websiteURL) {
        this.websiteURL = websiteURL;
    }

    public String getOriginalContextURL() {
        return originalContextURL;
    }

    public void setOriginalContextURL(String originalContextURL) {
        this.originalContextURL = originalContextURL;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public GoogleImageLoaderListener getImageLoaderListener() {
        return imageLoaderListener;
    }

    public void setImageLoaderListener(GoogleImageLoaderListener imageLoaderListener) {
        this.imageLoaderListener = imageLoaderListener;
    }
}
