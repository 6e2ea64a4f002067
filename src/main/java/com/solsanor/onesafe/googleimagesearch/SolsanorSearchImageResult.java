/*
 * A page of image search results as the app's own server answers it: the Parse cloud function
 * "searchImages" returns the Google search result items as a plain array (no "items"/"queries"
 * envelope as in a Google page), each item turned into a GoogleThumbnail.
 */
package com.solsanor.onesafe.googleimagesearch;

import com.solsanor.onesafe.utils.OSLog;

import org.json.JSONArray;
import org.json.JSONException;

public class SolsanorSearchImageResult extends GooglePage {

    private static final String LOG_TAG = "SolsanorSearchImageResult";

    /**
     * Reads the result items ({title, link, displayLink, image{contextLink, thumbnailLink,
     * thumbnailWidth, thumbnailHeight}}); items that can't be read are skipped.
     *
     * @param items the items answered by the server
     * @return the results, or null when there are none
     */
    public static SolsanorSearchImageResult createFromJSONArray(JSONArray items) {
        if (items == null) {
            return null;
        }
        SolsanorSearchImageResult result = new SolsanorSearchImageResult();
        for (int i = 0; i < items.length(); i++) {
            try {
                GoogleThumbnail thumbnail = GoogleThumbnail.createFromJson(items.getJSONObject(i));
                if (thumbnail != null) {
                    result.add(thumbnail);
                }
            } catch (JSONException e) {
                OSLog.w(LOG_TAG, "Search result item is not an object: " + items.opt(i), e);
            }
        }
        return result.getGoogleThumbnails().isEmpty() ? null : result;
    }
}
