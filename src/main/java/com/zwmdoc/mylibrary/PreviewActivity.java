package com.zwmdoc.mylibrary;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.File;

/**
 * Shows the HTML file at the "path" extra, with the "title" extra as the page's title.
 */
public class PreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        webView.getSettings().setAllowFileAccess(true);
        setContentView(webView);
        webView.loadUrl(Uri.fromFile(new File(getIntent().getStringExtra("path"))).toString());
    }
}
