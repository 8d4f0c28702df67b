/*
 * An ingredient category built from one JSON object. The constructor turns each object in its
 * "ingredients" array into a ShakeIngredient, in the array's order.
 */
package com.dradalio.cookery.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One ingredient category (get_all_ingredients data[], also the cached ShakeTable rows): its name
 * and its ingredients.
 */
public class ShakeModel {

    private String cat_name;
    /**
     * Stays empty when the JSON has no usable ingredients.
     */
    private ArrayList<ShakeIngredient> list = new ArrayList<ShakeIngredient>();

    public ShakeModel(JSONObject jsonObject) throws JSONException {
        cat_name = jsonObject.optString("cat_name", "");
        // optJSONArray returns null when the key is missing or not an array, so no ingredients are
        // added in those cases.
        JSONArray ingredients = jsonObject.optJSONArray("ingredients");
        if (ingredients != null) {
            for (int i = 0; i < ingredients.length(); i++) {
                JSONObject item = ingredients.optJSONObject(i);
                // Entries that are not objects are skipped: an array of {…}, 5, {…} yields two
                // ingredients.
                if (item != null) {
                    list.add(new ShakeIngredient(item));
                }
            }
        }
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    /**
     * Returns the list itself, so changes made through it, such as selection flags, show up in
     * this model.
     */
    public ArrayList<ShakeIngredient> getList() {
        return list;
    }

    public void setList(ArrayList<ShakeIngredient> list) {
        this.list = list;
    }
}
