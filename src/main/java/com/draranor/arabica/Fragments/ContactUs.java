/*
 * Fills the contact screen from the "program_158" preferences, with no network call.
 */
package com.draranor.arabica.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draranor.arabica.R;

/**
 * The contact details the dashboard stored under the contactus_* keys.
 */
public class ContactUs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contactus, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title is set each time the view is created, so coming back here restores it.
        getActivity().setTitle(getText(R.string.home_contactus));
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE);

        // keys and ids pair by index, so both arrays must keep the same length and order; "email"
        // reads "contactus_email" into contactEmail.
        String[] keys = {"email", "facebook", "hotline", "instagram", "twitter", "whatsapp", "website", "faq"};
        int[] ids = {R.id.contactEmail, R.id.contactFacebook, R.id.contactHotline, R.id.contactInstagram,
                R.id.contactTwitter, R.id.contactWhatsapp, R.id.contactWebsite, R.id.contactFaq};
        // A key that is absent shows an empty string in its view.
        for (int i = 0; i < keys.length; i++)
            ((TextView) view.findViewById(ids[i])).setText(sp.getString("contactus_" + keys[i], ""));
    }
}
