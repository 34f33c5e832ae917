/*
 * Collects a new member's first and last name, mobile, email and password and registers them with
 * one POST request. onClick validates the five fields in order and checks connectivity before
 * AttemptSignUp builds the request. The first four values travel as query parameters, and the
 * password travels as a form body field supplied by getParams. The progress dialog and the
 * disabled button mark the pending request, and both listeners restore them. A "Done" reply closes
 * the activity with a toast of the server's text; any other reply keeps the form open under a
 * failure dialog.
 */
package com.draranor.arabica.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.arabica.R;
import com.draranor.arabica.Utils.Config;
import com.draranor.arabica.Utils.InternetDetect;
import com.draranor.arabica.app.AppController;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign up form: on success the server's message shows and the member goes back to SignIn.
 */
public class SignUp extends AppCompatActivity implements View.OnClickListener {

    EditText firstname, lastname, mobile, email, pass;
    Button signup;
    ProgressDialog pd;
    InternetDetect internetDetect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_layout);
        firstname = findViewById(R.id.firstname);
        lastname = findViewById(R.id.lastname);
        mobile = findViewById(R.id.mobilenumber);
        email = findViewById(R.id.email);
        pass = findViewById(R.id.password);
        signup = findViewById(R.id.signupbtn);
        signup.setOnClickListener(this);
        pd = new ProgressDialog(SignUp.this);
        internetDetect = new InternetDetect(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        /* the first field that is empty or contains '&' shakes; when all are filled, sign up */
        for (EditText field : new EditText[]{firstname, lastname, mobile, email, pass}) {
            // Fields are checked in the order firstname, lastname, mobile, email, pass; the first
            // one that is empty or holds "&" shakes and the method returns, so only one field
            // shakes per tap even when several are bad.
            if (field.getText().toString().length() == 0 || field.getText().toString().contains("&")) {
                field.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                return;
            }
        }
        if (internetDetect.isConnectingToInternet()) {
            AttemptSignUp();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    private void AttemptSignUp() {
        pd.setMessage(getText(R.string.signup_sending));
        pd.show();
        // The button stays disabled until one of the listeners below runs, so repeated taps cannot
        // queue a second sign-up while one is pending.
        signup.setEnabled(false);
        // The password goes in the POST body, not in the address.
        final String password = pass.getText().toString();
        String url = Config.getURL(SignUp.this) + "opname=signup&firstname=" + Uri.encode(firstname.getText().toString())
                + "&lastname=" + Uri.encode(lastname.getText().toString())
                + "&mobnum=" + Uri.encode(mobile.getText().toString().replaceAll(" ", ""))
                + "&email=" + Uri.encode(email.getText().toString().trim());
        Log.d("SIGNUP URL IS : ", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                signup.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Value is read before Response is checked, so a reply missing "Value" lands
                    // in the catch even when it reports success.
                    String value = jsonObject.getString("Value");
                    // Only the exact string "Done" counts as success; finish() then closes this
                    // screen and returns to the one beneath it.
                    if (jsonObject.getString("Response").equals("Done")) {
                        Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignUp.this);
                        builder.setTitle(R.string.failedLabel);
                        builder.setMessage(value);
                        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error String is " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                signup.setEnabled(true);
                Toast.makeText(getApplicationContext(), "Try Again!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body; password was captured when the
                // request was built, so edits made to the field afterwards are not sent.
                return Collections.singletonMap("password", password);
            }
        };
        // With zero retries, a timed-out sign-up goes to the error listener and Volley does not
        // resend it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
