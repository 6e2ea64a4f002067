/*
 * Rotary-lock password entry rendered by a local HTML page in a WebView with JavaScript enabled.
 * The page reports the entered password through the JsBridgeObject exposed as jsAndroidBridge. Its
 * didPassword_ packs the value in a Message for PasswordEnteredHandler, which, on the handler's
 * thread, blocks further touches on the WebView and forwards the password with the WheelController
 * type. clearPassword reloads the page and lets touches through again.
 */
package com.solsanor.onesafe.passwords;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.utils.OSLog;

public class WheelPasswordView extends PasswordView {
    private View rootView = null;
    private WebView webView;
    private View waitingView = null;

    private PasswordEnteredHandler passwordHandler = null;
    public WheelPasswordView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.password_tripin, this, false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) rootView.findViewById(R.id.htmlPasswordContainer);
        webView.getSettings().setJavaScriptEnabled(true);

        // The Handler is created while the view is being constructed, so it binds to that thread's
        // Looper; JavascriptInterface methods run on a WebView background thread, and sending a
        // Message moves the result back to the Handler's thread.
        passwordHandler = new PasswordEnteredHandler(webView, WheelPasswordView.this);
        webView.addJavascriptInterface(new JsBridgeObject(passwordHandler), "jsAndroidBridge");
        webView.loadUrl("file:///android_asset/authenticationWidgets/rotaryLock.html");

        // A zero ARGB value is fully transparent, letting the views behind show through the page.
        webView.setBackgroundColor(0x00000000);

    }

    @Override
    public void clearPassword() {
        super.clearPassword();

        // Reloading restarts the page's script state, and the listener returning false passes
        // touches to the WebView again, undoing the lock set after a password was entered.
        webView.reload();

        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }
    /**
     * Set the waitingview visible or gone
     *
     * @param visible
     */
    @Override
    public void setWaitingVisible(boolean visible) {
        if (waitingView == null) {
            waitingView = rootView.findViewById(R.id.WaitingView);
        }

        if (waitingView == null) {
            OSLog.e("PATTERN VIEW", "no waiting view");
        } else if (visible) {
            waitingView.bringToFront();
            waitingView.setVisibility(View.VISIBLE);
        } else {
            waitingView.setVisibility(View.GONE);
        }
    }

    /**
     * This is the object exposed to the javaScript
     */
    class JsBridgeObject {
        private Handler handler = null;

        public JsBridgeObject(Handler h) {
            handler = h;
        }

        @Override
        @JavascriptInterface
        public String toString() {
            return "JsBridgeObject";
        }

        @JavascriptInterface
        public void didPassword_(final String password) {
            Message m = new Message();
            // The keys passwordEntered and passwordString must match those read in handleMessage.
            m.getData().putBoolean("passwordEntered", true);
            m.getData().putString("passwordString", password);
            handler.sendMessage(m);
        }

        @JavascriptInterface
        public boolean isInSetupMode() {
            // The page is always told it is not in setup mode.
            return false;
        }
    }

    private static class PasswordEnteredHandler extends Handler {
        private WebView webView;
        private PasswordView callback;

        public PasswordEnteredHandler(WebView webView,
                PasswordView callback) {
            this.webView = webView;
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();

            // Messages without the passwordEntered flag are ignored; a missing flag defaults to
            // false.
            if (data != null && data.getBoolean("passwordEntered", false)) {
                // Desactivate on touch listener
                webView.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch, so the wheel cannot be moved until
                        // clearPassword replaces this listener.
                        return true;
                    }
                });

                callback.sendPasswordToCallback(data.getString("passwordString"), PasswordType.WheelController);
            }

        }
    }
}
