/*
 * A category record parsed exactly like MainCategory, kept as its own type.
 */
package com.dradalio.cookery.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cooking video category (get_cooking_video_categories data[]): the fields of a recipe
 * category. Serializable because it is passed to CookingListActivity as the extra "cookVideoCategory".
 */
public class CookVideoCategory extends MainCategory {

    /**
     * Fixed so serialized instances stay readable while the class keeps the same fields.
     */
    private static final long serialVersionUID = 1L;

    public CookVideoCategory(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
