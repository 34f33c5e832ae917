package com.draranor.arabica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draranor.arabica.Activities.ForgetPassword_activity;
import com.draranor.arabica.Activities.SignIn;
import com.draranor.arabica.Activities.SignUp;
import com.draranor.arabica.Activities.VerifyAccount_Activity;
import com.draranor.arabica.app.AppController;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import loyaltystub.LoyaltyServer;

/** Sign in, scan, sign up, forgotten password and account verification against the stub server. */
public class AuthTest extends AppTestBase {

    /**
     * ProgramID is set before the activity is built because the screens read it while starting.
     */
    private static <T extends Activity> T start(Class<T> c, Intent i) {
        defaults().edit().putString("ProgramID", "158").commit();
        // setup takes the activity through create, start, resume and visible before the test
        // touches it.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Builds a fresh sign-in screen each time, so earlier attempts leave no typed text behind.
     */
    private static SignIn signIn(String user, String pass) {
        SignIn a = start(SignIn.class, null);
        type(a, R.id.useremail, user);
        type(a, R.id.password, pass);
        a.findViewById(R.id.signin).performClick();
        return a;
    }

    /** Waits for the activity to start a screen of the app (not a permission request); its class name. */
    private static String next(Activity a) {
        // peek does not consume the intent, so the condition can be polled; intents with no
        // component are passed over.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
                && shadowOf(a).peekNextStartedActivity().getComponent() != null);
        // get consumes the intent, so a later call waits for the next screen started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing androidx AlertDialog counts; anything else gives null, so waitForDialog
        // keeps polling.
        if (!(d instanceof AlertDialog) || !d.isShowing()) return null;
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void waitForDialog(String message) {
        waitFor(() -> message.equals(dialogText()));
    }

    /** The addresses of the requests sent from now on. */
    private static List<String> sentUrls() {
        // Copy-on-write because the listener adds from Volley's threads while the test thread
        // reads.
        List<String> urls = new CopyOnWriteArrayList<>();
        // The listener sees only requests queued after it is added and fires on several events per
        // request, so one address can appear more than once.
        AppController.getInstance().getRequestQueue().addRequestEventListener((r, event) -> urls.add(r.getUrl()));
        return urls;
    }

    @Test
    public void verifiedMemberSignsInAndGetsBarcode() {
        // The listener goes on before sign-in so that request is recorded.
        List<String> urls = sentUrls();
        SignIn a = signIn("0551234567", "coffee123");
        assertEquals(BaseDrawerActivity.class.getName(), next(a));
        // The password must not travel in any request address.
        assertTrue(urls.stream().noneMatch(u -> u.contains("coffee123")));
        // Neither log tags nor messages may carry the member's email.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> (l.tag + l.msg).contains("sara@example.com")));
        assertEquals("Sara Alqahtani", program().getString("FullName", null));
        assertEquals("0551234567", program().getString("mobilenumber", null));
        assertTrue(defaults().getBoolean("158", false));
        // The barcode key appears only once CodesGenerators has finished in the background and
        // succeeded.
        waitFor(() -> program().contains("BARCARDNUMBERKEY"));
    }

    @Test
    public void unverifiedRefusedAndEmptySignIns() {
        // An unverified member is sent to verification, yet the card number is already stored for
        // that screen.
        assertEquals(VerifyAccount_Activity.class.getName(), next(signIn("0559876543", "latte456")));
        assertEquals("7001000002", program().getString("CardNumber", null));

        signIn("0551234567", "wrong");
        // A refused password shows the server's reason as a dialog.
        waitForDialog("Invalid user id or password");

        // An empty password is refused on the device: the field is animated, no progress shows and
        // the button stays usable.
        SignIn a = signIn("0551234567", "");
        assertNotNull(a.findViewById(R.id.password).getAnimation());
        assertEquals(View.GONE, a.findViewById(R.id.progressbarLayout).getVisibility());
        assertTrue(a.findViewById(R.id.signin).isEnabled());
        // A user field containing "&" is refused on the device the same way.
        a = signIn("a&b", "coffee123");
        assertNotNull(a.findViewById(R.id.useremail).getAnimation());
        assertTrue(a.findViewById(R.id.signin).isEnabled());
    }

    @Test
    public void stalledServerEndsTheSignIn() throws IOException {
        // This server never answers, so only the request's own timeout or retry failure can end
        // the sign-in.
        defaults().edit().putString("ServerURL", serverReplying(null)).commit();
        SignIn a = signIn("0551234567", "coffee123");
        waitFor(() -> "Try Again!".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button is usable again.
        assertTrue(a.findViewById(R.id.signin).isEnabled());
    }

    @Test
    public void scannedCardFillsUserField() {
        SignIn a = start(SignIn.class, null);
        // The scan button starts zxing's capture screen, and its result comes back through
        // onActivityResult.
        a.findViewById(R.id.scancardimg).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The reply carries the code in the SCAN_RESULT extra, as the capture screen's result
        // does.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7001000001"));
        assertEquals("7001000001", ((EditText) a.findViewById(R.id.useremail)).getText().toString());
    }

    @Test
    public void signUpThenForgetPassword() {
        List<String> urls = sentUrls();
        SignIn a = start(SignIn.class, null);
        a.findViewById(R.id.signup).performClick();
        // The intent SignIn started is passed on, so the sign-up screen gets whatever extras it
        // carries.
        SignUp s = start(SignUp.class, shadowOf(a).getNextStartedActivity());
        String[] form = {"Lina", "Haddad", "0550001111", "lina@example.com", "mocha789"};
        int[] ids = {R.id.firstname, R.id.lastname, R.id.mobilenumber, R.id.email, R.id.password};
        // An empty form is refused on the device: the first-name field is animated.
        s.findViewById(R.id.signupbtn).performClick();
        assertNotNull(s.findViewById(R.id.firstname).getAnimation());
        // Robolectric clears dialogs between tests, so null shows that no dialog has opened in
        // this test.
        assertNull(ShadowDialog.getLatestDialog()); // nothing sent
        for (int i = 0; i < ids.length; i++) type(s, ids[i], form[i]);
        s.findViewById(R.id.signupbtn).performClick();
        // The screen closes after the server accepts the new member.
        waitFor(s::isFinishing);
        assertEquals("Welcome Lina, your account has been created", ShadowToast.getTextOfLatestToast());
        // The stub now holds the new member with the typed email.
        assertEquals("lina@example.com", server.member("0550001111").email);
        // A new member is not verified yet, so signing in leads to verification.
        assertEquals(VerifyAccount_Activity.class.getName(), next(signIn("0550001111", "mocha789")));
        // The sign-up password is also kept out of every request address.
        assertTrue(urls.stream().noneMatch(u -> u.contains("mocha789")));

        // the same mobile again: the server's reason in a dialog, the form stays
        s = start(SignUp.class, null);
        for (int i = 0; i < ids.length; i++) type(s, ids[i], form[i]);
        s.findViewById(R.id.signupbtn).performClick();
        // A duplicate mobile gets the server's reason and leaves the screen open.
        waitForDialog("This mobile number is already registered");
        assertFalse(s.isFinishing());

        // a is still the first sign-in screen, and its link opens the forgotten-password screen.
        a.findViewById(R.id.forgetpassword).performClick();
        ForgetPassword_activity f = start(ForgetPassword_activity.class, shadowOf(a).getNextStartedActivity());
        type(f, R.id.userid, "0550001111");
        f.findViewById(R.id.sendbtn).performClick();
        waitForDialog("A new password has been sent to your mobile number");
    }

    @Test
    public void verifyWithSentPin() {
        LoyaltyServer.Member omar = server.member("0559876543");
        // The verify screen reads the mobile and card number saved at sign-in; here they are
        // stored directly.
        program().edit().putString("tmobilenumber", omar.mobile).putString("CardNumber", omar.cardNo).commit();
        VerifyAccount_Activity v = start(VerifyAccount_Activity.class, null);
        // On start the screen asks the server to send a PIN and confirms with a toast.
        waitFor(() -> ("A verification PIN has been sent to " + omar.mobile).equals(ShadowToast.getTextOfLatestToast()));
        EditText pin = v.findViewById(R.id.verification_code_ET);

        pin.setText("12");
        // Two digits are refused on the device with the four-digit error on the field.
        v.findViewById(R.id.verifybtn).performClick();
        assertEquals(app().getString(R.string.enterfourdigits), pin.getError().toString());
        // the server judges the PIN: a refused one shows its reason and logs no one in
        pin.setText(String.format("%04d", (Integer.parseInt(omar.verifyPin) + 1) % 10000));
        // No click follows: four typed digits are enough for the screen to send the PIN to the
        // server.
        waitForDialog("Invalid PIN");
        // A refused PIN leaves the logged-in flag unset and starts no screen.
        assertFalse(defaults().getBoolean("158", false));
        assertNull(shadowOf(v).peekNextStartedActivity());

        try {
            pin.setText(omar.verifyPin);
            assertEquals(BaseDrawerActivity.class.getName(), next(v));
            assertTrue(omar.verified);
            assertTrue(defaults().getBoolean("158", false));
        } finally {
            // The server is shared by the whole run, so the member is set back to unverified for
            // later tests that expect that.
            omar.verified = false;
        }
    }

    @Test
    public void pinTypedAfterARefusedResendGoesToTheServer() {
        // This mobile belongs to no stub member, so the resend request is refused.
        program().edit().putString("tmobilenumber", "0500000000").commit();
        VerifyAccount_Activity v = start(VerifyAccount_Activity.class, null);
        waitFor(() -> "No member with this mobile number".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) v.findViewById(R.id.verification_code_ET)).setText("1234");
        // Even after the refused resend, typing a PIN still sends it to the server, which judges
        // it invalid.
        waitForDialog("Invalid PIN");
    }
}
