/*
 * A settings page that shows a web page in an embedded WebView with JavaScript enabled. Only the
 * three-argument constructor sets the title and loads a URL. The other two only inflate the
 * layout, so their title stays empty. Links open in the same view, the loading indicator hides
 * when a page finishes, and load errors appear in a dialog.
 */
package com.fenvovo.nightsky.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvovo.nightsky.R;

public class SettingsWebView extends SettingsPageView {
    private String pageTitle = "";

    public SettingsWebView(Context context) {
        super(context);
        initComponent(context);
    }

    public SettingsWebView(Context context, AttributeSet attr) {
        super(context, attr);
        initComponent(context);
    }

    public SettingsWebView(Context context, String pageTitle, String pageURL) {
        super(context);
        // The layout must be inflated first, or the findViewById calls below would find no
        // WebView.
        initComponent(context);

        this.pageTitle = pageTitle;
        ((WebView) findViewById(R.id.web_view)).getSettings().setJavaScriptEnabled(true);
        ((WebView) findViewById(R.id.web_view)).setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true tells the WebView that the load was handled here, so links stay
                // inside this view instead of going to another app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                findViewById(R.id.loading_indicator).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the WebView's own error description as the message.
                new AlertDialog.Builder(getContext()).setTitle(R.string.app_name).setMessage(description)
                        .setNeutralButton("Ok", null).create().show();
            }
        });
        ((WebView) findViewById(R.id.web_view)).loadUrl(pageURL);
    }

    private void initComponent(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.settings_web_view, null, false));
    }

    @Override
    public String getPageTitle() {
        // Empty for pages built without a title.
        return pageTitle;
    }
}
