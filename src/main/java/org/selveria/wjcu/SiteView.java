/*
 * Shows a page in a full-screen WebView: the siteUrl extra when the intent has one, otherwise the
 * site resource.
 */
package org.selveria.wjcu;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "siteUrl" extra, or the main site without it, keeping links inside.
 */
public class SiteView extends Activity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // A plain WebViewClient makes tapped links load inside this view instead of going to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = getIntent().getStringExtra("siteUrl");
        webView.loadUrl(url != null ? url : getString(R.string.url_site));
    }
}
