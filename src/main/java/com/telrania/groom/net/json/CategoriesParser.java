/*
 * Builds a list of Category models from the "categories" array of a JSON object. It runs in the
 * constructor and gives either the list or the JSONException message to an optional listener
 * before the constructor returns. An empty array yields an empty list, not an error.
 */
package com.telrania.groom.net.json;

import com.telrania.groom.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the categories from json.
 */

public class CategoriesParser {

    private JSONObject json;

    private CategoriesListener listener;

    public CategoriesParser(JSONObject json, CategoriesListener listener) {
        this.json = json;
        this.listener = listener;

        parseCategories();
    }

    /**
     * Parses the categories from the received json.
     */
    private void parseCategories() {
        List<Category> categories = new ArrayList<>();

        try {
            // A missing "categories" key, or an element that is not an object, throws and discards
            // everything parsed so far.
            JSONArray categoriesArray = json.getJSONArray("categories");
            for (int i = 0; i < categoriesArray.length(); i++) {
                Category category = new Category();
                JSONObject catObject = categoriesArray.getJSONObject(i);
                // Name and id are optional for each entry and stay null when absent, so entries
                // are never skipped.
                if (catObject.has("name")) {
                    category.setName(catObject.getString("name"));
                }
                if (catObject.has("id")) {
                    category.setId(catObject.getString("id"));
                }
                categories.add(category);
            }
            // A null listener drops both the result and any error.
            if (listener != null) {
                listener.onCategoriesParsed(categories);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    public interface CategoriesListener {
        void onCategoriesParsed(List<Category> categories);

        void onError(String message);
    }
}
