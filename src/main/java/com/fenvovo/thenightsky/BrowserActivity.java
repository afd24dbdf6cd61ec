/*
 * Fills the activity with a WebView created in code and, in onCreate, loads the address from the
 * launching Intent's "url" extra.
 */
package com.fenvovo.thenightsky;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page given in the "url" extra, such as an object's Sky Information Pack page.
 */
public class BrowserActivity extends Activity 
{	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
