/*
 * Shows a loyalty dashboard with the customer's name, card tier, points and SAR balances, a
 * promotion banner pager and a grid of shortcut cards. On view creation it first fills the views
 * from values cached in SharedPreferences. LoadDashBoard then fetches the dashboard JSON with
 * Volley, or reads Volley's cache when offline, and JsonParsing updates the views and writes
 * profile, banner and contact data back to preferences. The fields sp, dp and edit are set in init
 * and used by nearly every later method, so init must run before any of them. Banners are rebuilt
 * only when the stored banner list's hash changes, and a background task keeps reading the device
 * location used by the branches link.
 */
package com.draranor.arabica.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.draranor.arabica.Activities.OurBranches;
import com.draranor.arabica.Activities.WebViewWithBack;
import com.draranor.arabica.Activities.Welcome;
import com.draranor.arabica.Adapters.PromotionsSliderAdapter;
import com.draranor.arabica.BaseDrawerActivity;
import com.draranor.arabica.Model.PromotionSlider_Object;
import com.draranor.arabica.R;
import com.draranor.arabica.Utils.AnimationUtil;
import com.draranor.arabica.Utils.CodesGenerators;
import com.draranor.arabica.Utils.CommonFunctions;
import com.draranor.arabica.Utils.Config;
import com.draranor.arabica.Utils.ConnectionDetector;
import com.draranor.arabica.Utils.CurrentLocation;
import com.draranor.arabica.Utils.InternetDetect;
import com.draranor.arabica.Utils.PrefManager;
import com.draranor.arabica.Utils.ShowUpdateDialog;
import com.draranor.arabica.app.AppController;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * dp is the default preferences, read for Locale and ProgramID. sp is the app's named
     * preferences file, which caches the profile, the barcode image and the banner list between
     * launches.
     */
    SharedPreferences dp, sp;
    SharedPreferences.Editor edit;
    TextView name, card_type, pointsBalanceTV, SARBalanceTV;
    String cardnumber, cardtype;
    CardView promo_card, bookonline_card, ourmenu_card, brand_card, earn_card, mycard_card, whatsapp_card, contactUs;
    String url;
    ShimmerFrameLayout container;
    LinearLayout headerOverview, actualbalanceLayout, pointsBalanceTVLayout, sarBalanceTVLayout, expPointsTVLayout;
    String cust_mob;
    ImageView card;
    private LinearLayout dotsLayout;
    ImageView logo;
    private double lat = 0, lng = 0;
    private TextView[] dots;
    /**
     * Balances stay as the strings the server sent. Until the first successful parse they are "0",
     * and the info dialogs compare them to "0" to choose their message.
     */
    String pointsbalance = "0";
    String SARbalance = "0";
    /**
     * Holds the card's previous visibility. showCard and hideCard pass it to the animation before
     * they update it.
     */
    boolean cardVisible = false;

    /**
     * The banner pager of this instance's view; init assigns it.
     */
    private ViewPager mPager;

    // Banners List
    private List<PromotionSlider_Object> promotionList = new ArrayList<>();

    /**
     * Hash of the ContentsList string behind the banners now in the pager. It is 0 until
     * LoadBanners first runs, so the first server list always builds the pager.
     */
    int bannersHashCode = 0;

    /**
     * Sent to the server as the language: "1" for English, "2" for any other stored Locale. It
     * stays "1" when no Locale is stored.
     */
    String localcode = "1";
    private SwipeRefreshLayout swipeRefreshLayout;

    private Handler handler = new Handler();

    private Runnable Update = null;

    CurrentLocation gps;
    /**
     * Set by GetLocation once coordinates have been read, even when they are still 0,0.
     */
    boolean havelocation = false;
    RelativeLayout noBannersLayout;

    PromotionsSliderAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs the whole startup order: bind views and preferences, start location polling, show
        // cached data, then load from the server. init must come first because every later step
        // reads sp, dp or the views it binds.
        getActivity().setTitle(getText(R.string.Home));
        init(view);
        Get_Current_Location();

        SharedPreferences prefs = getActivity().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE);
        String firebaseID = prefs.getString("regId", null);
        Log.e(DilatingDotsProgressBar.TAG, "Firebase reg id present: " + (firebaseID != null));

        // Example: Locale "ar" gives localcode "2", while a missing Locale key keeps the default
        // "1".
        if (dp.contains("Locale")) {
            if (dp.getString("Locale", "").equals("en"))
                localcode = "1";
            else
                localcode = "2";

        }

        cust_mob = sp.getString("mobilenumber", "");
        String app_version = null;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            app_version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built once per view. It is both the GET address and the key LoadDashBoard uses to find
        // the cached response when offline.
        url = Config.getURL(getContext()) + "opname=dashboard&mobnum=" + cust_mob + "&localcode=" + localcode;

        // Shows the previously generated barcode at once, stored as a Base64 string, so the card
        // is not blank while new codes are made.
        if(sp.contains("BARCARDNUMBERKEY")){
            String barcodeString = sp.getString("BARCARDNUMBERKEY",null);
            Bitmap bitmap = new CodesGenerators(getActivity()).decodeBase64(barcodeString);
            card.setImageBitmap(bitmap);
        }

        // Code generation starts only when the stored image is missing: a 500x500 QR code from the
        // card number, then a 900x250 barcode from the mobile number.
        if (!sp.contains("CARDNUMBERKEY"))
            new CodesGenerators(getActivity(), sp, 500, 500, "QR", sp.getString("CardNumber","0"))
                    .execute();

        if (!sp.contains("BARCARDNUMBERKEY"))
            new CodesGenerators(getActivity(), sp, 900, 250, "BAR", sp.getString("mobilenumber","0"))
                    .execute();

        // Tapping the logo opens the barcode dialog, and only once a barcode has been stored. The
        // null title is what selects barcode mode in ShowInfoDialog.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sp.contains("BARCARDNUMBERKEY"))
                    ShowInfoDialog(null, null,null,null);
            }
        });


        super.onViewCreated(view, savedInstanceState);

        if (!sp.contains("CARDNUMBERKEY"))
            new CodesGenerators(getActivity(), sp, 500, 500, "QR", sp.getString("CardNumber","0"))
                    .execute();

        if (!sp.contains("BARCARDNUMBERKEY"))
            new CodesGenerators(getActivity(), sp, 900, 250, "BAR", sp.getString("mobilenumber","0"))
                    .execute();

        // Fills name and tier from the previous session's cache. JsonParsing overwrites them when
        // the server answers.
        name.setText(sp.getString("FullName", ""));
        card_type.setText(sp.getString("cardType", ""));

        // Pull-to-refresh is switched off, so reloads come from the toolbar refresh item.
        swipeRefreshLayout.setEnabled(false);

        // The user-status topic update is attempted only when a connection is detected. The
        // dashboard load below runs either way and handles offline itself.
        if (new ConnectionDetector(getContext()).isConnectingToInternet())
            new CommonFunctions().UserStatusTopic(true);
        LoadDashBoard();
    }

    /**
     * Binds every view, attaches this fragment as click handler for the shortcut cards and balance
     * rows, opens both preference stores, and rebuilds the banner list from the cached
     * ContentsList so banners show before the network returns.
     */
    private void init(View view) {
        mPager = view.findViewById(R.id.pager);

        dp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
         sp = getActivity().getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE);
        container = view.findViewById(R.id.shimmer_view_container);

        actualbalanceLayout = view.findViewById(R.id.actualbalanceLayout);

        noBannersLayout = view.findViewById(R.id.noBannersLayout);
        noBannersLayout.setVisibility(View.GONE);

        edit = sp.edit();
        name = view.findViewById(R.id.name);
        card_type = view.findViewById(R.id.card_type);
        pointsBalanceTV = view.findViewById(R.id.pointsBalanceTV);
        SARBalanceTV = view.findViewById(R.id.SARBalanceTV);

        headerOverview = view.findViewById(R.id.headerOverview);

        dotsLayout = view.findViewById(R.id.layoutDots);

        pointsBalanceTVLayout = view.findViewById(R.id.pointsBalanceTVLayout);
        sarBalanceTVLayout = view.findViewById(R.id.sarBalanceTVLayout);
        expPointsTVLayout = view.findViewById(R.id.expPointsTVLayout);

        promo_card = view.findViewById(R.id.promo_card);
        promo_card.setOnClickListener(Dashboard.this);
        bookonline_card = view.findViewById(R.id.bookonline_card);
        bookonline_card.setOnClickListener(Dashboard.this);
        ourmenu_card = view.findViewById(R.id.ourmenu_card);
        ourmenu_card.setOnClickListener(Dashboard.this);
        brand_card = view.findViewById(R.id.brand_card);
        brand_card.setOnClickListener(Dashboard.this);
        earn_card = view.findViewById(R.id.transaction);
        earn_card.setOnClickListener(Dashboard.this);
        mycard_card = view.findViewById(R.id.mycard_card);
        mycard_card.setOnClickListener(Dashboard.this);
        whatsapp_card = view.findViewById(R.id.whatsapp_card);
        whatsapp_card.setOnClickListener(Dashboard.this);
        contactUs = view.findViewById(R.id.contactUs);
        contactUs.setOnClickListener(Dashboard.this);

        pointsBalanceTVLayout.setOnClickListener(Dashboard.this);
        sarBalanceTVLayout.setOnClickListener(Dashboard.this);
        expPointsTVLayout.setOnClickListener(Dashboard.this);

        logo = view.findViewById(R.id.magicBtn);
        card = view.findViewById(R.id.carddetails);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        // promotionList is still empty here, so this only clears any dots left in the layout.
        addBottomDots(0);

        mPager.addOnPageChangeListener(viewPagerPageChangeListener);
        gps = new CurrentLocation(getActivity());


        try {
            noBannersLayout.setVisibility(View.GONE);

            // Each cached entry must carry ImageLink, Title and SpecialPromotionText. A missing
            // key throws, and the catch below leaves the pager without banners.
            if (sp.contains("ContentsList") && sp.getString("ContentsList", "").length() > 0) {

                Log.e("HashCode <->", sp.getString("ContentsList", "").hashCode() + " - ");

                JSONArray jsonArr = new JSONArray(sp.getString("ContentsList", ""));
                if (jsonArr.length() > 0) {

                    PromotionSlider_Object promo;
                    JSONObject jsonobject;

                    // The list is cleared first because init can run again when the view is
                    // recreated while the fragment instance is kept.
                    promotionList.clear();
                    for (int i = 0; i < jsonArr.length(); i++) {

                        jsonobject = new JSONObject(jsonArr.getString(i));
                        promo = new PromotionSlider_Object(
                                jsonobject.getString("ImageLink"), jsonobject.getString("Title"), jsonobject.getString("SpecialPromotionText"));

                        promotionList.add(promo);
                    }

                    // LoadBanners also records the cached string's hash, so an identical server
                    // list later skips rebuilding the pager.
                    LoadBanners();
                } else {
                    // An empty cached array shows the no-banners placeholder. A missing
                    // ContentsList key leaves it hidden.
                    noBannersLayout.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Uses a local CurrentLocation only to check availability. The task it starts reads
     * coordinates from the gps field set in init.
     */
    private void Get_Current_Location() {

        CurrentLocation gps = new CurrentLocation(getActivity());
        boolean canGetLocation = gps.canGetLocation();

        if (canGetLocation) {
            GetLocation get = new GetLocation();
            get.execute();
        }
    }


    /**
     * Reloads and drops the spinner at once. The request keeps running and the shimmer shows
     * progress instead.
     */
    @Override
    public void onRefresh() {
        LoadDashBoard();
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * The shimmer placeholder covers the balances until a result or error arrives. Each branch
     * below is responsible for calling StopShimmering.
     */
    private void LoadDashBoard() {

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        Log.e("URL IS ", url);
        StartShimmering();

        // Offline path: replays the last response Volley cached for this exact url. With no entry
        // the views keep their preference-cached values.
        if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {

            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url);
            if (entry != null) {
                try {
                    String data = new String(entry.data, "UTF-8");
                    JsonParsing(data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            // Called even when nothing was cached, so the placeholder never stays up when offline.
            StopShimmering();
        } else {

            StringRequest strreq = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonobject = new JSONObject(response);

                                String respo = jsonobject.getString("Response");
                                Log.e("respo IS ", respo);
                                String responseLowerCase = respo.toLowerCase();
                                // Only the exact, case-sensitive "Done" is parsed. Other values
                                // are lowercased for the update check, so "ForceUpdate" or
                                // "UPDATE" both open the update dialog.
                                if (respo.equals("Done")) {

                                    JsonParsing(response);
                                } else if (responseLowerCase.contains("update")) {

                                    // The return skips StopShimmering, so the placeholder stays
                                    // behind the update dialog.
                                    ShowUpdateDialog.ShowUpdateDialog(getActivity(), respo, jsonobject.getString("Message"), jsonobject.getString("Value"));
                                    return;

                                } else {

                                    // Any other response is treated as a rejected session. The
                                    // dialog cannot be dismissed, and its OK button logs the user
                                    // out.
                                    new AlertDialog.Builder(getContext())
                                            .setTitle(respo).setIcon(null)
                                            .setCancelable(false)
                                            .setMessage(jsonobject.has("Message") ? jsonobject.getString("Message") : getText(R.string.unkownError)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    LogoutNow();
                                                }
                                            }).show();


                                }

                                StopShimmering();
                                adapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Shows Volley's message followed by a space, so a null message appears as
                        // "null ".
                        Toast.makeText(getActivity(), error.getMessage() + " ", Toast.LENGTH_LONG).show();

                        StopShimmering();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Default timeout with zero retries: one failed attempt goes straight to the error
            // listener.
            int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strreq.setRetryPolicy(policy);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strreq);
        }

    }

    /**
     * Expects Value.CustomerInfo to contain CardNumber, CardTier, FullName, CardPIN and both
     * balances, and Value to contain a ContentsList array. A missing key throws JSONException,
     * which ends parsing at that point and skips later fields and StopShimmering.
     */
    private void JsonParsing(String response) {
        try {

            noBannersLayout.setVisibility(View.GONE);

            JSONObject jsonobject = new JSONObject(response);
            JSONObject valueObj = jsonobject.getJSONObject("Value");

            JSONObject customerInfoObject = valueObj.getJSONObject("CustomerInfo");
            cardnumber = customerInfoObject.getString("CardNumber");
            card_type.setText(customerInfoObject.getString("CardTier"));
            name.setText(customerInfoObject.getString("FullName"));

            cardtype = customerInfoObject.getString("CardTier");

            // commit writes synchronously, so the card number and PIN are stored before the
            // balances are shown. Later keys use apply.
            edit.putString("CardNumber", cardnumber);
            edit.putString("VerifyPin", customerInfoObject.getString("CardPIN"));

            edit.commit();

            pointsbalance = customerInfoObject.getString("CurrentBalancePoints");
            SARbalance = customerInfoObject.getString("CurrentBalanceSAR");

            pointsBalanceTV.setText(pointsbalance + " ");
            SARBalanceTV.setText(SARbalance + " ");

            // These cached copies are what onViewCreated shows on the next launch before the
            // server answers.
            sp.edit().putString("FullName", customerInfoObject.getString("FullName")).apply();
            sp.edit().putString("cardtier", customerInfoObject.getString("CardTier")).apply();
            sp.edit().putString("cardType", customerInfoObject.getString("CardTier")).apply();

            JSONArray jsonArr = valueObj.getJSONArray("ContentsList");

            // Only non-empty lists replace the cache. An empty list leaves the old cached banners
            // in preferences for the next launch but shows the placeholder now.
            if (jsonArr.length() > 0) {
                sp.edit().putString("ContentsList", jsonArr.toString()).apply();

                // Example: if init loaded the cached string with hash 123 and the server returns
                // the same list, the hash is again 123, so the existing pager is kept. Any change
                // in text gives a new hash and a rebuild.
                if (bannersHashCode != valueObj.getJSONArray("ContentsList").toString().hashCode()) {

                    Log.e("HashCode >->", valueObj.getJSONArray("ContentsList").toString().hashCode() + " - ");

                    PromotionSlider_Object promo;
                    JSONObject promotionsJsonobject;
                    promotionList.clear();
                    for (int i = 0; i < jsonArr.length(); i++) {

                        promotionsJsonobject = new JSONObject(jsonArr.getString(i));
                        promo = new PromotionSlider_Object(promotionsJsonobject.getString("ImageLink"),
                                promotionsJsonobject.getString("Title"), promotionsJsonobject.getString("SpecialPromotionText"));

                        promotionList.add(promo);
                    }

                    LoadBanners();

                }
            } else {
                noBannersLayout.setVisibility(View.VISIBLE);
            }


            //save contact details
            if (valueObj.has("contactDetails")) {

                JSONObject contactDetailsObject = valueObj.getJSONObject("contactDetails");

                if (contactDetailsObject.has("email"))
                    sp.edit().putString("contactus_email", contactDetailsObject.getString("email")).apply();

                if (contactDetailsObject.has("facebook")){
                    sp.edit().putString("contactus_facebook", contactDetailsObject.getString("facebook")).apply();
                }
                if (contactDetailsObject.has("hotline"))
                    sp.edit().putString("contactus_hotline", contactDetailsObject.getString("hotline")).apply();

                if (contactDetailsObject.has("instagram"))
                    sp.edit().putString("contactus_instagram", contactDetailsObject.getString("instagram")).apply();

                if (contactDetailsObject.has("twitter"))
                    sp.edit().putString("contactus_twitter", contactDetailsObject.getString("twitter")).apply();

                // The server key is spelled wattsapp, and it is stored under contactus_whatsapp.
                if (contactDetailsObject.has("wattsapp"))
                    sp.edit().putString("contactus_whatsapp", contactDetailsObject.getString("wattsapp")).apply();

                if (contactDetailsObject.has("website"))
                    sp.edit().putString("contactus_website", contactDetailsObject.getString("website")).apply();

                if (contactDetailsObject.has("faq"))
                    sp.edit().putString("contactus_faq", contactDetailsObject.getString("faq")).apply();
            }

            StopShimmering();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the pager adapter and dots from promotionList. The hash is taken from the stored
     * ContentsList, which callers write before calling this, keeping it equal to what JsonParsing
     * compares against.
     */
    private void LoadBanners() {
        try {
            noBannersLayout.setVisibility(View.GONE);

            bannersHashCode = sp.getString("ContentsList", "").hashCode();

            if (promotionList.size() > 0) {
                adapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);

                // The dots are rebuilt for the new list size with the first page active, which
                // matches the page a freshly set adapter shows.
                addBottomDots(0);

                mPager.addOnPageChangeListener(viewPagerPageChangeListener);
                mPager.setAdapter(adapter);

            } else noBannersLayout.setVisibility(View.VISIBLE);




        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads latitude and longitude off the main thread into the lat and lng fields, which the
     * branches link uses later.
     */
    private class GetLocation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {

            lat = gps.getLatitude();
            lng = gps.getLongitude();
            havelocation = true;

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            if (havelocation) {
                System.out.println("Lat = " + lat + " ... Lng = " + lng + "");
                // Retry while no fix has been obtained yet
                if (lat == 0 && lng == 0) {
                    Get_Current_Location();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Signs the user out and returns to the Welcome screen with the back stack cleared, so Back
     * cannot reach the dashboard.
     */
    private void LogoutNow() {


        PrefManager prefmanager = new PrefManager(getActivity());

        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("mobilenumber");
        editor.remove("isLaunch");
        editor.remove("DeviceID");
        editor.remove("refreshedToken");
        // Because clear() is on the same editor, apply() empties the whole named preferences file,
        // cached barcode and banners included.
        editor.clear();
        editor.apply();

        // Removes the default-preferences entry whose key is the stored ProgramID value. With no
        // ProgramID this removes the "" key.
        String programID = dp.getString("ProgramID", "");
        dp.edit().remove(programID).apply();

        Intent intent = new Intent(getActivity(), Welcome.class);
        // Marks the next launch as a first launch so the welcome flow runs again.
        prefmanager.setFirstTimeLaunch(true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Reloads the stored barcode into the card view, then grows the header to weight 3 and reveals
     * the card. hideCard returns the header to weight 1.5.
     */
    public void showCard() {

        if(sp.contains("BARCARDNUMBERKEY")){
            String barcodeString = sp.getString("BARCARDNUMBERKEY",null);
            Bitmap bitmap = new CodesGenerators(getActivity()).decodeBase64(barcodeString);
            card.setImageBitmap(bitmap);
        }
        LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

        param.weight = 3f;
        card.setVisibility(View.VISIBLE);

        // Receives the state before this call. cardVisible is updated only after the animation
        // starts.
        AnimationUtil.animateYImage(card, cardVisible);
        headerOverview.setLayoutParams(param);
        cardVisible = true;

    }

    public void hideCard() {

        LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

        param.weight = 1.5f;
        headerOverview.setLayoutParams(param);

        // Passes the current state, true when the card was shown, before it is hidden and the flag
        // cleared.
        AnimationUtil.animateYImage(card, cardVisible);
        card.setVisibility(View.GONE);
        cardVisible = false;
    }


    /**
     * Keeps the highlighted dot in step with the selected banner page.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override

        public void onPageSelected(int position) {


            addBottomDots(position);

        }


        @Override

        public void onPageScrolled(int pos, float arg1, int arg2) {

        }


        @Override

        public void onPageScrollStateChanged(int pos) {

        }

    };

    /**
     * Draws one bullet TextView per banner and highlights currentPage. Example: 3 banners with
     * page 1 gives dots grey, active, grey. An empty list leaves the layout empty.
     */
    private void addBottomDots(int currentPage) {

        dots = new TextView[promotionList.size()];

        int colorActive = ContextCompat.getColor(getContext(), R.color.grey_active);
        int colorInactive = ContextCompat.getColor(getContext(), R.color.grey);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {

            dots[i] = new TextView(getActivity());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setTextColor(colorInactive);
            dotsLayout.addView(dots[i]);
        }

        // The length check prevents indexing an empty array. currentPage must be below
        // promotionList.size().
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorActive);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);


        // Tints the refresh icon white with SRC_IN, which keeps the icon's shape and replaces its
        // colour.
        MenuItem item = menu.findItem(R.id.action_refresh);
        Drawable icon = getResources().getDrawable(R.drawable.ic_refresh);
        icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        item.setIcon(icon);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:

                // Unlike LoadDashBoard's own offline fallback, the menu refresh refuses to run
                // without a connection and only shows a toast.
                if (new InternetDetect(getContext()).isConnectingToInternet())
                    LoadDashBoard();
                else {
                    Toast.makeText(getContext(), getText(R.string.noInternetConnection).toString(), Toast.LENGTH_SHORT).show();
                }


                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {

        // Casts the host activity so the shortcut cards can switch its drawer sections. This
        // fragment therefore needs a BaseDrawerActivity host.
        BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) getActivity();

        Intent i;
        switch (view.getId()) {

            case R.id.pointsBalanceTVLayout:

                // Example: a balance of "0" shows the start-spending message, while "120" shows
                // "120 points" with the earn-more message.
                ShowInfoDialog(getText(R.string.yourcurrentBalance).toString(), pointsbalance,
                        pointsbalance + " " + getText(R.string.points).toString(),
                        getText(pointsbalance.equalsIgnoreCase("0") ? R.string.StartSpendingTodayandgetpoints : R.string.Earnmorepoints).toString());
                break;
            case R.id.sarBalanceTVLayout:

                ShowInfoDialog(getText(R.string.yourcurrentBalance).toString(), SARbalance,
                        SARbalance + " " + getText(R.string.SAR).toString(),
                        getText(SARbalance.equalsIgnoreCase("0") ? R.string.EarnSomepointstouseredeem : R.string.spendAtanyOfOurBranch).toString());
                break;
            case R.id.expPointsTVLayout:

                // Expiring points are always displayed as 0. Only the message depends on whether
                // the points balance is "0".
                ShowInfoDialog(getText(R.string.ExpiringPoints).toString(), " 0 ", " 0 " + getText(R.string.points).toString(),
                        getText(pointsbalance.equalsIgnoreCase("0") ? R.string.ExpiringPointsWillShowHere
                                : R.string.ThesePointsareexpiringsoon).toString());
                break;
            case R.id.promo_card:
                baseDrawerActivity.ShowShortcut("Promotions");
                break;
            case R.id.ourmenu_card:
                i = new Intent(getActivity().getApplicationContext(), WebViewWithBack.class);
                i.putExtra("Title", getText(R.string.OurMenu));
                i.putExtra("_menuURL", "default.pdf");
                i.putExtra("target", "pdf");
                startActivity(i);
                break;
            case R.id.brand_card:
                Intent intent = new Intent(getActivity().getApplicationContext(),
                        OurBranches.class);
                // lat and lng come from GetLocation and are still 0 if no fix has been read yet.
                String url_ = Config.getURL(getContext()) + "opname=getbrandbranches&ProgramID=158&MerchantID=247419"
                        + "&Lat=" + lat + "&Log="+lng+"&Brand=10071"
                        + "&image=http://www.loyalty.example/images/158/Brands/";
                intent.putExtra("BrandsInMallURL", url_);
                intent.putExtra("BrandName", getText(R.string.OurLocations));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                break;

            case R.id.bookonline_card:
                // Booking online needs a connection. The menu and WhatsApp pages open without this
                // check.
                if (new InternetDetect(getActivity().getApplicationContext()).isConnectingToInternet()) {
                    i = new Intent(getActivity().getApplicationContext(), WebViewWithBack.class);
                    i.putExtra("Title", getText(R.string.BookOnline));
                    i.putExtra("target", "bookonline");
                    startActivity(i);
                } else
                    Toast.makeText(getActivity().getApplicationContext(), "Connection Required", Toast.LENGTH_LONG).show();

                break;
            case R.id.transaction:
                baseDrawerActivity.ShowShortcut("Transactions");
                break;
            case R.id.mycard_card:
                baseDrawerActivity.ShowShortcut("MyCard");
                break;
            case R.id.whatsapp_card:
                i = new Intent(getActivity().getApplicationContext(), WebViewWithBack.class);
                i.putExtra("Title", getText(R.string.WhatsappServices));
                i.putExtra("target", "whatsapp");
                startActivity(i);
                break;
            case R.id.contactUs:
                baseDrawerActivity.ShowShortcut("ContactUs");
                break;
        }
    }

    /**
     * Two layouts share one dialog. Barcode mode can be dismissed by tapping outside, while
     * balance mode can only be closed with its OK button.
     */
    private void ShowInfoDialog(String title, String balance, String bigtext, String message) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.custom_dialog_img_label);
        LinearLayout pointsDescLayout = dialog.findViewById(R.id.pointsdescLayout);
        ImageView qrCodeImg = dialog.findViewById(R.id.qrCodeImg);

        TextView title_label = dialog.findViewById(R.id.title_label);
        TextView balanceTV = dialog.findViewById(R.id.balanceTV);
        TextView bigtxt_message = dialog.findViewById(R.id.big_txt_msg_tv);
        TextView message_tv = dialog.findViewById(R.id.msg_tv);

        // A null title shows the barcode instead of the balance details
        if(title == null){

            pointsDescLayout.setVisibility(View.GONE);
            qrCodeImg.setVisibility(View.VISIBLE);

            dialog.setCanceledOnTouchOutside(true);

            // If no barcode has been stored yet, the dialog opens with an empty image.
            if(sp.contains("BARCARDNUMBERKEY")){
                String barcodeString = sp.getString("BARCARDNUMBERKEY",null);
                Bitmap bitmap = new CodesGenerators(getActivity()).decodeBase64(barcodeString);
                qrCodeImg.setScaleType(ImageView.ScaleType.FIT_XY);
                qrCodeImg.setImageBitmap(bitmap);
            }

        } else{

            pointsDescLayout.setVisibility(View.VISIBLE);
            qrCodeImg.setVisibility(View.GONE);

            // Outside taps are ignored here, so the OK button wired below is the way to close the
            // balance dialog.
            dialog.setCanceledOnTouchOutside(false);

            title_label.setText(title);
            balanceTV.setText(balance);
            bigtxt_message.setText(bigtext);
            message_tv.setText(message);

            Button btn_ok = dialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Swaps the balance row for the animated placeholder. StopShimmering reverses it.
     */
    void StartShimmering() {
        container.startShimmer();
        container.setVisibility(View.VISIBLE);
        actualbalanceLayout.setVisibility(View.GONE);

    }

    /**
     * Stops the animation before hiding the placeholder and shows the balances again, whether or
     * not they were updated.
     */
    void StopShimmering() {
        container.stopShimmer();
        container.setVisibility(View.GONE);
        actualbalanceLayout.setVisibility(View.VISIBLE);
    }
}
