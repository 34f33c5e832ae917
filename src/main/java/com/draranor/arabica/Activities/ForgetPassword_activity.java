/*
 * Requests a password reset for one member ID and shows the server's reply. onCreate binds the ID
 * field and send button and makes this activity the click handler. onClick checks the field and
 * connectivity, then SendPassword queues a single GET through AppController. While the request
 * runs, the progress dialog shows and the button is disabled; both listeners undo that first, so
 * the form works again after success, a JSON error or a network failure.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten password: the server sends a new password to the member's mobile and its message shows.
 */
public class ForgetPassword_activity extends AppCompatActivity implements View.OnClickListener {

    EditText user;
    Button send;
    /**
     * One dialog is reused across attempts; SendPassword shows it and each listener dismisses it.
     */
    ProgressDialog pd;
    InternetDetect internetDetect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword_layout);
        user = findViewById(R.id.userid);
        send = findViewById(R.id.sendbtn);
        send.setOnClickListener(this);
        pd = new ProgressDialog(ForgetPassword_activity.this);
        internetDetect = new InternetDetect(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        // An empty ID, or one containing "&", only shakes the field and sends nothing; the check
        // runs on the text as typed, before spaces are removed.
        if (user.getText().toString().length() == 0 || user.getText().toString().contains("&")) {
            user.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        } else if (internetDetect.isConnectingToInternet()) {
            // Only space characters are removed, so "050 123 4567" is sent as "0501234567"; tabs
            // and other whitespace stay.
            SendPassword(user.getText().toString().replaceAll(" ", ""));
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    private void SendPassword(String userid) {
        pd.setMessage(getText(R.string.forget_sending));
        pd.show();
        // The button stays disabled until a listener re-enables it, so repeated taps cannot queue
        // a second request while one is pending.
        send.setEnabled(false);
        // The ID is percent-encoded and appended as the userid query parameter after
        // opname=forgetpassword.
        String url = Config.getURL(ForgetPassword_activity.this) + "opname=forgetpassword&userid=" + Uri.encode(userid);
        Log.d("FORGET URL IS : ", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                send.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPassword_activity.this);
                    // getString throws JSONException when the reply has no "Value" key, and the
                    // catch below then shows the parser's message instead of a dialog.
                    builder.setMessage(jsonObject.getString("Value"));
                    builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error String is " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                send.setEnabled(true);
                Toast.makeText(getApplicationContext(), "Try Again!", Toast.LENGTH_LONG).show();
            }
        });
        // With zero retries, a request that hits the default timeout goes to the error listener
        // and is not sent again by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
