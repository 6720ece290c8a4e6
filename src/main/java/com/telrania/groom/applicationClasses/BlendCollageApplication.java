/*
 * Application subclass that keeps a static reference to itself, creates a shared Volley request
 * queue on first use and initialises the Parse client with a server URL from resources at startup.
 */
package com.telrania.groom.applicationClasses;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;
import com.telrania.groom.R;

public class BlendCollageApplication extends Application {

    public static final String TAG = BlendCollageApplication.class.getSimpleName();

    private RequestQueue requestQueue;

    private static BlendCollageApplication instance;

    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static synchronized BlendCollageApplication getInstance() {
        return instance;
    }

    /**
     * Every request is tagged with the class name, so all of them can be cancelled together
     * through the queue's cancelAll(tag).
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Created on first use and then reused; it is built on the application context so the queue
     * does not hold on to an activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("")
                .server(getString(R.string.parse_server_url))
                .build()
        );
    }
}
