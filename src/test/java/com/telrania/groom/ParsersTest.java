/*
 * Pins down the rules of the three json parsers, PromoAdsParser, BackgroundsParser and
 * CategoriesParser. Each parser is given a JSONObject and a listener in its constructor, and the
 * tests read the results right after construction, so the listeners must already have been called
 * by then. Every listener adds into the shared parsed and errors lists. JUnit makes a new instance
 * for each test, so these start empty in every test but add up across the parsers built within
 * one. The json is written with single quotes and unquoted keys, which org.json accepts.
 */
package com.telrania.groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telrania.groom.model.Background;
import com.telrania.groom.model.Category;
import com.telrania.groom.models.AdItem;
import com.telrania.groom.net.json.BackgroundsParser;
import com.telrania.groom.net.json.CategoriesParser;
import com.telrania.groom.net.json.PromoAdsParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of the json parsers the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Holds items of every parser type, so tests cast on reading.
     */
    private final List<Object> parsed = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    private PromoAdsParser.PromoAdsListener ads() {
        return new PromoAdsParser.PromoAdsListener() {
            public void onAdsParsed(List<AdItem> list) { parsed.addAll(list); }
            public void onError(String message) { errors.add(message); }
        };
    }

    private BackgroundsParser.BackgroundsListener backgrounds() {
        return new BackgroundsParser.BackgroundsListener() {
            public void onBackgroundsParsed(List<Background> list) { parsed.addAll(list); }
            public void onError(String message) { errors.add(message); }
        };
    }

    private CategoriesParser.CategoriesListener categories() {
        return new CategoriesParser.CategoriesListener() {
            public void onCategoriesParsed(List<Category> list) { parsed.addAll(list); }
            public void onError(String message) { errors.add(message); }
        };
    }

    @Test
    public void promoAdsJoinTheBaseUrlsAndNeedEveryKey() throws Exception {
        // icon and appId are joined to the base urls: "i/" plus "a.png" gives "i/a.png", and "m/"
        // plus "x.a" gives "m/x.a".
        new PromoAdsParser(new JSONObject("{iconUrl:'i/',appUrl:'m/',promoAds2:[{name:'A',icon:'a.png',appId:'x.a'}]}"), ads());
        AdItem ad = (AdItem) parsed.get(0);
        assertEquals("i/a.png", ad.getIconUrl());
        assertEquals("m/x.a", ad.getAppUrl());
        assertEquals("x.a", ad.getAppId());

        parsed.clear();
        // Without iconUrl the parse fails. In the second call one item lacks appId, and the whole
        // list is refused rather than keeping the complete item: two errors, nothing parsed.
        new PromoAdsParser(new JSONObject("{appUrl:'m/',promoAds2:[{name:'A',icon:'a.png',appId:'x.a'}]}"), ads());
        new PromoAdsParser(new JSONObject("{iconUrl:'i/',appUrl:'m/',promoAds2:[{name:'A',icon:'a.png',appId:'x.a'},{name:'B',icon:'b.png'}]}"), ads());
        assertEquals(0, parsed.size());
        assertEquals(2, errors.size());
    }

    @Test
    public void backgroundsRewriteTheHostAndKeepEntriesWithoutImage() throws Exception {
        // The base url's host is replaced before joining. The capitalised array is the one read
        // while the lower-case one is ignored, and the entry with no image is kept with a null
        // url.
        new BackgroundsParser(new JSONObject("{imageurl:'http://legacy-images.example/bg/',"
                + "Backgrounds:[{image:'a.png',type:'free'},{type:'free'}],backgrounds:[{image:'lower.png'}]}"), backgrounds());
        assertEquals(2, parsed.size());
        assertEquals("http://images.example/bg/a.png", ((Background) parsed.get(0)).getUrl());
        assertNull(((Background) parsed.get(1)).getUrl());

        parsed.clear();
        // With only the lower-case array present, that array is read; with neither array, the
        // parse reports one error.
        new BackgroundsParser(new JSONObject("{imageurl:'u/',backgrounds:[{image:'lower.png'}]}"), backgrounds());
        assertEquals("u/lower.png", ((Background) parsed.get(0)).getUrl());
        new BackgroundsParser(new JSONObject("{imageurl:'u/'}"), backgrounds());
        assertEquals(1, errors.size());
    }

    @Test
    public void categoriesKeepTheirPositionsAndFailWithoutTheArray() throws Exception {
        // Items keep their json order, and a missing name or id comes back as null rather than
        // failing the item.
        new CategoriesParser(new JSONObject("{categories:[{name:'Nature'},{id:'1302'}]}"), categories());
        assertEquals("Nature", ((Category) parsed.get(0)).getName());
        assertNull(((Category) parsed.get(0)).getId());
        assertEquals("1302", ((Category) parsed.get(1)).getId());

        // An object without the array adds an error and leaves parsed at its earlier two items.
        new CategoriesParser(new JSONObject("{}"), categories());
        assertEquals(2, parsed.size());
        assertEquals(1, errors.size());
    }
}
