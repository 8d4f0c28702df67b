/*
 * A post record read from one backend JSON object, with every field kept as text. Lists of posts
 * are built by calling this constructor once per JSON element, and the adapter reads the fields
 * back for display. Subclasses such as CookVideo call this constructor and then add their own
 * fields.
 */
package com.dradalio.cookery.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recipe post of a list (category posts, user posts, liked posts, ingredient search, and the
 * cached FavTable JSON). like_cnt is kept as the String the backend sends.
 */
public class PostDataModel {

    private String post_id;
    private String post_title;
    private String post_img;
    private String post_desc;
    private String like_cnt;
    private String user_name;
    /**
     * Kept exactly as the backend sends it; this class gives it no meaning.
     */
    private String post_status;

    /**
     * optString never throws here, so the declared JSONException never occurs. It also turns a
     * non-string value into text, so a numeric like_cnt of 7 becomes "7".
     */
    public PostDataModel(JSONObject jsonObject) throws JSONException {
        post_id = jsonObject.optString("post_id", "");
        post_title = jsonObject.optString("post_title", "");
        post_img = jsonObject.optString("post_img", "");
        post_desc = jsonObject.optString("post_desc", "");
        // A missing key gives "0", but a key sent with an empty string stays "". The adapter shows
        // "0 Likes" for that case.
        like_cnt = jsonObject.optString("like_cnt", "0");
        user_name = jsonObject.optString("user_name", "");
        post_status = jsonObject.optString("post_status", "");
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

    public String getPost_desc() {
        return post_desc;
    }

    public void setPost_desc(String post_desc) {
        this.post_desc = post_desc;
    }

    public String getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(String like_cnt) {
        this.like_cnt = like_cnt;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPost_status() {
        return post_status;
    }

    public void setPost_status(String post_status) {
        this.post_status = post_status;
    }
}
