/*
 * Downloads three JSON documents from the support site (last-update stamps, news and tutorials)
 * and turns each into a list of persistence objects handed to a Completion callback. Each public
 * get method starts an asynchronous GET with AsyncHttpClient at the address chosen by supportUrl.
 * A successful body goes to the matching parse method, and a failed request reaches the callback
 * as a null list with an error. The parse methods use small helpers that return null instead of
 * throwing for optional or localized fields, so a parse fails as a whole only when a lookup
 * outside those helpers throws.
 */
package com.solsanor.onesafe.settings;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solsanor.onesafe.persistence.LastUpdateResult;
import com.solsanor.onesafe.persistence.News;
import com.solsanor.onesafe.persistence.NewsAction;
import com.solsanor.onesafe.persistence.TutoCategorie;
import com.solsanor.onesafe.persistence.TutoVideo;
import com.solsanor.onesafe.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonManager {

    /**
     * supportUrl removes exactly this many characters from the front of each address below before
     * it puts the override base in their place.
     */
    public static final String URL_SUPPORT = "https://www.vendor.example/os4support/";

    public static final String LAST_UPDATE_URL = URL_SUPPORT + "lastUpdate.json";
    public static final String TUTO_URL = URL_SUPPORT + "tutorials.json";
    public static final String NEWS_URL = URL_SUPPORT + "news.json";

    /** System property giving another address for URL_SUPPORT (e.g. a stand-in of the support site on this machine). */
    public static final String SUPPORT_URL_PROPERTY = "onesafe.support.url";

    /**
     * The address to fetch for one of the URLs above: its URL_SUPPORT part replaced by the
     * {@link #SUPPORT_URL_PROPERTY} system property when that is set.
     */
    static String supportUrl(String url) {
        String base = System.getProperty(SUPPORT_URL_PROPERTY);
        // Precondition: url starts with URL_SUPPORT. With the property set, TUTO_URL keeps only
        // its tail tutorials.json, which is appended straight to the property value, so that value
        // needs its own trailing slash.
        return base == null ? url : base + url.substring(URL_SUPPORT.length());
    }

    public static void getLastUpdate(final Completion completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(supportUrl(LAST_UPDATE_URL), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body bytes are decoded with the platform default charset, and the parse
                // method, not this handler, reports the outcome to completion.
                JsonManager.parseLastUpdate(new String(responseBody), completion);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The library error is wrapped in a new Exception, so the original failure is that
                // exception's cause.
                completion.done(null, new Exception(error));
            }
        });
    }

    /**
     * Expects an object with the keys tutorial and news. If either key is missing, getString
     * throws and the callback gets null plus that exception; on success the list holds exactly one
     * LastUpdateResult.
     */
    private static void parseLastUpdate(String jsonLastUpdate, Completion completion) {
        List<LastUpdateResult> dateList = new ArrayList<>();
        try {
            JSONObject jsonLastUpdateObject = new JSONObject(jsonLastUpdate);
            String tutoLastUpdate = jsonLastUpdateObject.getString("tutorial");
            String newsLastUpdate = jsonLastUpdateObject.getString("news");
            dateList.add(new LastUpdateResult(tutoLastUpdate, newsLastUpdate));

            completion.done(dateList, null);
        } catch (JSONException e) {
            e.printStackTrace();
            completion.done(null, e);
        }
    }

    public static void getNews(final Completion completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(supportUrl(NEWS_URL), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JsonManager.parseNews(new String(responseBody), completion);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                completion.done(null, new Exception(error));
            }
        });
    }

    /**
     * A missing news array, or an element that is not an object, aborts the whole parse. Fields
     * read through the helpers only become null when they are absent.
     */
    private static void parseNews(String jsonNews, Completion completion) {
        List<News> news = new ArrayList<>();
        try {
            JSONObject jsonNewsObject = new JSONObject(jsonNews);
            JSONArray newsArray = jsonNewsObject.getJSONArray("news");

            String currentTitle;
            String currentDescription;
            String currentIconName;
            String currentBackgroundColor;
            String currentDateTime;
            String[] currentProducts;
            for (int indexNews = 0; indexNews < newsArray.length(); indexNews++) {
                JSONObject ArrayNewsObject = newsArray.getJSONObject(indexNews);
                currentTitle = getCurrentLanguageString("title", ArrayNewsObject);
                currentDescription = getCurrentLanguageString("description", ArrayNewsObject);
                currentIconName = getCurrentLanguageString("iconName", ArrayNewsObject);
                currentBackgroundColor = getString("backgroundColor", ArrayNewsObject);
                currentDateTime = getString("dateTime", ArrayNewsObject);
                // An item with no products array is skipped. An empty array also yields nothing,
                // because the loop below then has no entry to compare.
                currentProducts = getProducts(ArrayNewsObject);
                if (currentProducts == null)
                    continue;
                // Each action is parsed on its own, and a malformed action becomes null without
                // dropping the news item.
                NewsAction mainAction = getNewsAction("mainAction", ArrayNewsObject);
                NewsAction secondaryAction = getNewsAction("secondaryAction", ArrayNewsObject);
                NewsAction cellAction = getNewsAction("cellAction", ArrayNewsObject);
                // One News is added for each matching entry, and it stores the full products
                // array, not only the entry that matched.
                for (String produc : currentProducts) {
                    // keep only news targeting the OSA product
                    if (StringUtils.equal(produc, "OSA")) {
                        news.add(new News(currentTitle, currentDescription, currentIconName, currentBackgroundColor, currentDateTime, currentProducts, mainAction, secondaryAction, cellAction));
                    }
                }
            }

            completion.done(news, null);
        } catch (JSONException e) {
            e.printStackTrace();
            completion.done(null, e);
        }
    }

    public static void getTuto(final Completion completion) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(supportUrl(TUTO_URL), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JsonManager.parseTutos(new String(responseBody), completion);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                completion.done(null, new Exception(error));
            }
        });
    }

    /**
     * Builds one TutoCategorie per element of the categories array. Every category needs a videos
     * array: if one lacks it, getJSONArray throws and the callback gets null with that exception
     * instead of any categories.
     */
    private static void parseTutos(String jsonCategories, Completion completion) {
        List<TutoCategorie> tutoCategories = new ArrayList<>();
        try {
            JSONObject jsonCategoriesObject = new JSONObject(jsonCategories);
            JSONArray categoryArray = jsonCategoriesObject.getJSONArray("categories");

            String currentCategorieTitle;
            for (int indexCategory = 0; indexCategory < categoryArray.length(); indexCategory++) {
                JSONObject ArrayCategoriesObject = categoryArray.getJSONObject(indexCategory);
                currentCategorieTitle = getCurrentLanguageString("title", ArrayCategoriesObject);

                String currentTitle;
                String currentUrliPhone;
                String currentUrlAndroid;
                String currentDescription;
                String[] currentProducts;
                String currentkeyWords;
                String currentDateTime;
                List<TutoVideo> tutoVideos = new ArrayList<>();
                JSONArray videolistArray = ArrayCategoriesObject.getJSONArray("videos");
                for (int indexVideo = 0; indexVideo < videolistArray.length(); indexVideo++) {
                    JSONObject ArrayVideosObject = videolistArray.getJSONObject(indexVideo);
                    currentDateTime = getString("dateTime", ArrayVideosObject);
                    currentTitle = getCurrentLanguageString("title", ArrayVideosObject);
                    currentUrliPhone = getCurrentLanguageString("iPhoneVideo", ArrayVideosObject);
                    currentUrlAndroid = getCurrentLanguageString("androidVideo", ArrayVideosObject);
                    currentDescription = getCurrentLanguageString("shortDescription", ArrayVideosObject);
                    currentkeyWords = getCurrentLanguageString("keywords", ArrayVideosObject);
                    currentProducts = getProducts(ArrayVideosObject);
                    // Videos whose Android address is null or empty are dropped. Products are
                    // stored but, unlike in parseNews, not filtered.
                    if (currentUrlAndroid != null && !currentUrlAndroid.isEmpty()) {
                        tutoVideos.add(new TutoVideo(currentTitle, currentDescription, currentUrliPhone, currentUrlAndroid, currentProducts, currentkeyWords, currentDateTime));
                    }
                }
                // A category is added even when all its videos were dropped, so it can hold an
                // empty list, and its title may be null.
                tutoCategories.add(new TutoCategorie(currentCategorieTitle, tutoVideos));
            }

            completion.done(tutoCategories, null);
        } catch (JSONException e) {
            e.printStackTrace();
            completion.done(null, e);
        }
    }

    /**
     * A plain string value is returned as it is. An object value is read as a map from language
     * code to text: the device language is used first, then en. Example:
     * {"fr":"Bonjour","en":"Hello"} gives Bonjour on a French device and Hello on a German one. A
     * missing key gives null, and so does any swallowed JSONException, such as from a number value
     * or an object with neither language.
     */
    private static String getCurrentLanguageString(String param, JSONObject object) {
        String result = null;
        try {

            if (object.has(param)) {
                if (object.get(param) instanceof String) {
                    result = object.getString(param);
                } else {
                    JSONObject temp = object.getJSONObject(param);
                    if (temp.has(Locale.getDefault().getLanguage()))
                        result = temp.getString(Locale.getDefault().getLanguage());
                    else
                        result = temp.getString("en");
                }
            }

        } catch (JSONException exception) {

        }

        return result;
    }

    /**
     * Returns null for a missing key or an unreadable value, and never throws.
     */
    private static String getString(String param, JSONObject object) {
        String result = null;
        try {

            if (object.has(param))
                result = object.getString(param);

        } catch (JSONException exception) {

        }
        return result;
    }

    /**
     * Returns null when products is missing or is not an array. If an entry fails partway through,
     * the array already created is returned with that slot and the later slots still null.
     */
    private static String[] getProducts(JSONObject object) {
        String[] result = null;
        try {

            if (object.has("products")) {

                JSONArray jsonArray = object.getJSONArray("products");
                result = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    result[i] = jsonArray.getString(i);
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();

        }
        return result;
    }

    /**
     * Needs a localized title and an actionDetail object, and any field inside actionDetail may be
     * null. Without actionDetail, getJSONObject throws and the method returns null rather than a
     * partly filled action.
     */
    private static NewsAction getNewsAction(String param, JSONObject object) {
        NewsAction result = null;
        try {

            if (object.has(param)) {
                JSONObject JSONAction = object.getJSONObject(param);
                String title = getCurrentLanguageString("title", JSONAction);
                JSONObject JSONActionDetail = JSONAction.getJSONObject("actionDetail");
                NewsAction.ActionDetail actionDetail = new NewsAction.ActionDetail(getString("actionType", JSONActionDetail),
                        getCurrentLanguageString("sharingDescription", JSONActionDetail),
                        getCurrentLanguageString("url", JSONActionDetail),
                        getCurrentLanguageString("iPhoneVideo", JSONActionDetail),
                        getCurrentLanguageString("androidVideo", JSONActionDetail));
                result = new NewsAction(title, actionDetail);
            }

        } catch (JSONException exception) {
            exception.printStackTrace();

        }

        return result;
    }

    /**
     * Shared by all three fetches. The raw List holds LastUpdateResult, News or TutoCategorie
     * items depending on the call, and exactly one of results and e is non-null.
     */
    public interface Completion {
        void done(List results, Exception e);
    }
}
