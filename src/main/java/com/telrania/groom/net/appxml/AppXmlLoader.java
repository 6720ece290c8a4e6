package com.telrania.groom.net.appxml;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.groom.applicationClasses.BlendCollageApplication;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Loads the Json url from parse by sending the refCode
 * of the app.
 */

public class AppXmlLoader {

    private int refCode;

    private AppXmlListener listener;

    public AppXmlLoader(int refCode, AppXmlListener listener) {
        this.refCode = refCode;
        this.listener = listener;
        // The query starts as soon as the loader is built, so the listener must be ready before
        // construction. Results arrive later on callbacks.
        fetchJsonFile();
    }

    /**
     * Fetches the Json file from parse and if json file is found
     * {@link #loadJsonFile(String)}
     */
    private void fetchJsonFile() {
        try {
            ParseQuery query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    // A query error, such as no matching row, goes to the listener's onError.
                    // Only the first AppXML row with a matching refCode is used.
                    if (e == null) {
                        ParseFile jsonFile = (ParseFile) parseObject.get("jsonFile");
                        Log.e("fo", jsonFile.getUrl());
                        loadJsonFile(jsonFile.getUrl());
                    } else {
                        listener.onError(e.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only errors thrown while building or starting the query land here. Failures inside
            // the callback happen later and bypass this block.
            listener.onError(e.getMessage());
        }
    }

    /**
     * Gets the json from the received url and returns
     * it through the listener.
     *
     * @param url json url
     */
    private void loadJsonFile(String url) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader's refCode is handed back with the json, so a listener shared
                        // by several loaders can match each result.
                        listener.onJsonLoaded(response, refCode);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error.getMessage());
            }
        });

        BlendCollageApplication.getInstance().addToRequestQueue(request);
    }

    public interface AppXmlListener {
        void onJsonLoaded(JSONObject jsonObject, int refCode);

        void onError(String error);
    }
}
