/*
 * Loads one channel from the backend and shows it, then lets the viewer act on it. onCreate wires
 * the views and starts CallServer with get_channel_detail. Its onPostExecute stores the reply's
 * data object in channel and calls showChannel, which fills the header, picks the owner or visitor
 * controls and refills the recipe list. Subscribe and unsubscribe use the same CallServer and, on
 * success, fetch the detail again, so the screen always draws from a fresh server copy. posts and
 * rawPosts are shared with SubCategoryAdapter, so they must only be changed in place.
 */
package com.dradalio.cookery.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.adapter.SubCategoryAdapter;
import com.dradalio.cookery.model.PostDataModel;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;

/**
 * One channel (extra channel_id): its image, title, description and recipes. Its owner adds
 * recipes to it or edits it; another user subscribes or unsubscribes.
 */
public class ChannelDetailActivity extends AppCompatActivity {
    /**
     * Must be in the launching intent's extras: onCreate reads it with no null check.
     */
    private String channel_id;
    /**
     * The data object from the last successful get_channel_detail. It is null until the first
     * fetch returns, which is why the subscribe click and onResume check it.
     */
    private JSONObject channel;
    private SharedPreferences preferences;
    private ImageView image_channel;
    private TextView text_channel_title, text_channel_desc, text_subscribe;
    private View lay_add_recipes, lay_edit, lay_subscribe;
    /**
     * Parallel to rawPosts: index i of each comes from the same entry of the channel's posts
     * array. The adapter holds both objects, so showChannel clears and refills them instead of
     * replacing them.
     */
    private ArrayList<PostDataModel> posts = new ArrayList<>();
    private ArrayList<JSONObject> rawPosts = new ArrayList<>();
    private SubCategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        utilities.activity_array.add(this);
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        channel_id = getIntent().getExtras().getString("channel_id");

        image_channel = (ImageView) findViewById(R.id.image_channel);
        text_channel_title = (TextView) findViewById(R.id.text_channel_title);
        text_channel_desc = (TextView) findViewById(R.id.text_channel_desc);
        text_subscribe = (TextView) findViewById(R.id.text_subscribe);
        lay_add_recipes = findViewById(R.id.lay_add_recipes);
        lay_edit = findViewById(R.id.lay_edit);
        lay_subscribe = findViewById(R.id.lay_subscribe);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new SubCategoryAdapter(this, posts, rawPosts, "main");
        listView.setAdapter(adapter);

        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lay_add_recipes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the ids of the recipes listed now; for example, three rows give a list of
                // three post ids.
                ArrayList<String> listPostIds = new ArrayList<>();
                for (PostDataModel post : posts)
                    listPostIds.add(post.getPost_id());
                Intent intent = new Intent(ChannelDetailActivity.this, AddRecipesActivity.class);
                intent.putExtra("listPostIds", listPostIds);
                intent.putExtra("channel_id", channel_id);
                startActivity(intent);
            }
        });
        lay_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChannelDetailActivity.this, CreateChannelActivity.class);
                intent.putExtra("from", "update");
                intent.putExtra("channel_id", channel_id);
                intent.putExtra("channel_title", channel.optString("channel_title"));
                intent.putExtra("channel_desc", channel.optString("channel_desc"));
                intent.putExtra("channel_image", channel.optString("channel_img"));
                startActivity(intent);
            }
        });
        lay_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap opens the login prompt with the tag "channel" and sends nothing
                // to the server.
                if (!preferences.getBoolean("isLogin", false)) {
                    utilities.errordlg_login(ChannelDetailActivity.this, "channel");
                } else if (channel != null) {
                    // The action follows the last fetched state: is_subscribed "1" sends
                    // unsubscribe_channel, and any other value sends subscribe_channel.
                    new CallServer(channel.optString("is_subscribed").equals("1") ? "unsubscribe_channel" : "subscribe_channel").execute();
                }
            }
        });
        new CallServer("get_channel_detail").execute();
    }

    @Override
    protected void onResume() {
        // channel != null skips the onResume right after onCreate, because the fetch from onCreate
        // is still running then.
        super.onResume();
        // The flag stays set for the screen beneath (a profile lists this channel too) to reload and clear.
        if (Constant.isRefresh && channel != null)
            new CallServer("get_channel_detail").execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        utilities.activity_array.remove(this);
    }

    private void showChannel() {
        ImageLoader.getInstance().displayImage(channel.optString("channel_img"), image_channel);
        text_channel_title.setText(channel.optString("channel_title"));
        text_channel_desc.setText(channel.optString("channel_desc"));
        // Owner means logged in and the channel's user_id equal to the stored userId. For example,
        // if both are "7", add and edit show and subscribe hides. A logged-out viewer is never the
        // owner.
        boolean owner = preferences.getBoolean("isLogin", false) && channel.optString("user_id").equals(preferences.getString("userId", ""));
        lay_add_recipes.setVisibility(owner ? View.VISIBLE : View.GONE);
        lay_edit.setVisibility(owner ? View.VISIBLE : View.GONE);
        lay_subscribe.setVisibility(owner ? View.GONE : View.VISIBLE);
        // The button offers the opposite of the fetched state: "1" shows Unsubscribe, and anything
        // else, including a missing field, shows Subscribe.
        text_subscribe.setText(channel.optString("is_subscribed").equals("1") ? "Unsubscribe" : "Subscribe");

        posts.clear();
        rawPosts.clear();
        // A missing posts array leaves both lists empty, so the list shows no rows.
        JSONArray list = channel.optJSONArray("posts");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Both adds share one try. If PostDataModel rejects an entry, neither list gets it, so
            // the two lists keep the same indices.
            try {
                posts.add(new PostDataModel(list.getJSONObject(i)));
                rawPosts.add(list.getJSONObject(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The lists were filled in place, so a notify is enough for the adapter to redraw.
        adapter.notifyDataSetChanged();
    }

    /** get_channel_detail, subscribe_channel or unsubscribe_channel; each replies with or leads to the channel. */
    private class CallServer extends AsyncTask<Void, Void, String> {
        /**
         * Sent as the request's method field and checked in onPostExecute to choose between
         * showing the channel and refetching it.
         */
        private final String method;

        CallServer(String method) {
            this.method = method;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                JSONObject json = new JSONObject();
                json.put("method", method);
                json.put("channel_id", channel_id);
                // A logged-out user sends an empty user_id.
                json.put("user_id", preferences.getString("userId", ""));
                json.put("language", preferences.getString("language", ""));
                return new PostData(ChannelDetailActivity.this).JSON_POST(new URL("https://api.example/cook/api/main/index"), json);
            } catch (Exception e) {
                e.printStackTrace();
                // null reaches onPostExecute, which treats it like an empty reply.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // A null or empty response parses as {}, so result is missing and the default
                // failure toast shows.
                JSONObject reply = new JSONObject(TextUtils.isEmpty(response) ? "{}" : response);
                if (!reply.optString("result").equalsIgnoreCase("OK")) {
                    Toast.makeText(ChannelDetailActivity.this, reply.optString("message", "Failed your request! Please try again."), Toast.LENGTH_SHORT).show();
                } else if (method.equals("get_channel_detail")) {
                    // getJSONObject throws when data is missing, and the catch then shows the
                    // failure toast.
                    channel = reply.getJSONObject("data");
                    showChannel();
                } else {
                    // After a subscription change, the flag is raised and the detail is fetched
                    // again, so the button text comes from the server's new is_subscribed.
                    Constant.isRefresh = true;
                    new CallServer("get_channel_detail").execute();
                }
            } catch (Exception e) {
                Toast.makeText(ChannelDetailActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
