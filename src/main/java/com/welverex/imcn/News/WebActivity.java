/*
 * Loads the address from the "url" extra into an in-app WebView with JavaScript on, and treats the
 * up arrow as Back.
 */
package com.welverex.imcn.News;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;

/**
 * Shows the page at the "url" extra inside the app.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Globals.fixActivityTitle(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links open in this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        // Scripts are allowed to run, so pages that build their content with JavaScript still
        // display.
        webView.getSettings().setJavaScriptEnabled(true);
        // The page starts loading as soon as the screen is created.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to whichever screen opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
