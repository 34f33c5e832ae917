package com.draranor.arabica.Utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.draranor.arabica.R;

/**
 * The loyalty API's base address, ending in "?": the default-preferences string "ServerURL" when
 * it is set, else the programme's server.
 */
public class Config {

    public static String getURL(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("ServerURL", null);
        return url != null ? url : context.getString(R.string.serverURL);
    }
}
