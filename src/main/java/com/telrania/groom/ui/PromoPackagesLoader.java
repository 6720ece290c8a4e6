/*
 * Fetches promo packages for a refCode supplied by the caller. A Parse query finds the first
 * AppXML row with that code, its jsonFile URL is fetched with Volley, and the nested
 * promoPackages.packages array is turned into BannerItem models. Everything starts from the
 * constructor and finishes in later callbacks. Only a fully parsed response reaches the listener;
 * query, download and parse failures are printed or ignored without notifying it.
 */
package com.telrania.groom.ui;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.groom.models.BannerItem;
import com.telrania.groom.applicationClasses.BlendCollageApplication;
import com.telrania.groom.listeners.BannerListener;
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
 * This class loads the promo packages from parse by sending the refcode.
 */


public class PromoPackagesLoader {

    /**
     * This list is not cleared before parsing, and the same list object is passed to the listener.
     */
    private ArrayList<BannerItem> promoPackages = new ArrayList<>();

    private BannerListener listener;

    /**
     * Selects which AppXML row supplies the packages file.
     */
    private int refCode;

    public PromoPackagesLoader(BannerListener listener, int refCode) {
        this.listener = listener;
        this.refCode = refCode;
        fetchAppXml();
    }

    /**
     * Fetches the json file url from parse by sending the refCode
     */
    private void fetchAppXml() {
        try {
            ParseQuery query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile","jsonChangeTag"));
            // Only the JSON file and change-tag columns are fetched, and only the first matching
            // row is used.
            query.whereEqualTo("refCode", refCode);

            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    // A failed query or no matching row ends the load with no listener call.
                    if (e == null) {
                        try {
                            try {
                                // A row whose jsonFile is absent or not a file throws here, and
                                // the error is only printed.
                                ParseFile jsonFile = (ParseFile) parseObject.get("jsonFile");
                                loadPackages(jsonFile.getUrl());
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
     * Gets the json from server and parses it to get the
     * packages and sends them through the listener.
     *  @param url
     *            - url to fetch the packages.
     */
    private void loadPackages(String url) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The "imageUrl" key is required here. After the host swap it prefixes both
                    // the image and the icon names: for example, "img/" plus "p.png" gives
                    // "img/p.png".
                    String imageUrl = response.getString("imageUrl").replace("legacy-images.example", "images.example");
                    // Packages sit one level down, under promoPackages.packages, and if either key
                    // is missing the parse stops.
                    JSONObject promoObj = response.getJSONObject("promoPackages");
                    JSONArray packagesArray = promoObj.getJSONArray("packages");
                    for (int i = 0; i < packagesArray.length(); i++) {
                        BannerItem item = new BannerItem();
                        JSONObject obj = packagesArray.getJSONObject(i);
                        // Only entries whose packageId differs from this app's own id are kept.
                        // Entries without a packageId are dropped, so the list may be shorter than
                        // the array.
                        if(obj.has("packageId") && !obj.getString("packageId").equals("com.telrania.groom")){

                            // Each field below is optional and is left unset when its key is
                            // absent.
                            if(obj.has("imageNew")){
                                item.setImageUrl(imageUrl+obj.getString("imageNew"));
                            }
                            if(obj.has("promoApp")){
                                item.setPromoApp(obj.getString("promoApp"));
                            }
                            // The refCode is stored as a string, whatever its form in the JSON.
                            if(obj.has("refCode")){
                                item.setRefCode(obj.getString("refCode"));
                            }
                            if(obj.has("icon")){
                                item.setIconUrl(imageUrl+obj.getString("icon"));
                            }
                            if(obj.has("cta")){
                                item.setCta(obj.getString("cta"));
                            }
                            if(obj.has("version")){
                                item.setVersion(obj.getString("version"));
                            }
                            if(obj.has("packageDesc")){
                                item.setPackageDesc(obj.getString("packageDesc"));
                            }
                            // This check always passes here, because the filter above already
                            // required packageId.
                            if(obj.has("packageId")){
                                item.setPackageId(obj.getString("packageId"));
                            }
                            if(obj.has("packageName")){
                                item.setPackageName(obj.getString("packageName"));
                            }
                            if(obj.has("framesType")){
                                item.setFramesType(obj.getString("framesType"));
                            }
                            // Items are appended to the field, not to a fresh list.
                            promoPackages.add(item);
                        }
                    }
                    // This is reached only after every entry parses. A JSONException on any entry
                    // skips it and leaves the earlier items in promoPackages.
                    listener.onPackagesLoaded(promoPackages);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Download and HTTP errors are dropped without telling the listener.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The request is handed to the application's shared Volley queue, which performs the GET.
        BlendCollageApplication.getInstance().addToRequestQueue(request);
    }
}
