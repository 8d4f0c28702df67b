/*
 * A post record that also carries a video id.
 */
package com.dradalio.cookery.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One video post (get_category_posts with is_video "1", data.post_data[]): a post whose video_id
 * is the YouTube id.
 */
public class CookVideo extends PostDataModel {

    private String video_id;

    public CookVideo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // The post fields are read by the superclass first. A missing video_id becomes "".
        video_id = jsonObject.optString("video_id", "");
    }

    public String getVideo_id() {
        return video_id;
    }
}
