/*
 * A text comment record, either read from backend JSON or filled through its setters for a comment
 * the user just sent.
 */
package com.dradalio.cookery.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One text comment of a post (get_post_detail data.comments.text_comments[]). The empty
 * constructor is used for a comment the user has just sent, filled through the setters.
 */
public class CommentModel {

    /**
     * Defaults of "" keep an empty-constructed comment free of nulls until a setter stores one.
     */
    private String user_image = "";
    private String user_name = "";
    private String comment_content = "";

    public CommentModel() {
    }

    /**
     * A missing key leaves "" in place; this constructor never throws JSONException.
     */
    public CommentModel(JSONObject jsonObject) throws JSONException {
        user_image = jsonObject.optString("user_image", "");
        user_name = jsonObject.optString("user_name", "");
        comment_content = jsonObject.optString("comment_content", "");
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

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }
}
