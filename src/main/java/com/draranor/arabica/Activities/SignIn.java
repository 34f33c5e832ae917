/*
 * Runs the sign-in screen. The user id is typed or filled from a ZXing barcode scan, and the
 * password is typed. After basic checks, both are posted to the server through Volley. On success
 * the returned member details go into the "program_158" preferences, and the user is sent either
 * to the drawer screen or to account verification, depending on whether the mobile number is
 * verified. The device id is read from TelephonyManager once READ_PHONE_STATE is granted and is
 * sent with every login. The input views are disabled while a request is pending and re-enabled by
 * each failure path.
 */
package com.draranor.arabica.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.draranor.arabica.BaseDrawerActivity;
import com.draranor.arabica.R;
import com.draranor.arabica.SQLDB.DBHelper;
import com.draranor.arabica.Utils.CodesGenerators;
import com.draranor.arabica.Utils.CommonFunctions;
import com.draranor.arabica.Utils.Config;
import com.draranor.arabica.Utils.ConnectionDetector;
import com.draranor.arabica.Utils.InternetDetect;
import com.draranor.arabica.app.AppController;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own views and holds per-screen state: the view references, the
 * preference handles, the device id and the login outcome code.
 */
public class SignIn extends Activity implements View.OnClickListener {

    EditText user, pass;
    /**
     * Set from the raw field text on each sign-in tap; AttemptLogin takes space-stripped copies as
     * parameters with the same names, and those parameters hide these fields.
     */
    String userid, password;
    LinearLayout progressBar_layout;
    DilatingDotsProgressBar progress;
    Button signin;
    TextView signupTV, _forgetpassTV;
    ImageView brandlogo, scnQr;
    ProgressDialog pd;
    Bitmap bitmap;
    /**
     * Starts at 10, becomes 1 after a non-failed server response and 3 after a "Failed" one.
     */
    int login = 10;
    String url;
    InternetDetect internetDetect;
    int QRcodeWidth = 500, QRcodeHeight = 150;

    SharedPreferences programPrefs, defaultPrefs;
    SharedPreferences.Editor programEditor;
    RequestQueue requestQueue;
    TelephonyManager telephonyManager;
    /**
     * Request codes passed to requestPermissions; they must stay distinct so
     * onRequestPermissionsResult can tell which request a result belongs to.
     */
    int READ_PHONE_STATE_PERMISSION = 1, CAMERA_PERMISSION = 2;


    /**
     * Stays null until phone-state permission is granted and getDeviceId returns without throwing;
     * it is sent in the login URL and stored under DeviceID.
     */
    String deviceid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_layout_new);
        // Must run before the listener and flag lines below, because those dereference the views
        // that Initialize looks up.
        Initialize();
        // ORs in the underline bit so the flags the text view already has are kept.
        _forgetpassTV.setPaintFlags(_forgetpassTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        signin.setOnClickListener(this);
        _forgetpassTV.setOnClickListener(this);
        signupTV.setOnClickListener(this);
        scnQr.setOnClickListener(this);

        requestQueue = AppController.getInstance().getRequestQueue();

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Private preference file that receives the member profile after login; programEditor is
        // the single editor shared by the success path.
        programPrefs = getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE);
        programEditor = programPrefs.edit();
        Log.e("ProgramID in Signin", defaultPrefs.getString("ProgramID", "") + " ");

        // If the permission is missing, the request is asynchronous and deviceid is filled later
        // in onRequestPermissionsResult; otherwise it is read right away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(SignIn.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_STATE_PERMISSION);
        } else {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception from getDeviceId is only printed, leaving deviceid null.
            try {
                deviceid = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The scan button is explicitly enabled here only when camera permission is already held;
        // otherwise it keeps whatever state the layout gives it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SignIn.this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION);

        } else
            scnQr.setEnabled(true);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles only the phone-state request code; the length check guards against an
        // interrupted request, which delivers empty arrays, before grantResults[0] is read.
        if (requestCode == READ_PHONE_STATE_PERMISSION && permissions.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // Re-checks the grant just before getDeviceId and returns early, leaving deviceid
                // unchanged, if it is not held.
                if (ActivityCompat.checkSelfPermission(SignIn.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                try {
                    deviceid = telephonyManager.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // On denial, shows a dialog that either asks again or closes the screen, so
                // sign-in does not continue silently without the device id.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getText(R.string.Persmission_Required));
                builder.setMessage((getText(R.string.Permission_is_required) + ""));
                builder.setNeutralButton(getText(R.string.grant_permission), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If phone-state permission is still missing, it is requested again and
                        // the result comes back through this same method; if it was granted in the
                        // meantime, the id is read directly.
                        if (ContextCompat.checkSelfPermission(SignIn.this, Manifest.permission.READ_PHONE_STATE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SignIn.this, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSION);
                        } else {
                            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            deviceid = telephonyManager != null ? telephonyManager.getDeviceId() : null;

                        }
                        // Also requests camera permission from the same button if it is missing.
                        if (ContextCompat.checkSelfPermission(SignIn.this, Manifest.permission.CAMERA) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SignIn.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                        }
                    }
                });
                builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the sign-in screen entirely.
                        finish();
                    }
                });
                builder.show();

            }

            // Enables the scan button whenever this phone-state result is a grant.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                scnQr.setEnabled(true);


        }
    }


    /**
     * Initialization of instances here
     */
    public void Initialize() {
        // Looks up every view the class uses; it must run after setContentView, or findViewById
        // returns null.
        user = findViewById(R.id.useremail);
        pass = findViewById(R.id.password);
        scnQr = findViewById(R.id.scancardimg);
        brandlogo = findViewById(R.id.brandlogo);
        _forgetpassTV = findViewById(R.id.forgetpassword);


        progressBar_layout = findViewById(R.id.progressbarLayout);
        progress = findViewById(R.id.progress);
        signin = findViewById(R.id.signin);
        signupTV = findViewById(R.id.signup);
        // Starts the dots animation once; whether it is seen is then controlled only by
        // progressBar_layout's visibility.
        progress.show();
        internetDetect = new InternetDetect(getApplicationContext());
    }

    /**
     * On_Click listener
     */
    @Override
    public void onClick(View v) {
        // Routes by view id to sign-up, forgot-password, the login attempt or the barcode scan.
        switch (v.getId()) {
            case R.id.signup:
                /* MoveTo Signup */
                Intent signup = new Intent(SignIn.this, SignUp.class);
                startActivity(signup);
                break;
            case R.id.forgetpassword:
                /* MoveTo forget password activity */
                Intent forgetpass = new Intent(SignIn.this, ForgetPassword_activity.class);
                startActivity(forgetpass);
                break;
            case R.id.signin:
                /* Signin stuff
                 * 1-check internet
                 * 2-if connected go to next steps otherwise error to connect internet
                 *      2.1 -take the values of username and PW
                 *      2.2 --if val1 is empty or contains '&' shake it
                 *      2.3 -- if val1 is valid and val2 is empty or contains '&' shake it
                 *  3- if filled then proceed
                 * */
                if (internetDetect.isConnectingToInternet()) {
                    // The else-if chain checks the user id first and the password only when the
                    // user id passes, so just the first bad field shakes; for example, "a&b"
                    // shakes the user field even if the password is empty.
                    if (user.getText().toString().length() == 0 || user.getText().toString().contains("&")) {
                        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                        user.startAnimation(myAnim);
                    } else if (pass.getText().toString().length() == 0 || pass.getText().toString().contains("&")) {
                        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                        pass.startAnimation(myAnim);
                    } else if (internetDetect.isConnectingToInternet()) {
                        progressBar_layout.setVisibility(View.VISIBLE);
                        // Disables input before sending, so another tap cannot queue a second
                        // login while this one is pending.
                        DisableViews();
                        userid = user.getText().toString();
                        password = pass.getText().toString();
                        // Only space characters are stripped, so " ab c " is sent as "abc"; tabs
                        // and other whitespace stay.
                        AttemptLogin((user.getText().toString()).replaceAll(" ", ""), pass.getText().toString().replaceAll(" ", ""));
                    } else {
                        Toast.makeText(getApplicationContext(), "Connection Required", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.scancardimg:
                ScanQR();
                break;
        }
    }

    /**
     *  function when all data fields are verified to attempt login on server
     *  */
    public void AttemptLogin(final String userid,final String password){
        // Builds a single POST with the user id and device id in the query and the password in the
        // body, then updates the views and preferences from the reply.
        if(internetDetect.isConnectingToInternet()){
            progressBar_layout.setVisibility(View.VISIBLE);
            // Now attempt login on server
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE);
            // The registration id is only logged here and is not sent with the login.
            String regID = sharedPreferences.getString("regId", null);
            Log.e(DilatingDotsProgressBar.TAG, "Firebase reg id: " + regID);

           // The password goes in the POST body, not in the address.
           url =  Config.getURL(SignIn.this)+"opname=loginwithdetails&userid="+Uri.encode(userid)+"&deviceid="+Uri.encode(deviceid);
           Log.d("YOUR URL IS : ",url);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The button and progress indicator are reset before parsing, so they recover
                    // even if the reply turns out to be malformed.
                    if (signin != null && progress != null) {
                        signin.setEnabled(true);
                        progressBar_layout.setVisibility(View.GONE);
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "Value" holds a JSON string that is parsed a second time; a missing key
                        // or unparseable text throws JSONException and goes to the catch below.
                        JSONObject valueObj = new JSONObject(jsonObject.getString("Value"));
                        String status = jsonObject.getString("Response");
                        Log.d("SERVER RESPONSE IS ", "" + status);
                        // Any status other than exactly "Failed" counts as success, so "Success",
                        // "OK" or an unexpected word all take this branch.
                        if (!status.equals("Failed")) {
                            Log.d("value", "Response = " + status);
                            login = 1;
                            /* Store the member details in the program preferences */
                            programEditor.putString("tmobilenumber", valueObj.getString("MobileNumber"));
                            programEditor.putString("FullName", valueObj.getString("FullName"));
                            programEditor.putString("FirstName", valueObj.getString("FirstName"));
                            programEditor.putString("LastName", valueObj.getString("LastName"));
                            programEditor.putString("MemberID", valueObj.getString("LoyaltyCustomerID"));
                            programEditor.putString("Gender", valueObj.getString("Gender"));
                            programEditor.putString("cardType", valueObj.getString("CardTier"));
                            programEditor.putString("Email", valueObj.getString("Email"));
                            programEditor.putString("MaritalStatus", valueObj.getString("MaritalStatus"));
                            programEditor.putString("City", valueObj.getString("City"));
                            programEditor.putString("DOB", valueObj.getString("DOB"));
                            programEditor.putString("DeviceID", deviceid);
                            programEditor.putString("CardNumber", valueObj.getString("CardNo"));
                            programEditor.putString("VerifyPin", valueObj.getString("CardPIN"));
                            programEditor.putString("guest", "no");
                            // Commit writes synchronously, so the profile is on disk before the
                            // next screen reads it.
                            programEditor.commit();

                            // Clears the stored notifications on every successful login.
                            DBHelper dbHelper = new DBHelper(getApplicationContext());
                                dbHelper.deleteAllNotification();

                            Log.i("PROGRAM_PREF", " " + defaultPrefs.getString("ProgramID", ""));

                            // Only the exact string "1" counts as verified; any other value sends
                            // the user to VerifyAccount_Activity without setting the LoggedIn
                            // flag.
                            if (valueObj.getString("MobileVerified").equals("1")) {
                                defaultPrefs.edit().putBoolean("LoggedIn", true).apply();
                                // The flag key is the stored ProgramID, or "" when none is saved,
                                // in both default and program preferences.
                                defaultPrefs.edit().putBoolean(defaultPrefs.getString("ProgramID", ""), true).apply();
                                programEditor.putString("DeviceID", deviceid);
                                programEditor.putString("mobilenumber", valueObj.getString("MobileNumber"));
                                programEditor.putBoolean(defaultPrefs.getString("ProgramID", ""), true);
                                // apply updates the in-memory preferences at once, so the
                                // getString for "mobilenumber" on the following lines already sees
                                // the new number.
                                programEditor.apply();

                                ConnectionDetector cd = new ConnectionDetector(SignIn.this);
                                boolean connectingToInternet = cd.isConnectingToInternet();
                                if (connectingToInternet) {
                                    new CommonFunctions().UserStatusTopic(true);
                                }
                                // Starts code generation from the just-stored mobile number,
                                // falling back to "0" if that key is somehow absent.
                                CodesGenerators codesGenerators = new CodesGenerators(getApplicationContext(), programPrefs,900,250,"BAR", programPrefs.getString("mobilenumber", "0"));
                                codesGenerators.execute();
                                Intent intent = new Intent(SignIn.this, BaseDrawerActivity.class);
                                // NEW_TASK plus CLEAR_TASK empties the back stack, so pressing
                                // back from the drawer screen does not return to sign-in.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                startActivity(new Intent(SignIn.this, VerifyAccount_Activity.class));
                                finish();
                            }
                        } else
                        {
                            // Failed login: inputs are unlocked and the server's LoginValue text
                            // is shown in a dialog.
                            EnableViews();
                            Log.d("value", "Response = " + status);
                            login = 3;
                            AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this);
                            builder.setTitle("woah!");
                            builder.setMessage("" + valueObj.getString("LoginValue"));
                            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });
                            builder.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed replies also unlock the inputs so the user can retry, and the
                        // parser message is shown in a toast.
                        EnableViews();
                        Toast.makeText(getApplicationContext(), "Error String is " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Called on network errors, timeouts and error HTTP statuses; hides the
                    // progress row and unlocks the inputs.
                    progressBar_layout.setVisibility(View.GONE);
                    EnableViews();
                    Toast.makeText(getApplicationContext(), "Try Again!", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent form-encoded in the POST body; this is the space-stripped parameter,
                    // not the field of the same name.
                    return Collections.singletonMap("password", password);
                }
            };
            // Default timeout with zero retries, so a slow login POST is never sent a second time
            // automatically.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(stringRequest);
        }else{
            Toast.makeText(getApplicationContext(), "Connection Required", Toast.LENGTH_LONG).show();
        }
    }

    private void ScanQR() {
        // Launches the ZXing scanner for any supported format, with no beep and no saved image;
        // the result arrives in onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // parseActivityResult returns null for results that are not from the scanner, and those
        // are passed on to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(getApplicationContext(), "Scan Cancelled!", Toast.LENGTH_SHORT).show();
            } else {
                // The scanned text only fills the user id field; the user must still enter the
                // password and tap sign in.
                user.setText(result.getContents());

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     *  this function is called when the login fails so the user can try again
     *  */
    private void EnableViews() {
        // Undoes DisableViews for the same four views; scnQr and signupTV are never disabled, so
        // they are not touched here.
        user.setEnabled(true);
        pass.setEnabled(true);
        _forgetpassTV.setEnabled(true);
        signin.setEnabled(true);
    }
    /**
     *  this function is called when response is being fetched over network
     *  */
    private void DisableViews() {
        user.setEnabled(false);
        pass.setEnabled(false);
        _forgetpassTV.setEnabled(false);
        signin.setEnabled(false);
    }
}
