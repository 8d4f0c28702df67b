/*
 * A sub-category record, either read from JSON or left empty to stand for the local "All" choice.
 */
package com.dradalio.cookery.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sub-category of a recipe category (data.subcat_data[]). The empty constructor is used for
 * the local "All" entry.
 */
public class SubCategory {

    /**
     * All three fields default to "", so the empty-constructed "All" entry has an empty id and
     * name until set.
     */
    private String subcat_id = "";
    private String subcat_name = "";
    private String category_id = "";

    /**
     * Leaves every field as "" for the caller to fill in.
     */
    public SubCategory() {
    }

    /**
     * Missing keys keep the "" default; ids are stored as text.
     */
    public SubCategory(JSONObject jsonObject) throws JSONException {
        subcat_id = jsonObject.optString("subcat_id", "");
        subcat_name = jsonObject.optString("subcat_name", "");
        category_id = jsonObject.optString("category_id", "");
    }

    public String getSubcat_id() {
        return subcat_id;
    }

    public void setSubcat_id(String subcat_id) {
        this.subcat_id = subcat_id;
    }

    public String getSubcat_name() {
        return subcat_name;
    }

    public void setSubcat_name(String subcat_name) {
        this.subcat_name = subcat_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
