/*
 * Shows one of three pages under a toolbar with an up arrow, chosen by the "target" extra and
 * titled by the "Title" extra. For "pdf" the web view is hidden and an OurMenu fragment built with
 * the "_menuURL" extra fills menuContainer. Otherwise the web view loads one of two addresses held
 * in string resources.
 */
package com.draranor.arabica.Activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.draranor.arabica.Fragments.OurMenu;
import com.draranor.arabica.R;

/**
 * A page with a back arrow: the menu PDF (target "pdf") or the booking and WhatsApp pages.
 */
public class WebViewWithBack extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_with_back);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getIntent().getCharSequenceExtra("Title"));

        String target = getIntent().getStringExtra("target");
        WebView webView = findViewById(R.id.webView);
        if ("pdf".equals(target)) {
            webView.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menuContainer, new OurMenu(this, getIntent().getStringExtra("_menuURL")))
                    .commit();
        } else {
            // A plain WebViewClient keeps followed links inside this view instead of handing them
            // to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Any target other than "whatsapp", including a missing one, loads the booking page.
            if ("whatsapp".equals(target))
                webView.loadUrl(getText(R.string.whatsappwebview).toString());
            else
                webView.loadUrl(getText(R.string.bookonlinewebview).toString());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this activity, returning to whatever started it.
        finish();
        return true;
    }
}
