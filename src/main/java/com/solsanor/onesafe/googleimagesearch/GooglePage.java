/*
 * Holds one page of image search results parsed from a JSON response. createFromJSON returns null
 * when a required key is missing, after logging. Otherwise it turns each entry of "items" into a
 * GoogleThumbnail, skipping entries that fail to parse, and derives the page index from the first
 * entry of "queries.request".
 */
package com.solsanor.onesafe.googleimagesearch;

import com.solsanor.onesafe.utils.OSLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePage{

    private static final String LOG_TAG = "GooglePage";

    /**
     * Stays -1 and totalPages stays 0 unless the JSON has at least one item and a request entry.
     */
    private int pageIndex = -1;
    private String moreResultsURL = "";
    private int totalPages = 0;
    private ArrayList<GoogleThumbnail> googleThumbnails = new ArrayList<GoogleThumbnail>();

    public static GooglePage createFromJSON(JSONObject jsonObject) {
      GooglePage googlePage = null;
      try {
          googlePage = new GooglePage(jsonObject);
      } catch (JSONException e) {
           OSLog.i("GooglePage","Exception while creating a googlepage from json:" + jsonObject.toString(),e);
      }
       return googlePage;
   }

    public GooglePage() {

    }

    /**
     * A null object yields an empty page with index -1.
     */
    private GooglePage(JSONObject jsonObject) throws JSONException {

       googleThumbnails = new ArrayList<GoogleThumbnail>();

        // parse the jsonObject
        if (jsonObject != null) {
            // A missing "items" or "queries" key throws, so the whole page is rejected, not just
            // that part.
            JSONArray itemsArray = jsonObject.getJSONArray("items");
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject rawGoogleImage = itemsArray.getJSONObject(i);
                GoogleThumbnail thumbnail = GoogleThumbnail.createFromJson(rawGoogleImage);
                if (thumbnail != null) {
                    googleThumbnails.add(thumbnail);
                }
            }

            // Counts raw entries, including any skipped because their thumbnail failed to parse.
            int nbResultPerPage = itemsArray.length();

            JSONObject rawUrls = jsonObject.getJSONObject("queries");
            JSONObject request = rawUrls.getJSONArray("request").getJSONObject(0);
            if (request != null && nbResultPerPage > 0) {
                int startIndex = request.getInt("startIndex");
                // Integer division: startIndex 11 with 10 items gives page 1; the check on item
                // count above avoids dividing by zero.
                pageIndex = startIndex / nbResultPerPage;
                totalPages = 1; // single page only
            }
        }
    }

    public boolean add(GoogleThumbnail thumbnail){
        return googleThumbnails.add(thumbnail);
    }

    public GoogleThumbnail get(int index){
        return googleThumbnails.get(index);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getMoreResultsURL() {
        return moreResultsURL;
    }

    public void setMoreResultsURL(String moreResultsURL) {
        this.moreResultsURL = moreResultsURL;
    }

    public int getTotalPages() {
        return totalPages;
    }


    /**
     * Returns the live list, so callers' changes affect this page.
     */
    public ArrayList<GoogleThumbnail> getGoogleThumbnails() {
        return googleThumbnails;
    }


}
