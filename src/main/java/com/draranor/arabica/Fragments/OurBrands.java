/*
 * Shows a list of brands fetched from the server as JSON, and keeps the last good body in shared
 * preferences for offline use. onViewCreated builds the request URL from the configured base and
 * the stored language, wires the views and posts the first fetch; a pull to refresh clears the
 * list and fetches again. FetchBrands either parses the cached body when offline or sends a Volley
 * GET, and on a "Done" reply caches and parses it. JsonParsing appends rows to ourBrandList and
 * rebuilds the adapter, while DisableList and EnableList bracket each fetch with a shimmer
 * placeholder and block clicks.
 */
package com.draranor.arabica.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.draranor.arabica.Adapters.OurBrandsAdapterRecycler;
import com.draranor.arabica.Model.OurBrand;
import com.draranor.arabica.R;
import com.draranor.arabica.Utils.Config;
import com.draranor.arabica.Utils.InternetDetect;
import com.draranor.arabica.app.AppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OurBrands extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /*
    Variables Defenition for page layout and json items
     */
    CoordinatorLayout coordinatorLayout;
    private RecyclerView.Adapter adapter;
    private List<OurBrand> ourBrandList = new ArrayList<>();
    private RecyclerView recyclerView;
    private String url;
    RequestQueue requestQueue;
    SharedPreferences sp;
    private SwipeRefreshLayout swipeRefreshLayout;
    InternetDetect cd;
    boolean isInternetPresent = false;
    LinearLayout noInternetLayout;
    ShimmerFrameLayout brandsShimmer;
    /**
     * Set by the one-argument constructor, but onViewCreated overwrites it with getActivity(), so
     * the layout manager, the toasts and the rebuilt adapter use the host activity.
     */
    Context _activity;
    public OurBrands(Context activity) {
        _activity = activity;
    }

    public OurBrands() {

    }

    /*
    INFLAT THE ROOT VIEW
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.brands_layout, container, false);
    }

    /**
     * CREATING THE LAYOUT
     * CREATING RECYCLERVIEW
     * CREATING VOLLEY REQUEST QUEUE
     * REFRESHING FUCNTION FETCH BRANDS
     * RECYCLERVIEW ADAPTERS
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _activity = getActivity();
        sp = getActivity().getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(_activity);
        // The language code is "en" unless the default preferences hold a "Locale" entry, which
        // then replaces it.
        String SiteLanguage = "en";
        if(sharedPreferences.contains("Locale")){
            SiteLanguage = sharedPreferences.getString("Locale","en");
        }
        // For a stored Locale of "ar" the query ends in "opname=getallbrands&local=ar"; the part
        // before it comes from Config.
        url = Config.getURL(getContext())+"opname=getallbrands&local="+SiteLanguage;
        /*
        Creating the page Layout
         */
        noInternetLayout  = view.findViewById(R.id.noInternetLayout);
        brandsShimmer = view.findViewById(R.id.brandsShimmer);
        recyclerView = view.findViewById(R.id.mainRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);
        ourBrandList = new ArrayList<>();

        /*
        CREATING COORDINATER LAYOUT FOR COPING THE SWIPE REFRESH LAYOUT
        CREATING SWIPE REFRESH LAYOUT
        CREATING REQUEST QUEUE
         */
        coordinatorLayout = view.findViewById(R.id.coord_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        requestQueue = AppController.getInstance().getRequestQueue();
        // Posted so the first fetch runs after onViewCreated returns, when cd below already
        // exists; FetchBrands reads cd.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                FetchBrands();
            }
        });
        cd = new InternetDetect(getActivity().getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        /*
        LINE FOR INITIATING ADAPTER RECYCLERVIEW
         */
        adapter = new OurBrandsAdapterRecycler(ourBrandList, getActivity().getApplicationContext());
        recyclerView.setAdapter(adapter);
        getActivity().setTitle(getText(R.string.OurBrands));
    }

    /*
    CREATING THE FUNCTION FOR FETCHING THE BRANDS USING URL
    SHOWING THE ANIMATION BAR WHILE DOWNLOADING AND PARSING THE JSON CONTENT
     */
    void FetchBrands() {
        Log.d("YOUR Brands URL IS ", url);
        DisableList();
        // Spaces are encoded before the request. The cache uses the fixed key "OurBrands", so it
        // does not depend on the URL.
        url = url.replaceAll(" ", "%20");

        isInternetPresent = cd.isConnectingToInternet();
        // Offline, the last cached body is shown if one exists, along with a snackbar whose action
        // opens Wi-Fi settings; an empty cached string skips parsing but still shows the snackbar.
        // With no cache entry, the no-internet layout is shown instead.
        if (!isInternetPresent) {
            try {
                if (sp.contains("OurBrands")) {
                    if (sp.getString("OurBrands", "").length() > 0) {
                        JsonParsing(sp.getString("OurBrands", ""));
                    }

                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Connect now", new View.OnClickListener() {
                        @Override
                        public void onClick(View viewi) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    snackbar.show();
                } else {
                    noInternetLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after both the cached and the no-cache case, and after any exception, so the
            // shimmer and the pull spinner always stop offline.
            EnableList();
            swipeRefreshLayout.setRefreshing(false);
        } else {
            noInternetLayout.setVisibility(View.GONE);
            // Online, the pull spinner stops at once, and the shimmer from DisableList marks the
            // load instead.
            swipeRefreshLayout.setRefreshing(false);
            DisableList();
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // stat stays null when the body is not JSON or has no "Response" field, so the
                    // finally block then takes the error branch. The match with "Done" is
                    // case-sensitive.
                    String stat = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        stat = jsonObject.getString("Response");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if ("Done".equals(stat)) {
                            // The body is cached before parsing, so it is stored even when some of
                            // its rows fail to parse.
                            sp.edit().putString("OurBrands", response).apply();
                            JsonParsing(response);
                            EnableList();
                        } else {
                            Toast.makeText(_activity, "URL is broken .. Try Again", Toast.LENGTH_LONG).show();
                            EnableList();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Network and HTTP errors show the same message as a body that was not "Done", and
                // they also end the shimmer.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(_activity, "URL is broken .. Try Again", Toast.LENGTH_LONG).show();
                    EnableList();
                }
            });
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /*
    CREATING THE FUCNTION FOR PARSING THE JSON CONTENT AND GET CONTENT IN ROW
     */
    private void JsonParsing(String response) {
        JSONArray array = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            array = jsonObject.getJSONArray("Value");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Log.d("Array Length", "" + array.length());
        // Rows are appended and the list is not replaced; onRefresh clears it first. An element
        // missing any of the four keys throws and is skipped, so a three-element array with one
        // element lacking "Name" yields two rows.
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                OurBrand brn = new OurBrand(
                        json.getString("Img"),
                        json.getString("BranchesAPILink"),
                        json.getString("Name"),
                        json.getString("NumOfBranches")
                );
                ourBrandList.add(brn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Rebuilt with the activity rather than the application context used in onViewCreated.
        adapter = new OurBrandsAdapterRecycler(ourBrandList, _activity);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
    CREATING THE FUNCTION FOR REFRESHING THE SWIPE REFRESH LAYOUT WITH FETCHING
     */
    @Override
    public void onRefresh() {
        if (ourBrandList != null) {
            // Clearing first keeps the appends in JsonParsing from duplicating rows, and
            // notifyDataSetChanged empties the screen until the new data arrives.
            ourBrandList.clear();
            adapter.notifyDataSetChanged();
        }
        FetchBrands();
    }

    /*
    DISABLE RECYCLERVIEW EFFCTS
     */
    public void  DisableList(){
        // Neither this nor EnableList touches the pull spinner; FetchBrands and JsonParsing set it
        // themselves.
        brandsShimmer.startShimmer();
        brandsShimmer.setVisibility(View.VISIBLE);
        recyclerView.setClickable(false);
        recyclerView.setFocusable(false);

    }
    /*
    ENABLE RECYCLERWIEW ACTIONS
     */
    public void  EnableList(){
        brandsShimmer.stopShimmer();
        brandsShimmer.setVisibility(View.GONE);
        recyclerView.setFocusable(true);
        recyclerView.setClickable(true);
    }
}
