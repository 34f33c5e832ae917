/*
 * Fetches the member's transactions with one GET keyed by the stored mobile number and lists each
 * as one formatted line in a ListView. The adapter field is created in onViewCreated and filled
 * later by the response listener, which adds rows in the order the server sends them. A reply that
 * is not "Done" shows its Message as a toast, and a network error shows the error text.
 */
package com.draranor.arabica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.arabica.R;
import com.draranor.arabica.Utils.Config;
import com.draranor.arabica.app.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The member's transactions from the server, newest first.
 */
public class Transactions extends Fragment {
    /**
     * Held as a field so the response callback can add rows after onViewCreated has returned.
     */
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.transactions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle(getText(R.string.home_transactions));
        ListView listView = view.findViewById(R.id.transactionsList);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // The empty view shows while there are no rows, which includes the time until the response
        // arrives.
        listView.setEmptyView(view.findViewById(R.id.noTransactionsTV));

        String mobilenumber = getActivity().getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE)
                .getString("mobilenumber", "");
        // No retry policy is set on this request, so Volley's default applies.
        String url = Config.getURL(getContext()) + "opname=transactions&mobnum=" + mobilenumber;

        StringRequest strreq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached; getString and getActivity
                // need it attached, so such replies are dropped.
                if (!isAdded())
                    return;
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.getString("Response").equals("Done")) {
                        // optString gives an empty toast text when Message is absent.
                        Toast.makeText(getActivity(), jsonobject.optString("Message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONArray jsonArr = jsonobject.getJSONArray("Value");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject t = jsonArr.getJSONObject(i);
                        // Each row is home_transaction_row formatted with Date, BranchName, Amount
                        // and Points, in that argument order.
                        adapter.add(getString(R.string.home_transaction_row, t.getString("Date"), t.getString("BranchName"),
                                t.getString("Amount"), t.getString("Points")));
                    }
                } catch (Exception e) {
                    // A missing field stops the loop; rows added before it stay in the list.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded())
                    Toast.makeText(getActivity(), error.getMessage() + " ", Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(strreq);
    }
}
