/*
 * The Android Application object, created once per process before any activity; onCreate stores it
 * in a static field so any code can reach it through getInstance. The request queue is built
 * lazily on first use from the application context, so it outlives every activity that sends
 * through it. loadImage is a convenience that puts an image request on that same queue.
 */
package com.draranor.arabica.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue that every screen sends its requests to,
 * images included.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        mInstance = this;
    }

    /**
     * Synchronized only on reading the static; it does not guard the lazy queue below.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built from the application context, not an activity, so the queue holds no screen alive.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /** Loads the image at url into the view. */
    public void loadImage(final String url, final ImageView imageView) {
        // Max width and height of 0 tell Volley not to downscale; RGB_565 stores two bytes per
        // pixel and drops any transparency.
        addToRequestQueue(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged; the view keeps whatever image it already showed.
                Log.d("Image failed", url);
            }
        }));
    }
}
