/*
 * Chooses the first screen at each launch. A stored login flag sends the user to
 * BaseDrawerActivity; otherwise PrefManager's first-launch flag decides between the welcome layout
 * and going straight to SignIn. Each branch that navigates also finishes this activity, so back
 * does not return to it.
 */
package com.draranor.arabica.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.draranor.arabica.BaseDrawerActivity;
import com.draranor.arabica.R;
import com.draranor.arabica.Utils.PrefManager;

/**
 * Launcher: a logged-in member goes home, a first launch sees the welcome page, anyone else signs in.
 */
public class Welcome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The ProgramID value is written on every launch, before any branch runs.
        dp.edit().putString("ProgramID", "158").apply();
        final PrefManager prefManager = new PrefManager(this);

        // The login flag is the boolean under key "158", read as false when absent.
        if (dp.getBoolean("158", false)) {
            startActivity(new Intent(Welcome.this, BaseDrawerActivity.class));
            finish();
        } else if (prefManager.isFirstTimeLaunch()) {
            setContentView(R.layout.welcome);
            findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this tap clears the first-launch flag, so leaving the welcome page
                    // without tapping shows it again next time.
                    prefManager.setFirstTimeLaunch(false);
                    startActivity(new Intent(Welcome.this, SignIn.class));
                    finish();
                }
            });
        } else {
            startActivity(new Intent(Welcome.this, SignIn.class));
            finish();
        }
    }
}
