package com.garralia.vue.contentcatalog.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.garralia.vue.core.events.AdobeWebviewAuthEvent;
import com.garralia.vue.core.util.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Shows a TV provider's login page (EXTRA_URL). Reaching the sign-in service's completion page
 * posts AdobeWebviewAuthEvent(REQUEST_CODE, 1); backing out posts result 0. Either ends it.
 */
public class AdobeWebviewActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final int REQUEST_CODE = 2;

    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(completionUrl())) {
                    report(1);
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private static String completionUrl() {
        try {
            return URLDecoder.decode(AccessEnabler.a, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBackPressed() {
        report(0);
    }

    private void report(int resultCode) {
        if (!reported) {
            reported = true;
            AppContext.getInstance().getEventBus().post(new AdobeWebviewAuthEvent(REQUEST_CODE, resultCode));
        }
        finish();
    }
}
