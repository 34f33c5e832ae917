/*
 * Runs as an AsyncTask: execute draws the code on a worker thread in doInBackground, and
 * onPostExecute then writes the result into the preferences on the main thread. The type string
 * picks both the format and the key; any value other than "QR" gives CODE 128 and the bar key. An
 * encoding failure returns null, so nothing is written and any earlier image under that key stays.
 * decodeBase64 turns a stored string back into a Bitmap using the same Base64 flags.
 */
package com.draranor.arabica.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;

/**
 * Draws the member's code with zxing (QR code or CODE 128 barcode) and keeps the PNG as Base64
 * in the given preferences under "CARDNUMBERKEY" (QR) or "BARCARDNUMBERKEY" (BAR).
 */
public class CodesGenerators extends AsyncTask<Void, Void, String> {

    private Context context;
    private SharedPreferences sp;
    private int width, height;
    private String type, content;

    /**
     * Every field the task reads is set here; the task draws at width by height pixels.
     */
    public CodesGenerators(Context context, SharedPreferences sp, int width, int height, String type, String content) {
        this.context = context;
        this.sp = sp;
        this.width = width;
        this.height = height;
        this.type = type;
        this.content = content;
    }

    public CodesGenerators(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The check is case-sensitive: "qr" would give a CODE 128 barcode.
        BarcodeFormat format = type.equals("QR") ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128;
        try {
            Bitmap bitmap = new BarcodeEncoder().encodeBitmap(content, format, width, height);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Base64.DEFAULT inserts line breaks, and decodeBase64 uses the same flag so it reads
            // them back.
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (WriterException e) {
            Log.e("CodesGenerators", "could not encode " + type, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String encoded) {
        // Runs on the main thread after doInBackground; a null result means encoding failed.
        if (encoded != null)
            sp.edit().putString(type.equals("QR") ? "CARDNUMBERKEY" : "BARCARDNUMBERKEY", encoded).apply();
    }

    /**
     * Reverses the stored form: Base64 text to PNG bytes to a Bitmap.
     */
    public Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
