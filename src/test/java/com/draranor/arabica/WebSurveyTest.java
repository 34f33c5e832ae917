/*
 * Robolectric tests of the web pages, the menu PDF screen and the survey screen, each started
 * directly from an intent with extras. Web screens are checked by the URL their WebView last
 * loaded, compared with string resources. The survey tests check the questions shown, the toast,
 * that the activity finishes, and what the stub server recorded in its surveys list.
 */
package com.draranor.arabica;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draranor.arabica.Activities.Survey;
import com.draranor.arabica.Activities.TermsAboutPP;
import com.draranor.arabica.Activities.WebViewWithBack;
import com.draranor.arabica.Fragments.OurMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

public class WebSurveyTest extends AppTestBase {

    /**
     * Extras are given as name/value pairs in order, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static <T extends Activity> T start(Class<T> c, String... extras) {
        Intent i = new Intent(app(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String loaded(Activity a) {
        // Robolectric's WebView shadow records the requested URL without fetching it, so this
        // compares only the address the screen asked for.
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void eachWebTargetLoadsItsPage() {
        // Targets and pages are matched by index: target k must load pages[k].
        String[] targets = {"about", "benefits", "faq", "terms", "privacy"};
        int[] pages = {R.string.aboutwebview, R.string.benifitsWebView, R.string.faqWebview,
                R.string.termswebview, R.string.policywebview};
        for (int k = 0; k < targets.length; k++)
            assertEquals(app().getString(pages[k]), loaded(start(TermsAboutPP.class, "target", targets[k])));
        assertEquals(app().getString(R.string.bookonlinewebview),
                loaded(start(WebViewWithBack.class, "target", "bookonline")));
        assertEquals(app().getString(R.string.whatsappwebview),
                loaded(start(WebViewWithBack.class, "target", "whatsapp")));
    }

    @Test
    public void ourMenuCardShowsTheMenuPdf() throws Exception {
        Intent i = new Intent(app(), WebViewWithBack.class)
                .putExtra("Title", app().getText(R.string.OurMenu))
                .putExtra("_menuURL", "default.pdf").putExtra("target", "pdf");
        // The checks follow rotated(), so the OurMenu fragment, the visible pdfView and the title
        // must all hold after it.
        WebViewWithBack a = rotated(Robolectric.buildActivity(WebViewWithBack.class, i).setup());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.menuContainer) instanceof OurMenu);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pdfView).getVisibility());
        assertEquals("Our Menu", a.getTitle().toString());
        // The asset must begin with the five-byte PDF header "%PDF-", and a shorter file fails the
        // read-count check.
        try (InputStream in = app().getAssets().open("default.pdf")) {
            byte[] head = new byte[5];
            assertEquals(5, in.read(head));
            assertEquals("%PDF-", new String(head, "US-ASCII"));
        }
    }

    @Test
    public void surveyShowsQuestionsAndRecordsRatings() {
        // The survey sends the stored mobile number, and 0551234567 is a seeded member, so the
        // stub's submitsuvey accepts it.
        program().edit().putString("mobilenumber", "0551234567").commit();
        // Question names are joined by underscores. Three names mean rows lq1 to lq3 are shown and
        // lq4 and lq5 are hidden.
        Survey s = start(Survey.class, "Transaction_ID", "T-web-1", "Questions", "Coffee_Service_Cleanliness");
        int[] rows = {R.id.lq1, R.id.lq2, R.id.lq3, R.id.lq4, R.id.lq5};
        for (int k = 0; k < 5; k++)
            assertEquals(k < 3 ? View.VISIBLE : View.GONE, s.findViewById(rows[k]).getVisibility());
        int[] texts = {R.id.q1, R.id.q2, R.id.q3};
        String[] asked = {"Coffee", "Service", "Cleanliness"};
        for (int k = 0; k < 3; k++)
            assertEquals(asked[k], ((TextView) s.findViewById(texts[k])).getText().toString());
        ((RatingBar) s.findViewById(R.id.ratingBar1)).setRating(4);
        s.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> app().getString(R.string.ThankyouForYourFeedback).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(s.isFinishing());
        // Each test uses its own transaction id, so filtering on tid finds only this test's
        // answer.
        assertTrue(server.surveys.stream().anyMatch(x -> x.tid.equals("T-web-1")));
        assertEquals(4f, server.surveys.stream().filter(x -> x.tid.equals("T-web-1"))
                .findFirst().get().ratings[0], 0f);
    }

    @Test
    public void surveyWithoutMobileNumberIsRefused() {
        Survey s = start(Survey.class, "Transaction_ID", "T-web-2", "Questions", "Coffee");
        s.findViewById(R.id.submit_btn).performClick();
        // Without a stored mobile number the screen shows this toast and finishes, and no answer
        // with this id is recorded.
        assertEquals(app().getString(R.string.mobilenumberismissing), ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        assertTrue(server.surveys.stream().noneMatch(x -> x.tid.equals("T-web-2")));
    }
}
