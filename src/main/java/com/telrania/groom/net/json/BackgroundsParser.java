/*
 * Turns a JSON object into a list of Background models and hands it to a listener. Parsing runs
 * inside the constructor, so the result or the error reaches the listener before the constructor
 * returns, at most once. A missing required key or a wrong value type stops the whole parse and
 * reports onError instead of a partial list.
 */
package com.telrania.groom.net.json;

import com.telrania.groom.model.Background;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the backgrounds from json.
 */

public class BackgroundsParser {

    private JSONObject json;

    private BackgroundsListener listener;

    public BackgroundsParser(JSONObject json, BackgroundsListener listener) {
        this.json = json;
        this.listener = listener;

        parseBackgrounds();
    }

    /**
     * Parses the background urls and types from {@link #json}.
     */
    private void parseBackgrounds() {
        List<Background> backgrounds = new ArrayList<>();

        try {
            // The image prefix is required, and the host swap rewrites every occurrence of the old
            // host name. Each URL is this prefix plus the entry's image name: for example, "bg/"
            // and "a.png" give "bg/a.png".
            String imageUrl = json.getString("imageurl").replace("legacy-images.example", "images.example");
            JSONArray backgroundArray;
            // Either spelling of the array key is accepted, and "Backgrounds" wins if both exist;
            // if neither exists, getJSONArray throws and onError is called.
            if (json.has("Backgrounds")) {
                backgroundArray = json.getJSONArray("Backgrounds");
            } else {
                backgroundArray = json.getJSONArray("backgrounds");
            }
            for (int i = 0; i < backgroundArray.length(); i++) {
                Background background = new Background();
                JSONObject bgObject = backgroundArray.getJSONObject(i);
                // Entries without an image or a type are still added with that field left null, so
                // the list size matches the array length.
                if (bgObject.has("image")) {
                    background.setUrl(imageUrl + bgObject.getString("image"));
                }
                if (bgObject.has("type")) {
                    background.setType(bgObject.getString("type"));
                }
                backgrounds.add(background);
            }
            // With a null listener the parse has no visible effect, on success or on error.
            if (listener != null) {
                listener.onBackgroundsParsed(backgrounds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    public interface BackgroundsListener {
        void onBackgroundsParsed(List<Background> backgrounds);
        void onError(String message);
    }
}
