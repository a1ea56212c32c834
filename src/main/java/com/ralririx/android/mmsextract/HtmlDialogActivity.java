/*
 * Loads a raw HTML resource named by the intent into the layout's WebView, with the intent's label
 * extra as the window title.
 */
package com.ralririx.android.mmsextract;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Scanner;

/**
 * Shows the raw HTML resource given by the "resourceId" extra, titled with the "label" extra.
 */
public class HtmlDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info);
        setTitle(getIntent().getStringExtra("label"));

        int resourceId = getIntent().getExtras().getInt("resourceId");
        Scanner scanner = new Scanner(getResources().openRawResource(resourceId), "UTF-8");
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one token; an empty resource makes next() throw NoSuchElementException.
        String html = scanner.useDelimiter("\\A").next();
        scanner.close();
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
