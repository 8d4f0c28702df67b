/*
 * An ingredient record read from JSON, with a mutable selection flag for its grid cell.
 */
package com.dradalio.cookery.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ingredient of an ingredient category (get_all_ingredients data[].ingredients[]), with the
 * grid cell's selected state. post_id stays a String so lists of ids remove by value.
 */
public class ShakeIngredient {

    private String post_id;
    private String post_title;
    private String post_img;
    /**
     * Never parsed from JSON, so it always starts false.
     */
    private boolean selected = false;

    /**
     * Missing keys become "", so ids and titles start non-null.
     */
    public ShakeIngredient(JSONObject jsonObject) throws JSONException {
        post_id = jsonObject.optString("post_id", "");
        post_title = jsonObject.optString("post_title", "");
        post_img = jsonObject.optString("post_img", "");
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_img() {
        return post_img;
    }

    public void setPost_img(String post_img) {
        this.post_img = post_img;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
