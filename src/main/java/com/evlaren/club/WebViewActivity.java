package com.evlaren.club;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the web page in extra "webLink" (the free minutes offer).
 */
public class WebViewActivity extends Activity {
    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        myWebView = (WebView) findViewById(R.id.webview);
        // The link is loaded exactly as the intent carries it; nothing checks or changes it first.
        myWebView.loadUrl(getIntent().getStringExtra("webLink"));
    }
}
