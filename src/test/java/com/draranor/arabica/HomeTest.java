/*
 * Robolectric tests of the home screen, BaseDrawerActivity with its Dashboard fragment, run
 * against the stub loyalty server through AppTestBase. Most tests sign in as the seeded member
 * with loggedInAs and build the activity with home(). They then poll with waitFor until the
 * dashboard reply is on screen, and check texts, dialogs, started intents and stored preferences.
 * Tests that change the server's state, such as a member's points or updateLink, put it back in a
 * finally block. text reads one TextView, and shows searches a whole view tree.
 */
package com.draranor.arabica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draranor.arabica.Activities.TermsAboutPP;
import com.draranor.arabica.Activities.Welcome;
import com.draranor.arabica.Fragments.Dashboard;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

public class HomeTest extends AppTestBase {

    /**
     * setup() drives the activity through create, start, resume and visible, but nothing here
     * waits for the server, so callers poll with waitFor.
     */
    private static BaseDrawerActivity home() {
        return Robolectric.buildActivity(BaseDrawerActivity.class).setup().get();
    }

    /** Home of the seeded member Sara, once the dashboard reply has arrived. */
    private static BaseDrawerActivity loaded() {
        loggedInAs("0551234567");
        BaseDrawerActivity a = home();
        // The stub seeds 1250 points for this number, and the app shows the balance with a
        // trailing space, so the exact text "1250 " marks that the dashboard reply has been
        // applied.
        waitFor(() -> text(a.findViewById(R.id.pointsBalanceTV)).equals("1250 "));
        return a;
    }

    private static String text(View v) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is missing from the layout.
        return ((TextView) v).getText().toString();
    }

    private static boolean shows(View v, String s) {
        // Depth-first search that returns true as soon as any TextView in the tree contains s as a
        // substring; a null view fails both instanceof tests and gives false.
        if (v instanceof TextView && text(v).contains(s)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    @Test
    public void dashboardShowsMemberBannersAndContactsAndRefreshes() {
        BaseDrawerActivity a = loaded();
        assertEquals("Sara Alqahtani", text(a.findViewById(R.id.name)));
        assertEquals("Gold", text(a.findViewById(R.id.card_type)));
        // The stub derives the SAR balance as points / 10 in integer division, so 1250 / 10 = 125.
        assertEquals("125 ", text(a.findViewById(R.id.SARBalanceTV)));
        // Two dots are expected, matching the two promotions the stub sends in ContentsList.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.layoutDots)).getChildCount());
        // Contact details from the reply are read back from program preferences, and the stub's
        // "wattsapp" entry is expected here under contactus_whatsapp.
        assertEquals("care@example.com", program().getString("contactus_email", null));
        assertEquals("966500000000", program().getString("contactus_whatsapp", null));

        // The test raises the member's points on the server and then refreshes from the menu,
        // which shows that a new reply replaces the displayed balance.
        server.member("0551234567").points = 1300;
        try {
            shadowOf(a).clickMenuItem(R.id.action_refresh);
            waitFor(() -> text(a.findViewById(R.id.pointsBalanceTV)).equals("1300 "));
        } finally {
            // Restored in finally so the seeded balance is 1250 again even when the wait fails.
            server.member("0551234567").points = 1250;
        }
    }

    @Test
    public void offlineHomeReplaysTheCachedReply() {
        // The first run is online so the app has a dashboard reply to keep, and the second
        // activity is built only after offline().
        loaded();
        offline();
        BaseDrawerActivity a = home();
        // These values are checked right after setup with no waitFor, so they must already be on
        // screen when setup returns.
        assertEquals("1250 ", text(a.findViewById(R.id.pointsBalanceTV)));
        assertEquals("125 ", text(a.findViewById(R.id.SARBalanceTV)));
    }

    @Test
    public void stalledServerStopsTheShimmer() throws IOException {
        loggedInAs("0551234567");
        // commit() writes synchronously, so the app is pointed at the address serverReplying(null)
        // returns before home() starts.
        defaults().edit().putString("ServerURL", serverReplying(null)).commit();
        BaseDrawerActivity a = home();
        // The shimmer placeholder is visible straight after setup. The test then waits for the
        // balance layout to appear and checks that the shimmer has gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.shimmer_view_container).getVisibility());
        waitFor(() -> a.findViewById(R.id.actualbalanceLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.shimmer_view_container).getVisibility());
    }

    @Test
    public void updateReplyOpensTheStoreLink() {
        // With updateLink set, the stub answers dashboard with Response "Update Required", this
        // message, and the link as Value.
        server.updateLink = "https://store.example/arabica";
        try {
            loggedInAs("0551234567");
            BaseDrawerActivity a = home();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("A new version of the app is available.", shadowOf(d).getMessage().toString());
            // The positive button is expected to start an ACTION_VIEW intent whose data is the
            // link.
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> !d.isShowing());
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals("https://store.example/arabica", i.getDataString());
        } finally {
            // Reset so that later dashboard requests get the normal member reply.
            server.updateLink = null;
        }
    }

    @Test
    public void refusedReplyLogsOutToWelcome() {
        loggedInAs("0551234567");
        // Codes already stored, so no generation writes to program_158 after the logout.
        program().edit().putString("mobilenumber", "0500000000")
                .putString("CARDNUMBERKEY", "AAAA").putString("BARCARDNUMBERKEY", "AAAA").commit();
        // 0500000000 is not a seeded member, so the stub's dashboard answers Failed with "This
        // account is not registered".
        BaseDrawerActivity a = home();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This account is not registered", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !d.isShowing());
        assertEquals(Welcome.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After the logout, every program preference is cleared and the key "158" is gone from the
        // default preferences.
        assertTrue(program().getAll().isEmpty());
        assertFalse(defaults().contains("158"));
    }

    @Test
    public void pointsDialogShowsBalanceAndLogoShowsBarcode() {
        BaseDrawerActivity a = loaded();
        // Tapping the balance opens a dialog that shows the bare number and the number followed by
        // " Points".
        a.findViewById(R.id.pointsBalanceTVLayout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("1250", text(d.findViewById(R.id.balanceTV)));
        assertEquals("1250 Points", text(d.findViewById(R.id.big_txt_msg_tv)));
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());

        // The test waits for BARCARDNUMBERKEY to be stored before tapping the logo, because the
        // barcode image in the resulting dialog is asserted to have a drawable.
        waitFor(() -> program().contains("BARCARDNUMBERKEY"));
        a.findViewById(R.id.magicBtn).performClick();
        ImageView code = ShadowDialog.getLatestDialog().findViewById(R.id.qrCodeImg);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertNotNull(code.getDrawable());
    }

    @Test
    public void shortcutsAndDrawerOpenTheSectionsWithTheMembersData() {
        BaseDrawerActivity a = loaded();
        waitFor(() -> program().contains("CARDNUMBERKEY"));
        FragmentManager fm = a.getSupportFragmentManager();
        int[] cards = {R.id.promo_card, R.id.transaction, R.id.contactUs, R.id.mycard_card};
        String[] names = {"Promotions", "Transactions", "ContactUs", "MyCard"};
        // The expected texts come from the stub's seed: the first promotion title, the branch of
        // the newest transaction T1003, the contact email and Sara's card number.
        String[] shown = {"Double points on every latte", "Olaya Street", "care@example.com", "7001000001"};
        for (int i = 0; i < cards.length; i++) {
            // Pops the section opened on the previous pass, so the dashboard's cards are on screen
            // again before the next click.
            fm.popBackStackImmediate();
            a.findViewById(cards[i]).performClick();
            // Copied to an effectively final local so the lambda can capture it.
            int k = i;
            waitFor(() -> {
                Fragment f = fm.findFragmentById(R.id.content_frame);
                return f.getClass().getSimpleName().equals(names[k]) && shows(f.getView(), shown[k]);
            });
            // Inside a section the drawer toggle's indicator is off, and going back home through
            // the drawer turns it on again.
            assertFalse(a.toggle.isDrawerIndicatorEnabled());
        }
        assertNotNull(((ImageView) a.findViewById(R.id.qrImage)).getDrawable());

        NavigationView nav = a.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        waitFor(() -> fm.findFragmentById(R.id.content_frame) instanceof Dashboard);
        assertTrue(a.toggle.isDrawerIndicatorEnabled());
        nav.getMenu().performIdentifierAction(R.id.nav_faq, 0);
        // The FAQ item starts TermsAboutPP with target "faq" rather than replacing the content
        // fragment.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TermsAboutPP.class.getName(), i.getComponent().getClassName());
        assertEquals("faq", i.getStringExtra("target"));
    }

    @Test
    public void showCardAndHideCardToggleTheBarcodeCard() {
        loggedInAs("0551234567");
        BaseDrawerActivity a = home();
        // Waits until BARCARDNUMBERKEY is stored before showing the card, whose drawable is
        // asserted below.
        waitFor(() -> program().contains("BARCARDNUMBERKEY"));
        Dashboard dash = (Dashboard) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ImageView card = a.findViewById(R.id.carddetails);
        View header = a.findViewById(R.id.headerOverview);
        assertEquals(View.GONE, card.getVisibility());
        dash.showCard();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertNotNull(card.getDrawable());
        // showCard raises the header's layout weight to 3, and hideCard sets it back to 1.5.
        assertEquals(3f, ((LinearLayout.LayoutParams) header.getLayoutParams()).weight, 0);
        dash.hideCard();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(1.5f, ((LinearLayout.LayoutParams) header.getLayoutParams()).weight, 0);
    }
}
