package com.draranor.arabica.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.draranor.arabica.R;

public class ShowUpdateDialog {

    /**
     * Tells the user to update the app; the button opens the link (the store page) in the browser.
     */
    public static void ShowUpdateDialog(final Context context, String title, String message, final String link) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.home_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                }).show();
    }
}
