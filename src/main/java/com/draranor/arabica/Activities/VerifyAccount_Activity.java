/*
 * Verifies a pending mobile number with a four-digit PIN sent by the server. On open, SendCode
 * requests a PIN for the stored pending number and card, and TimerCheck runs a one-minute
 * countdown before the resend button appears. Typing four digits, or pressing verify, calls
 * VerifyNow, which sends the PIN and reads the JSON reply's Response and Value fields. On "Done",
 * the pending number becomes mobilenumber, login flags are written to both preference stores, and
 * the drawer screen starts in a new task. Leaving with the back key clears all program_158
 * preferences.
 */
package com.draranor.arabica.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.arabica.BaseDrawerActivity;
import com.draranor.arabica.R;
import com.draranor.arabica.Utils.Config;
import com.draranor.arabica.Utils.ConnectionDetector;
import com.draranor.arabica.Utils.InternetDetect;
import com.draranor.arabica.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccount_Activity extends AppCompatActivity implements View.OnClickListener {

    EditText pinText;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    ProgressDialog pd;
    /**
     * The number being verified, read from tmobilenumber. It is copied to mobilenumber only after
     * the server accepts the PIN.
     */
    String Mobnumber = null;

    /**
     * The default preferences hold the LoggedIn flag and the ProgramID key name; sp holds the
     * program_158 values.
     */
    SharedPreferences dp;
    CountDownTimer timer;

    Button btnresend, btnverify;
    Intent intent;
    TextView countdownTV;
    String cardnumber;


    //For  getting the no internet case
    InternetDetect cd = new InternetDetect(VerifyAccount_Activity.this);
    boolean InternetConnected = false;


    //our activity methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verifyaccount_layout);
        intent = getIntent();
        pinText = findViewById(R.id.verification_code_ET);
        btnresend = findViewById(R.id.resendbtn);
        btnverify = findViewById(R.id.verifybtn);
        // Resend stays hidden and disabled until the countdown finishes.
        btnresend.setEnabled(false);
        btnresend.setVisibility(View.GONE);
        countdownTV = findViewById(R.id.countdownTV);
        pinText.addTextChangedListener(pinWatcher);

        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        sp = getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE);
        edit = sp.edit();
        pd = new ProgressDialog(VerifyAccount_Activity.this);
        Mobnumber = sp.getString("tmobilenumber", "");
        cardnumber = sp.getString("CardNumber", "");

        btnverify.setOnClickListener(this);
        btnresend.setOnClickListener(this);
        // The PIN is requested as soon as the screen opens. The countdown starts right away, and
        // SendCode restarts it when the reply arrives.
        SendCode();

        TimerCheck();
    }

    /**
     * Sends the typed PIN with the pending number to activatepin. The Response field decides the
     * outcome, and the Value field is the message shown to the user.
     */
    private void VerifyNow() {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (cd.isConnectingToInternet()) {
            pd.setMessage(getText(R.string.verifyingnow));
            pd.show();

            String url = Config.getURL(VerifyAccount_Activity.this) + "opname=activatepin&mobnum=" + Mobnumber + "&pin=" + pinText.getText();
            // Cutting at the last "&pin=" keeps the PIN out of the log.
            Log.d("ACTIVATION URL IS : ", url.substring(0, url.lastIndexOf("&pin=")));

            StringRequest req = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (pd != null && pd.isShowing()) {
                                    pd.hide();
                                }
                                JSONObject obj = new JSONObject(response);
                                String msg = obj.getString("Value");
                                Log.d("ACTIVATION message : ", msg);
                                // Any Response other than "Done" shows Value in a dialog and
                                // leaves the user on this screen to try again.
                                if (!obj.getString("Response").equals("Done")) {
                                    new AlertDialog.Builder(VerifyAccount_Activity.this).setTitle(R.string.failedLabel)
                                            .setMessage(msg).setNeutralButton(R.string.ok, null).show();
                                    return;
                                }

                                // Promotes the pending number to mobilenumber and marks the
                                // ProgramID key true in both stores, so sp and dp each hold the
                                // login state.
                                edit.putString("mobilenumber", sp.getString("tmobilenumber", ""));
                                edit.putBoolean(dp.getString("ProgramID", ""), true);
                                edit.putString("guest", "no");
                                // commit writes synchronously, so these values are saved before
                                // the next screen starts.
                                edit.commit();

                                dp.edit().putBoolean("LoggedIn", true).apply();
                                dp.edit().putBoolean(dp.getString("ProgramID", ""), true).apply();

                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(VerifyAccount_Activity.this, BaseDrawerActivity.class);
                                // NEW_TASK with CLEAR_TASK removes this screen and any earlier
                                // ones, so the back key on the drawer screen does not return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();

                            } catch(JSONException e){
                                if (pd != null && pd.isShowing()) {
                                    pd.hide();
                                }
                                // A reply that is not JSON, or that lacks Response or Value, lands
                                // here and shows the parser's message.
                                Toast.makeText(getApplicationContext(), e.getMessage() + " ", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }


                    }

                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.hide();
                    }
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(VerifyAccount_Activity.this);
                    builder.setTitle(R.string.failedLabel);
                    builder.setMessage(R.string.serverError);

                    builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            });
            // Zero retries means one attempt with Volley's default timeout, so a slow server gives
            // one error dialog and not a repeated activation call.
            req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppController.getInstance().addToRequestQueue(req);

        } else

        {
            Toast.makeText(getApplicationContext(), getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
        }
    }
        /**
         * Asks the server to send a PIN for the pending number and card. The progress dialog stays
         * up until a reply or an error arrives.
         */
        private void SendCode() {
            pd.setMessage(getText(R.string.sendingpinnow));
            pd.show();
            String url = Config.getURL(VerifyAccount_Activity.this) + "opname=resendpinverification&mobnum=" + Mobnumber + "&cardno=" + cardnumber;
            Log.d("ACTIVATIon RESENDIS : ", url);

            StringRequest req = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (pd != null && pd.isShowing()) {
                                    pd.hide();
                                }

                                JSONObject obj = new JSONObject(response);
                                // Both branches show Value, hide resend and restart the one-minute
                                // wait, so a refusal also makes the user wait before asking again.
                                if (obj.getString("Response").equals("Done")) {
                                    String Msg = obj.getString("Value");

                                    Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_LONG).show();
                                    btnresend.setEnabled(false);
                                    btnresend.setFocusable(false);
                                    btnresend.setVisibility(View.GONE);

                                    TimerCheck();

                                } else {
                                    String Msg = obj.getString("Value");
                                    Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_LONG).show();
                                    btnresend.setEnabled(false);
                                    btnresend.setFocusable(false);
                                    btnresend.setVisibility(View.GONE);
                                    TimerCheck();
                                }

                            } catch (JSONException e) {
                                if (pd != null && pd.isShowing()) {
                                    pd.hide();
                                }
                                Toast.makeText(getApplicationContext(), getText(R.string.tryagain) + " ", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    }

                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.hide();
                    }
                    Toast.makeText(getApplicationContext(),
                            getText(R.string.tryagain) + " ", Toast.LENGTH_LONG).show();
                }
            });
            // One attempt only, as in VerifyNow, so a timeout does not trigger a second PIN
            // request.
            req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppController.getInstance().addToRequestQueue(req);

        }


        /**
         * Cancelling the old timer first means only one countdown updates the label and the resend
         * button.
         */
        private void TimerCheck() {

            if (timer != null) {
                timer.cancel();
            }
            // Runs 60 000 ms in 1 000 ms ticks. With 45 000 ms left, 45 000 / 1 000 gives 45
            // seconds, and the label reads the resendin text followed by 00:45.
            timer = new CountDownTimer(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
                public void onTick(long millisUntilFinished) {
                    countdownTV.setText(getText(R.string.resendin) + " " + DateUtils.formatElapsedTime(millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
                }

                // This is the only place where resend becomes visible and clickable again.
                public void onFinish() {
                    countdownTV.setText(getText(R.string.resendnow));
                    btnresend.setEnabled(true);
                    btnresend.setFocusable(true);
                    btnresend.setVisibility(View.VISIBLE);
                }
            }.start();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.resendbtn:
                    // Checks connectivity again on every press, so a connection that comes back
                    // later is noticed.
                    cd = new InternetDetect(getApplicationContext());
                    InternetConnected = cd.isConnectingToInternet();
                    if (InternetConnected) {
                        SendCode();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.verifybtn:
                    // The server checks the PIN (activatepin); VerifyNow shows its refusal.
                    if (pinText.getText().length() == 4) {
                        pd.setMessage(getText(R.string.Verifying));
                        pd.show();
                        VerifyNow();
                    } else {
                        pinText.setError(getText(R.string.enterfourdigits));
                    }
                    break;
            }
        }

        //Automatic check if the user reached the required length
        private final TextWatcher pinWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //just of accuracy run check for validation
                if (s.length() == 4) {
                    // Reaching four characters sends the PIN without a button press. Any later
                    // edit that again leaves exactly four characters sends it once more.
                    Log.d("PIN : VERIFY", "checking entered PIN");
                    VerifyNow();
                }
            }
        };


        /**
         * Clears every program_158 entry, including tmobilenumber and CardNumber, before leaving.
         * apply writes the change in the background.
         */
        @Override
        public void onBackPressed() {
            super.onBackPressed();
            edit.clear().apply();
            finish();
        }

        /**
         * The timer is always set here because onCreate starts it. Cancelling it stops ticks from
         * updating views on a finished screen, and dismiss releases the dialog window that pd.hide
         * only hid.
         */
        @Override
        protected void onDestroy() {
            super.onDestroy();
            timer.cancel();
            pd.dismiss();
            edit.clear();
            finish();
        }

    }
