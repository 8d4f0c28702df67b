/*
 * A channel record built from one backend JSON object, with plain getters and setters.
 */
package com.dradalio.cookery.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel as sent by the backend (get_all_channels data.channel_list[], get_user_data
 * data.user_channels[] and data.subscribed_channels[]).
 */
public class Channel {

    private String channel_id;
    private String channel_title;
    private String channel_img;

    /**
     * optString with a "" default makes a missing key an empty string, so fields start non-null.
     * JSONException is declared but is never thrown by this code.
     */
    public Channel(JSONObject jsonObject) throws JSONException {
        // channel_id is kept as text exactly as the backend sends it.
        channel_id = jsonObject.optString("channel_id", "");
        channel_title = jsonObject.optString("channel_title", "");
        channel_img = jsonObject.optString("channel_img", "");
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_title() {
        return channel_title;
    }

    public void setChannel_title(String channel_title) {
        this.channel_title = channel_title;
    }

    public String getChannel_img() {
        return channel_img;
    }

    public void setChannel_img(String channel_img) {
        this.channel_img = channel_img;
    }
}
