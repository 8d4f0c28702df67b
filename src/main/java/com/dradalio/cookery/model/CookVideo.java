package com.dradalio.cookery.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One video post (get_category_posts with is_video "1", data.post_data[]). video_id is the
 * YouTube id.
 */
public class CookVideo {

    private String post_id;
    private String post_title;
    private String post_img;
    private String video_id;

    public CookVideo(JSONObject jsonObject) throws JSONException {
        post_id = jsonObject.optString("post_id", "");
        post_title = jsonObject.optString("post_title", "");
        post_img = jsonObject.optString("post_img", "");
        video_id = jsonObject.optString("video_id", "");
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

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }
}
