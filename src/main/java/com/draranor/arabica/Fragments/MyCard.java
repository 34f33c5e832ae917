/*
 * Shows the member's card from the "program_158" preferences: a QR image made by
 * CodesGenerators.decodeBase64 from the CARDNUMBERKEY string, then the card number, full name and
 * card type as text.
 */
package com.draranor.arabica.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draranor.arabica.R;
import com.draranor.arabica.Utils.CodesGenerators;

/**
 * The member's card: the stored QR code, card number, name and tier.
 */
public class MyCard extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mycard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle(getText(R.string.home_mycard));
        // Missing CardNumber, FullName or cardType values show as empty text.
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("program_158", Context.MODE_PRIVATE);

        // The QR image is set only when CARDNUMBERKEY exists; otherwise the ImageView keeps
        // whatever the layout gives it.
        if (sp.contains("CARDNUMBERKEY"))
            ((ImageView) view.findViewById(R.id.qrImage)).setImageBitmap(
                    new CodesGenerators(getActivity()).decodeBase64(sp.getString("CARDNUMBERKEY", null)));
        ((TextView) view.findViewById(R.id.cardNumberTV)).setText(sp.getString("CardNumber", ""));
        ((TextView) view.findViewById(R.id.fullNameTV)).setText(sp.getString("FullName", ""));
        ((TextView) view.findViewById(R.id.cardTierTV)).setText(sp.getString("cardType", ""));
    }
}
