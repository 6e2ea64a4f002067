/*
 * Search options of the icon chooser's image search and the Google Custom Search (JSON API) image
 * query they stand for. The app itself asks its Parse cloud function "searchImages", which runs
 * that query on the server side; the URL built here describes the same search.
 */
package com.solsanor.onesafe.googleimagesearch;

import android.net.Uri;

public class GoogleUtils {

    private static final String LOG_TAG = "GoogleUtils";

    /** Google Custom Search JSON API endpoint. */
    private static final String SEARCH_URL = "https://www.googleapis.com/customsearch/v1";

    /**
     * File type of the images searched (the "fileType" parameter).
     */
    public enum ImageType {
        PNG("png");

        private final String value;

        ImageType(String value) {
            this.value = value;
        }
    }

    /**
     * Size of the images searched (the "imgSize" parameter).
     */
    public enum ImageSize {
        MEDIUM("medium");

        private final String value;

        ImageSize(String value) {
            this.value = value;
        }
    }

    /**
     * What to search: the query and the kind of image wanted.
     */
    public static class SearchOptions {

        public final String searchString;
        /** true for square images only. */
        public final boolean imageSquared;
        public final ImageType imageType;
        public final ImageSize imageSize;

        public SearchOptions(String searchString, boolean imageSquared, ImageType imageType, ImageSize imageSize) {
            this.searchString = searchString;
            this.imageSquared = imageSquared;
            this.imageType = imageType;
            this.imageSize = imageSize;
        }
    }

    /**
     * Builds the image search URL for a query.
     *
     * @param searchString the words to search
     * @param imageSquared true to ask for square images (aspect ratio filter "iar:s")
     * @param imageType    file type wanted, or null for any
     * @param imageSize    size wanted, or null for any
     * @return the search URL
     */
    public static String getURLString(String searchString, boolean imageSquared, ImageType imageType, ImageSize imageSize) {
        Uri.Builder builder = Uri.parse(SEARCH_URL).buildUpon()
                .appendQueryParameter("q", searchString)
                .appendQueryParameter("searchType", "image");
        if (imageType != null) {
            builder.appendQueryParameter("fileType", imageType.value);
        }
        if (imageSize != null) {
            builder.appendQueryParameter("imgSize", imageSize.value);
        }
        if (imageSquared) {
            builder.appendQueryParameter("tbs", "iar:s");
        }
        return builder.build().toString();
    }
}
