package com.draranor.arabica.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.draranor.arabica.Adapters.OurBranchesAdapterRecycler;
import com.draranor.arabica.BaseDrawerActivity;
import com.draranor.arabica.Model.OurBranche;
import com.draranor.arabica.R;
import com.draranor.arabica.Utils.InternetDetect;
import com.draranor.arabica.app.AppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the branches behind one URL as a list and as map markers. The last good response is cached
 * in SharedPreferences, keyed by that URL, for offline use.
 */
public class OurBranches extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnMapReadyCallback {
    /*
    Variables Defenition for page layout and json items
     */
    CoordinatorLayout coordinatorLayout;
    Activity activity;
    private RecyclerView.Adapter adapter;
    private List<OurBranche> ourBrancheList = new ArrayList<>();
    private RecyclerView recyclerView;
    String url = null;
    RequestQueue requestQueue;
    SharedPreferences sp;
    private SwipeRefreshLayout swipeRefreshLayout;
    InternetDetect cd;
    boolean isInternetPresent = false;
    public MapView mapView;
    int arrayLength;
    double lat, lng;
    String[] latitude,longitude,branchName;
    CameraUpdate cu;
    LinearLayout noInternetLayout;
    String ourBranchesLocations;
    Activity _activity;

    /**
     * The URL given here is both the request address and the cache key; it is kept in the
     * arguments. The activity feeds the layout manager, the adapters and the toasts.
     */
    public OurBranches(Activity activity, String ourBranchesLocations) {
        this.ourBranchesLocations=ourBranchesLocations;
        _activity = activity;
        Bundle args = new Bundle();
        args.putString("BrandsInMallURL", ourBranchesLocations);
        setArguments(args);
    }

    /**
     * The form the system uses to recreate the fragment: onViewCreated takes the URL back from the
     * arguments and the activity from getActivity().
     */
    public OurBranches() {

    }
    /*
    INFLAT THE ROOT VIEW
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.branches_layout, container, false);
    }

    /**
     * CREATING THE LAYOUT
     * CREATING RECYCLERVIEW
     * CREATING VOLLEY REQUEST QUEUE
     * REFRESHING FUCNTION FETCH BRANCHES
     * RECYCLERVIEW ADAPTERS
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _activity = getActivity();
        ourBranchesLocations = getArguments().getString("BrandsInMallURL");
        sp = getActivity().getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE);
        /*
        Creating the page Layout
         */
        noInternetLayout  = view.findViewById(R.id.noInternetLayout);
        recyclerView = view.findViewById(R.id.mainRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);
        ourBrancheList = new ArrayList<>();
        mapView = view.findViewById(R.id.mapView);
        // FetchBranches later replaces spaces in this field, so the encoded form becomes the cache
        // key.
        url  = ourBranchesLocations;

        /*
        CREATING COORDINATER LAYOUT FOR COPING THE SWIPE REFRESH LAYOUT
        CREATING SWIPE REFRESH LAYOUT
        CREATING REQUEST QUEUE
         */
        coordinatorLayout = view.findViewById(R.id.coord_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        requestQueue = AppController.getInstance().getRequestQueue();
        // The first fetch is posted so it runs after onViewCreated returns, when cd below has been
        // created; FetchBranches reads cd.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                FetchBranches();
            }
        });
        cd = new InternetDetect(getActivity().getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        /*
        LINE FOR INITIATING ADAPTER RECYCLERVIEW
         */
        adapter = new OurBranchesAdapterRecycler(ourBrancheList, _activity, mapView);
        recyclerView.setAdapter(adapter);
        getActivity().setTitle(getText(R.string.OurBrands));

        // The back button is shown only when the "from" argument equals "dash", ignoring case.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if(bundle.containsKey("from")){
                if(bundle.getString("from").equalsIgnoreCase("dash")){
                    ((BaseDrawerActivity) getActivity()).ShowBackButton(true);
                }
            }
        }
    }

    /**
     * Adds one marker per parsed branch, titled with its branch title, and fits the camera around
     * all of them.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        boolean mapReady = false;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        //---- Add marker on Map-----
        for(int i=0;i<arrayLength;i++){

            // A non-numeric string throws NumberFormatException, and a slot left null by a failed
            // row throws NullPointerException.
            lat = Double.parseDouble(latitude[i]);
            lng = Double.parseDouble(longitude[i]);
            LatLng place = new LatLng(lat, lng);
            Marker mrk = googleMap.addMarker(new MarkerOptions().position(place).title(branchName[i]));
            builder.include(mrk.getPosition());
            mapReady = true;
        }
        // The builder throws on build() with no points, so the camera moves only after at least
        // one marker.
        if(mapReady){
            // The padding is 30dp in pixels, e.g. density 2.0 gives 30*2+0.5 = 60.5, truncated to
            // 60 px. The bounds fit the full screen size.
            cu = CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels,
                    (int) (30 * getResources().getDisplayMetrics().density + 0.5f));
            googleMap.animateCamera(cu);
        }

    }

    /*
    CREATING THE FUNCTION FOR FETCHING THE BRANCHES USING URL
    SHOWING THE ANIMATION BAR WHILE DOWNLOADING AND PARSING THE JSON CONTENT
     */
    void FetchBranches() {
        // Spinner and list lock stay on until a response, an error or the offline path calls
        // EnableList.
        noInternetLayout.setVisibility(View.GONE);
        Log.d("YOUR Branches URL IS ", url);
        // Must run before the cache read and write so both use the same encoded key.
        url = url.replaceAll(" ", "%20");
        DisableList();
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            DisableList();

                StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String stat = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            stat = jsonObject.getString("Response");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The check runs in finally, so it runs even when parsing failed. A
                            // null stat then counts as failure and shows the toast.
                            if ("Done".equalsIgnoreCase(stat)) {
                                JsonParsing(response);
                                // Only responses marked "Done" are cached, so the offline path
                                // never replays a failed reply.
                                sp.edit().putString(url, response).apply();
                                EnableList();
                            } else {
                                Toast.makeText(_activity.getApplicationContext(), "Url is broken .. Try Again", Toast.LENGTH_LONG).show();
                                EnableList();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(_activity.getApplicationContext(), "Url is broken .. Try Again", Toast.LENGTH_LONG).show();
                        EnableList();
                    }
                });
                AppController.getInstance().addToRequestQueue(stringRequest);



        }
        else {
            // Offline with a cached entry, the cached data is shown with a snackbar. An empty
            // cached string skips parsing but still shows the snackbar.
            EnableList();
            if(sp.contains(url)){
                try {
                    if (sp.getString(url, "").length() > 0) {
                        JsonParsing(sp.getString(url, ""));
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Only when nothing is cached for this URL does the full no-internet layout
                // appear.
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
    CREATING THE FUCNTION FOR PARSING THE JSON CONTENT AND GET CONTENT IN ROW
     */
    private void JsonParsing(String response) {
        // Expects a body holding a "Value" array. Without it, nothing is parsed.
        JSONArray array = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            array = jsonObject.getJSONArray("Value");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Log.d("Array Length", "" + array.length());
        arrayLength = array.length();
        latitude = new String[arrayLength];
        longitude = new String[arrayLength];
        branchName = new String[arrayLength];
        // A row that fails parsing is left out of the list, and its latitude, longitude and name
        // slots stay null.
        for (int i = 0; i < arrayLength; i++) {
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                OurBranche brn = new OurBranche(
                        json.getString("Name"),
                        json.getString("BranchTitle"),
                        json.getString("Img"),
                        json.getString("Latitude"),
                        json.getString("Longitude")
                );
                latitude[i] = json.getString("Latitude");
                longitude[i] = json.getString("Longitude");
                branchName[i] = json.getString("BranchTitle");

                // Appends, so callers clear the list first, as onRefresh does, to avoid duplicate
                // rows.
                ourBrancheList.add(brn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The MapView lifecycle is driven by hand here, and only when there is a branch; the map is
        // hidden while there is none.
        if(arrayLength>0){
            mapView.setVisibility(View.VISIBLE);
            mapView.onCreate(null);
            mapView.getMapAsync(this);
            mapView.onResume();
        }else{
            mapView.setVisibility(View.GONE);
        }

        adapter = new OurBranchesAdapterRecycler(ourBrancheList, _activity, mapView);
        recyclerView.setAdapter(adapter);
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
        // Cleared before refetching because JsonParsing appends to this list.
        if (ourBrancheList != null) {
            ourBrancheList.clear();
            adapter.notifyDataSetChanged();
        }
        FetchBranches();
    }

    /*
    DISABLE RECYCLERVIEW EFFCTS
     */
    public void  DisableList(){
        // Shows the pull spinner and blocks clicks and focus while loading.
        recyclerView.setClickable(false);
        recyclerView.setFocusable(false);
        swipeRefreshLayout.setRefreshing(true);
    }
    /*
    ENABLE RECYCLERWIEW ACTIONS
     */
    public void  EnableList(){
        // Reverses DisableList; it is called on every outcome of FetchBranches.
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setFocusable(true);
        recyclerView.setClickable(true);

    }
}
