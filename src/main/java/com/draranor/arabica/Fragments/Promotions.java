/*
 * Builds the promotion pages, each time the view is created, from the JSON array stored under
 * "ContentsList" in "program_158", then hands them to a ViewPager through PromotionsSliderAdapter.
 * When no items result, the noPromotionsTV message shows instead.
 */
package com.draranor.arabica.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.draranor.arabica.Adapters.PromotionsSliderAdapter;
import com.draranor.arabica.Model.PromotionSlider_Object;
import com.draranor.arabica.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotions the dashboard stored under ContentsList, one page each.
 */
public class Promotions extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.promotions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle(getText(R.string.home_promotions));
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE);

        List<PromotionSlider_Object> promotionList = new ArrayList<>();
        try {
            // A missing key reads as "[]", which gives an empty list and the empty-state message.
            JSONArray jsonArr = new JSONArray(sp.getString("ContentsList", "[]"));
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonobject = jsonArr.getJSONObject(i);
                // Each element needs ImageLink, Title and SpecialPromotionText. If the second of
                // three lacks Title, getString throws, the loop stops and only the first page
                // shows.
                promotionList.add(new PromotionSlider_Object(jsonobject.getString("ImageLink"),
                        jsonobject.getString("Title"), jsonobject.getString("SpecialPromotionText")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((ViewPager) view.findViewById(R.id.promotionsPager)).setAdapter(new PromotionsSliderAdapter(getActivity(), promotionList));
        // Visibility is set after parsing, so a parse failure that left no items also shows the
        // message.
        view.findViewById(R.id.noPromotionsTV).setVisibility(promotionList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
