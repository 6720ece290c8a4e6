/*
 * Loads a list of promo apps in two asynchronous steps. First, a Parse query finds the AppXML row
 * with refCode 535 and its attached JSON file. Then a Volley GET fetches that file, and its
 * promoAds array is parsed into ExitApp models. The listener receives the list only on full
 * success; each failure along the way is printed or ignored, so the listener is never told of
 * errors. The promoAds field itself is what gets handed to the listener.
 */
package com.telrania.groom.ui;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.groom.models.ExitApp;
import com.telrania.groom.applicationClasses.BlendCollageApplication;
import com.telrania.groom.listeners.ExitAppsListener;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class loads promo ads.
 */


public class PromoAdsLoader {

    /**
     * This list is shared with the listener and is emptied at the start of each response, so a
     * reference the listener keeps is refilled by any later response.
     */
    private ArrayList<ExitApp> promoAds = new ArrayList<>();

    private ExitAppsListener listener;

    public PromoAdsLoader(ExitAppsListener listener) {
        this.listener = listener;
        fetchAppXml();
    }

    /**
     * Fetches the ads json url from parse
     */
    private void fetchAppXml() {
        try {
            ParseQuery query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile","jsonChangeTag"));
            // The refCode is fixed here rather than passed in. The query fetches only the JSON
            // file and change-tag columns and uses the first matching row.
            query.whereEqualTo("refCode", 535);

            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    // A query failure, including no matching row, ends the load without any
                    // listener call.
                    if (e == null) {
                        try {
                            try {
                                // A row without a jsonFile, or with a value of another type, fails
                                // here and the error is only printed.
                                ParseFile jsonFile = (ParseFile) parseObject.get("jsonFile");
                                loadPromoAds(jsonFile.getUrl());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } catch (IllegalStateException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loads promo ads json from server
     * @param url url for json file of the ads
     */

    private void loadPromoAds(String url) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    // The list is cleared first so that entries from an earlier response are not
                    // repeated.
                    if(promoAds.size()>0){
                        promoAds.clear();
                    }

                    // iconUrl and appUrl are required. The host rewrite applies only to the icon
                    // prefix, replacing every occurrence of the old host.
                    String baseUrl = response.getString("iconUrl").replace("legacy-images.example", "images.example");
                    String appBaseUrl = response.getString("appUrl");
                    JSONArray promoAdsArray = response.getJSONArray("promoAds");
                    for (int i = 0; i < promoAdsArray.length(); i++) {
                        ExitApp exitApp = new ExitApp();
                        JSONObject app = promoAdsArray.getJSONObject(i);
                        String name = app.getString("name");
                        String icon = app.getString("icon");
                        String appId = app.getString("appId");
                        // Entries carrying this app's own id are skipped, so the list can be
                        // shorter than the array.
                        if(!appId.equals("com.telrania.groom")){
                            exitApp.setName(name);
                            exitApp.setIconUrl(baseUrl+icon);
                            exitApp.setAppUrl(appBaseUrl+appId);
                            promoAds.add(exitApp);
                        }
                    }
                    // This runs on every successful parse, even with an empty list. A
                    // JSONException partway through skips it entirely and leaves promoAds partly
                    // filled.
                    listener.onExitAppsLoaded(promoAds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and HTTP errors are ignored, so the listener hears nothing.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The request runs through the application's shared request queue, which starts the
        // download.
        BlendCollageApplication.getInstance().addToRequestQueue(request);
    }
}
