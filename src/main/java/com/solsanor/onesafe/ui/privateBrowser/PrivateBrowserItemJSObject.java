/*
 * Exposes one stored Item to JavaScript in a WebView: page script calls getJSON to get the item's
 * web-form fields, its URL and a login action, and may call showToast back. The auto-submit flag
 * is read from preferences at construction, reported by one getJSON call and then cleared, so
 * setAutoSubmit(true) must run again before a later call can report it as on.
 */
package com.solsanor.onesafe.ui.privateBrowser;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.utils.OSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateBrowserItemJSObject {
	private static final String LOG_TAG = PrivateBrowserItemJSObject.class.getSimpleName();
    private Context mContext;
    private Item mItem;
    private boolean mAutoSubmit;

    public PrivateBrowserItemJSObject(Context context, Item item) {
        mContext = context;
        mItem = item;
        mAutoSubmit = ApplicationPreferences.isPrivateBrowsercAutoSubmit();
    }

    @JavascriptInterface
    public String getJSON() {
        JSONObject result = new JSONObject();
        try {
            JSONArray fields = new JSONArray();
            // Each field becomes an object with name, value and type, where name is the form field
            // name the page can match to an input.
            for (FieldValue fieldValue : mItem.getWebFormFieldValues(true, true)) {
                JSONObject jsonFieldValue = new JSONObject();
                jsonFieldValue.put("name", fieldValue.getFormFieldName());
                jsonFieldValue.put("value", fieldValue.getStringContent());
                jsonFieldValue.put("type", fieldValue.getType());
                fields.put(jsonFieldValue);
            }
            result.put("fields", fields);

            FieldValue urlFieldValue = mItem.getFieldValueByFieldName("Url");
            if (urlFieldValue != null) {
                // The field's URL is preferred and its raw string content is the fallback when
                // getUrl returns null; with no field named "Url" the result has no URL key at all.
                String url = urlFieldValue.getUrl();
                if (url == null) {
                    url = urlFieldValue.getStringContent();
                }
                result.put("URL", url);
            }
            result.put("autoSubmit", mAutoSubmit ? "1" : "0");
            result.put("action", "LOGIN");
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "Exception occurred while building JSON", e);
        }
        // Cleared after every call, failing or not, so a second call reports autoSubmit "0" unless
        // setAutoSubmit(true) ran in between.
        mAutoSubmit = false;
        return result.toString();
    }

    @JavascriptInterface
    public void onSubmit(String data) {
        try {
            new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        OSLog.e(LOG_TAG, "Toast Message: " + toast);
    }

	public boolean isAutoSubmit() {
		return mAutoSubmit;
	}

	public void setAutoSubmit(boolean autoSubmit) {
		mAutoSubmit = autoSubmit;
	}

	@JavascriptInterface
    @Override
    public String toString() {
        return "JsBridgeObject";
    }
}
