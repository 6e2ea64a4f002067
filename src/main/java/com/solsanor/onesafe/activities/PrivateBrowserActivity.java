/*
 * Opens the URL stored in an Item inside an in-app WebView. onCreate reads an item id and a
 * PersistenceContext from the intent extras, loads the Item, derives the URL from its "Url" field
 * and only then configures and loads the WebView; if a step yields null or throws, nothing is
 * loaded. While a page loads, a WebChromeClient drives the window progress bar and switches the
 * action bar title between loading text and the app name. A PrivateBrowserWebViewClient reports
 * each finished page, which refreshes the menu so the back and forward arrows track the WebView
 * history.
 */
package com.solsanor.onesafe.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.privateBrowser.PrivateBrowserItemJSObject;
import com.solsanor.onesafe.ui.privateBrowser.PrivateBrowserWebViewClient;
import com.solsanor.onesafe.utils.OSLog;

public class PrivateBrowserActivity extends LBActivity implements PrivateBrowserWebViewClient.OnPageFinishedListener {

    private String mTitle;
    private Item mItem;
    private WebView mWebView;
    private PrivateBrowserItemJSObject mJsBridgeObj;
    private String mUrl;

    @Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
        	//Enables inspecting web events via chrome remote debugger
        	android.webkit.WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        updateActionBar(); // this will show the actionBar with the title
        setContentView(R.layout.private_browser);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        mWebView = (WebView) findViewById(R.id.webView);

        // get the item ID for which the Webview is required

        final String itemId = getIntent().getExtras().getString("com.solsanor.onesafe.entity.id");
        final PersistenceContext persistenceContext =
            (PersistenceContext) getIntent().getExtras().getSerializable("com.solsanor.onesafe.persistence.persistenceContext");

        // Both extras are needed to find the item; if either is missing, the WebView is never set
        // up and stays blank.
        if (itemId != null && persistenceContext != null) {
            try {
                mItem = PersistenceManager.getInstance(persistenceContext).findByItemId(itemId);

                if (mItem != null) {
                    OSLog.w(LOG_TAG, "Item Id: [{0}]", mItem.getEntityId());

                    initURLFromItem();

                    // The WebView is configured and loaded only when the item yielded a URL.
                    if (mUrl != null) {
                        initWebView();
                    }
                }
            } catch (final Exception e) {
                // Lookup and URL errors are logged and not rethrown, so the activity stays open
                // with an empty WebView.
                OSLog.e(LOG_TAG, "Exception occurred while retrieving the URL", e);
            }
        }
    }

    private void initURLFromItem() throws OneSafeException {
        final FieldValue fieldValue = mItem.getFieldValueByFieldName("Url");
        if (fieldValue != null) {
            mUrl = fieldValue.getUrl();
            if (mUrl == null) {
                mUrl = fieldValue.getStringContent();
            }
            if (!mUrl.startsWith("http")) {
                mUrl = "http://" + mUrl;
            }
        }
    }

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		if (mWebView != null) {
			// The bridge wraps this activity and the loaded Item, giving page scripts access to
			// that item.
			mJsBridgeObj = new PrivateBrowserItemJSObject(this, mItem);

			final Activity activity = this;

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(final WebView view, final int progress) {
					// WebChromeClient reports progress from 0 to 100, while Activity.setProgress
					// uses a 0 to 10000 range, hence the factor 100: 50 becomes 5000 and 100
					// becomes 10000.
					activity.setProgress(progress * 100);
					// The title reads loading until progress hits 100 and then reverts to the app
					// name; updateActionBar picks up the new mTitle through getActionBarText.
					if (progress == 100) {
						mTitle = getString(R.string.oneSafe);
					} else {
						mTitle = getString(R.string.loading);
					}
					updateActionBar();
				}
			});

			final PrivateBrowserWebViewClient client = new PrivateBrowserWebViewClient(this);
			// The client calls onPageFinished on this activity when a page finishes loading, which
			// drives the menu refresh.
			client.setOnPageFinishedListener(this);
			mWebView.setWebViewClient(client);

			// Page scripts reach the bridge under the name "JsBridgeObject"; it is registered
			// before loadUrl so that the first page already has it.
			mWebView.addJavascriptInterface(mJsBridgeObj, "JsBridgeObject");

			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected String getActionBarText() {
		// Before the first progress callback mTitle is still null, so the initial action bar shows
		// the app name.
		if (mTitle == null) {
			mTitle = getString(R.string.oneSafe);
		}
		return mTitle;
	}

	@Override
	protected Drawable getActionBarIcon() {
		return getDrawableForResource(R.drawable.icon_onesafe);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first and closes the activity only when there is
		// no earlier page.
		if (!mWebView.canGoBack()) {
			finish();
		} else {
			mWebView.goBack();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_lock:
			closeTheDoors();
			break;
		case R.id.menu_browse_previous:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.menu_browse_next:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		// The menu is inflated only in the DYNAMIC UI state; otherwise it stays empty. Both arrows
		// start disabled because no page history exists yet.
		if (uiState == UIState.DYNAMIC) {
			inflater.inflate(R.menu.private_browser_menu, menu);
			menu.findItem(R.id.menu_browse_previous).setEnabled(false);
			menu.findItem(R.id.menu_browse_next).setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item;

		// On each menu preparation, every arrow's enabled state and icon are recomputed from the
		// WebView's current history. The null checks skip items that are absent when the menu was
		// not inflated.
		item = menu.findItem(R.id.menu_browse_previous);
        if (item != null) {
			item.setEnabled(mWebView.canGoBack());
		}

		final int previousResId;
		if (mWebView.canGoBack()) {
			previousResId = R.drawable.actionbar_browser_arrow_previous;
		} else {
			previousResId = R.drawable.actionbar_browser_arrow_previous_disabled;
		}

		item = menu.findItem(R.id.menu_browse_previous);
        if (item != null) {
			item.setIcon(previousResId);
		}

		item = menu.findItem(R.id.menu_browse_next);
        if (item != null) {
			item.setEnabled(mWebView.canGoForward());
		}

		final int nextResId;
		if (mWebView.canGoForward()) {
			nextResId = R.drawable.actionbar_browser_arrow_next;
		} else {
			nextResId = R.drawable.actionbar_browser_arrow_next_disabled;
		}

		item = menu.findItem(R.id.menu_browse_next);
        if (item != null) {
			item.setIcon(nextResId);
		}

		return true;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		// invalidateOptionsMenu is posted to the UI thread and makes onPrepareOptionsMenu run
		// again, so the arrows reflect the history after each page.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				invalidateOptionsMenu();
			}
		});
	}
}
