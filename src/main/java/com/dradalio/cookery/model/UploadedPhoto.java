package com.dradalio.cookery.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo comment of a post (get_post_detail data.comments.photo_comments[]); comment_content
 * is the photo URL. The empty constructor is the "add photo" tile at index 0 of the strip.
 */
public class UploadedPhoto {

    private String comment_content = "";
    private String user_image = "";
    private String user_name = "";

    public UploadedPhoto() {
    }

    public UploadedPhoto(JSONObject jsonObject) throws JSONException {
        comment_content = jsonObject.optString("comment_content", "");
        user_image = jsonObject.optString("user_image", "");
        user_name = jsonObject.optString("user_name", "");
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
