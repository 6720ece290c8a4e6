/*
 * Converts a promo ads JSON object into AdItem models by joining shared URL prefixes with each
 * entry's icon and app id. Parsing happens in the constructor, so the listener receives either the
 * full list or one error message before construction completes. A null listener drops both.
 */
package com.telrania.groom.net.json;

import com.telrania.groom.models.AdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the promo ads json.
 */

public class PromoAdsParser {

    private JSONObject json;

    private PromoAdsListener listener;

    public PromoAdsParser(JSONObject json, PromoAdsListener listener) {
        this.json = json;
        this.listener = listener;
        parseAds();
    }

    /**
     * Parses the json and returns the ads.
     */
    private void parseAds() {
        List<AdItem> ads = new ArrayList<>();

        try {
            // Both prefixes are required at the top level, and no host rewrite is applied to them;
            // the entries come from the "promoAds2" array.
            String iconUrl = json.getString("iconUrl");
            String appUrl = json.getString("appUrl");
            JSONArray promoAdsArray = json.getJSONArray("promoAds2");
            for (int i = 0; i < promoAdsArray.length(); i++) {
                AdItem ad = new AdItem();
                JSONObject promoAdObject = promoAdsArray.getJSONObject(i);
                // All three fields are mandatory for every entry, and one missing key in any
                // element fails the whole parse.
                String name = promoAdObject.getString("name");
                String icon = promoAdObject.getString("icon");
                String appId = promoAdObject.getString("appId");
                ad.setName(name);
                // For example, iconUrl "icons/" with icon "x.png" gives "icons/x.png", and appUrl
                // "store?id=" with appId "a.b" gives "store?id=a.b". The raw appId is stored
                // separately as well.
                ad.setIconUrl(iconUrl + icon);
                ad.setAppUrl(appUrl + appId);
                ad.setAppId(appId);
                ads.add(ad);
            }

            if (listener != null) {
                listener.onAdsParsed(ads);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    public interface PromoAdsListener {
        void onAdsParsed(List<AdItem> ads);

        void onError(String message);
    }
}
