/*
 * A photo comment record that reuses the comment fields, with the photo URL in comment_content.
 */
package com.dradalio.cookery.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo comment of a post (get_post_detail data.comments.photo_comments[]): a comment whose
 * comment_content is the photo URL. The empty constructor is the "add photo" tile at index 0 of the strip.
 */
public class UploadedPhoto extends CommentModel {

    /**
     * Every field stays "", which is how the leading "add photo" tile is built.
     */
    public UploadedPhoto() {
    }

    public UploadedPhoto(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
