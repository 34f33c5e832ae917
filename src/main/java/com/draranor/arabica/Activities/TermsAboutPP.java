/*
 * Shows one web page in a WebView under a toolbar that has an up arrow. The target extra picks a
 * title and a URL from string resources for about, faq, terms, privacy and benefits. Any other
 * value is loaded as the URL itself. CustomWebViewClient keeps the WebView invisible during the
 * first load. Once a page finishes, it hides the spinner and shows the page, and the flag it sets
 * stops later loads from hiding the view again.
 */
package com.draranor.arabica.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.draranor.arabica.R;

public class TermsAboutPP extends AppCompatActivity {
    private WebView webview;
    private ProgressBar spinner;
    SharedPreferences sp;
    String Url;
    /**
     * Holds "show" until the first page finishes, then "hide". Only onPageStarted reads it.
     */
    String ShowOrHideWebViewInitialUse = "show";
    String target = "about";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywebview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        //Show back button in Toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sp = getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE);

        // Replaces the "about" default with the extra, so the switch runs on whatever value the
        // caller passed.
        target = getIntent().getStringExtra("target");

        switch (target) {
            case "about":
                setTitle(getText(R.string.Loyalyprogramdetails));
                Url = getText(R.string.aboutwebview).toString();
                break;
            case "faq":
                setTitle(getText(R.string.FAQ));
                Url = getText(R.string.faqWebview).toString();
                break;
            case "terms":
                setTitle(getText(R.string.Terms));
                Url = getText(R.string.termswebview).toString();
                break;
            case "privacy":
                setTitle(getText(R.string.Privacy));
                Url = getText(R.string.policywebview).toString();
                break;
            case "benefits":
                setTitle(getText(R.string.Benefits));
                Url = getText(R.string.benifitsWebView).toString();
                break;
            // Any other target is taken as a full URL to load, and the title is left unchanged.
            default:
                try {
                    Url = target;
                } catch (Exception ex) {
                    Url = getString(R.string.aboutwebview);
                }
                break;

        }

        webview = findViewById(R.id.webView);
        spinner = findViewById(R.id.progressBar1);

        // The custom client drives the spinner and the view's visibility through the page start
        // and finish events.
        webview.setWebViewClient(new CustomWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webview.loadUrl(Url);

    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only the first load is hidden. Links followed after it keep the current page on
            // screen while the next one loads.
            if (ShowOrHideWebViewInitialUse.equals("show")) {
                view.setVisibility(View.INVISIBLE);

            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ShowOrHideWebViewInitialUse = "hide";
            // The spinner is hidden here and nothing shows it again.
            spinner.setVisibility(View.GONE);

            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Sends the toolbar up arrow to the same exit as the back key. Returning true marks the event
     * as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
