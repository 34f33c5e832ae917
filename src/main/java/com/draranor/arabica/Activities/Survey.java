/*
 * Collects up to five star ratings for one transaction and posts them to the server. onCreate
 * reads a transaction id and an underscore-joined question list from the launching intent. It
 * shows one question row per entry and loads the stored mobile number. The submit button checks
 * the id, the number and connectivity before SendSurvey sends a Volley POST; the success listener
 * thanks the user and closes the screen. The back key and the go-back label both go through
 * ShowToast, which leaves only when submitIsDone is set.
 */
package com.draranor.arabica.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.arabica.R;
import com.draranor.arabica.Utils.Config;
import com.draranor.arabica.Utils.ConnectionDetector;
import com.draranor.arabica.app.AppController;

public class Survey extends AppCompatActivity {
    TextView goBack;
    Button submit;
    LinearLayout lq1, lq2, lq3, lq4, lq5;
    RatingBar r1, r2, r3, r4, r5;
    TextView q1, q2, q3, q4, q5;
    String question;
    /**
     * Filled only when the Questions extra is non-empty. It stays null otherwise, which keeps
     * every question row hidden.
     */
    String[] questions;
    String mobnum;
    /**
     * Stays null unless the intent carries Transaction_ID. The submit handler checks it and closes
     * the screen when it is null.
     */
    String tid = null;

    /**
     * ShowToast reads this to decide whether the screen may close. It starts false.
     */
    boolean submitIsDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        goBack = findViewById(R.id.gobackTV);
        lq1 = findViewById(R.id.lq1);
        lq2 = findViewById(R.id.lq2);
        lq3 = findViewById(R.id.lq3);
        lq4 = findViewById(R.id.lq4);
        lq5 = findViewById(R.id.lq5);
        q1 = findViewById(R.id.q1);
        q2 = findViewById(R.id.q2);
        q3 = findViewById(R.id.q3);
        q4 = findViewById(R.id.q4);
        q5 = findViewById(R.id.q5);
        r1 = findViewById(R.id.ratingBar1);
        r2 = findViewById(R.id.ratingBar2);
        r3 = findViewById(R.id.ratingBar3);
        r4 = findViewById(R.id.ratingBar4);
        r5 = findViewById(R.id.ratingBar5);
        submit = findViewById(R.id.submit_btn);
        // Transaction_ID also gates the reading of Questions, so without it no rows appear and tid
        // stays null.
        if (getIntent()
                .getExtras()
                .containsKey("Transaction_ID")) {
            tid = getIntent().getStringExtra("Transaction_ID");
            question = getIntent().getStringExtra("Questions");
            if (question.length() > 0) {
                // For example "Taste_Service_Speed" splits into three entries, so rows 1 to 3
                // become visible.
                questions = question.split("_");
            }
            Log.e("question -> ", question + " ");
            Log.e("quest - quest.split -> ", (questions != null ? questions.length : 0) + " ");
        }

        // Show one row per received question, at most five
        int qid = 1;
        // The two bounds keep every index inside both the array and the five fixed rows. With
        // seven questions only the first five show; with two, only rows 1 and 2 show.
        while (questions != null && qid <= questions.length && qid <= 5) {
            switch (qid) {
                case 1: {
                    lq1.setVisibility(View.VISIBLE);
                    q1.setText(questions[0]);
                    break;
                }
                case 2: {
                    lq2.setVisibility(View.VISIBLE);
                    q2.setText(questions[1]);
                    break;
                }
                case 3: {
                    lq3.setVisibility(View.VISIBLE);
                    q3.setText(questions[2]);
                    break;
                }
                case 4: {
                    lq4.setVisibility(View.VISIBLE);
                    q4.setText(questions[3]);
                    break;
                }
                case 5: {
                    lq5.setVisibility(View.VISIBLE);
                    q5.setText(questions[4]);
                    break;
                }
            }
            qid++;
        }


        SharedPreferences sp = getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE);
        // The default "0" is shorter than four characters, so a device with no stored number fails
        // the submit check.
        mobnum = sp.getString("mobilenumber", "0");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tid == null) {
                    Toast.makeText(getApplicationContext(), getText(R.string.transactionIDmissing), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // A number with fewer than four characters closes the screen instead of sending a
                // request.
                if (mobnum.length() < 4) {
                    Toast.makeText(getApplicationContext(), getText(R.string.mobilenumberismissing), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                // Without a connection the screen stays open, so the user can press submit again.
                if (cd.isConnectingToInternet()) {
                    SendSurvey();
                } else {
                    Toast.makeText(getApplicationContext(), getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowToast();
            }
        });
    }


    public void SendSurvey() {
        SharedPreferences sp=getApplicationContext().getSharedPreferences("program_158",Context.MODE_PRIVATE);
        // Reads the number again so the request uses the value stored at the moment of sending.
        mobnum=sp.getString("mobilenumber","0");
        // Each rating goes in as float text, so 3.5 stars gives r1=3.5. Bars in hidden rows are
        // still sent, as 0.0 if never touched. All values travel in the query string; the POST has
        // no body.
        String url = Config.getURL(Survey.this) + "opname=SubmitSuvey&mobnum=" + mobnum + "&tid=" + tid + "&r1=" + r1.getRating() + "&r2=" + r2.getRating() + "&r3=" + r3.getRating() + "&r4=" + r4.getRating() + "&r5=" + r5.getRating();
        Log.e("Survey_URL ", url);
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(getApplicationContext(), getText(R.string.ThankyouForYourFeedback), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the screen stays open so the user can submit again.
                Toast.makeText(getApplicationContext(), getText(R.string.tryagain), Toast.LENGTH_SHORT).show();
            }
        });

        // Queued on the shared queue from AppController, so SendSurvey returns before any answer
        // arrives.
        AppController.getInstance().addToRequestQueue(req);

    }

    @Override
    public void onBackPressed() {
        ShowToast();
    }

    /**
     * The back key and the go-back label share this so both follow the same exit rule.
     */
    public void ShowToast() {
        if (submitIsDone) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getText(R.string.submitFirst), Toast.LENGTH_SHORT).show();
        }
    }
}
