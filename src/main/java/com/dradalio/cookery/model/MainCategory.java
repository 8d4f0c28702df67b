/*
 * A category record read from JSON and passed between screens by Java serialization.
 */
package com.dradalio.cookery.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One recipe category (get_all_categories data[], also the cached MainTable rows). cat_id "0" is
 * the trending row. Serializable because it is passed to SubCategoryActivity as "mainCategory".
 */
public class MainCategory implements Serializable {

    /**
     * Fixed so serialized instances stay readable while the class keeps the same fields.
     */
    private static final long serialVersionUID = 1L;

    private String cat_id;
    private String cat_name;
    private String cat_img;

    /**
     * Every missing key becomes "", so getters never return null unless a setter stores one.
     */
    public MainCategory(JSONObject jsonObject) throws JSONException {
        cat_id = jsonObject.optString("cat_id", "");
        cat_name = jsonObject.optString("cat_name", "");
        cat_img = jsonObject.optString("cat_img", "");
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getCat_img() {
        return cat_img;
    }

    public void setCat_img(String cat_img) {
        this.cat_img = cat_img;
    }
}
