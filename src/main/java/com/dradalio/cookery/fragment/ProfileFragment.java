/*
 * Builds the profile screen: cached account details from SharedPreferences plus three horizontal
 * lists (the user's posts, the user's channels and the subscribed channels) filled from a server
 * request. Setup runs only when Constant.isGoFragFeatures is set. In that case onActivityCreated
 * calls goToMain, which wires the buttons, binds the adapters to the list fields and raises
 * Constant.isRefresh. The following onResume sees that flag, clears it and starts the
 * getProfileData task. That task's onPostExecute refills the shared lists in place and notifies
 * the adapters. A single ProgressDialog, created in onCreate, covers the request.
 */
package com.dradalio.cookery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.CreateChannelActivity;
import com.dradalio.cookery.activity.FindChannelActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.activity.PostRecipeActivity;
import com.dradalio.cookery.adapter.HorizontalMyChannelsAdapter;
import com.dradalio.cookery.adapter.HorizontalMyPostsAdapter;
import com.dradalio.cookery.adapter.HorizontalSubChannelsAdapter;
import com.dradalio.cookery.model.Channel;
import com.dradalio.cookery.model.PostDataModel;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.widget.TwoWayView;

public class ProfileFragment extends Fragment {

    private SelectableRoundedImageView image_profile;
    private TextView text_first_last, text_email;
    private RelativeLayout lay_add_recipe, lay_create_channel, lay_find_channels;
    private TwoWayView twoWayViewSubChannels, twoWayViewMyChannels, twoWayViewMyRecipes;

    private TextView text_no_recipes, text_no_channels, text_no_sub_channels;

    private HorizontalMyPostsAdapter myPostAdapter;
    /**
     * Kept parallel to listMyPosts: index i in both lists comes from the same "user_posts" entry,
     * one as a parsed PostDataModel and one as the raw JSONObject.
     */
    private ArrayList<PostDataModel> listMyPosts = new ArrayList<>();
    private ArrayList<JSONObject> listJson = new ArrayList<>();

    private HorizontalMyChannelsAdapter channelAdapter;
    /**
     * These list objects are handed to the adapters in setAdapters, so they must never be
     * reassigned, only cleared and refilled.
     */
    private ArrayList<Channel> listChannels = new ArrayList<>();

    private HorizontalSubChannelsAdapter likeChannelAdapter;
    private ArrayList<Channel> listLikeChannels = new ArrayList<>();

    private SharedPreferences preferences;
    private ImageLoader imageLoader;

    /**
     * One dialog per fragment, shared by showProgressDialog and hideProgressDialog. It cannot be
     * cancelled by the user, so only hideProgressDialog removes it.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        // Preferences file named after the app_name string. This fragment reads the keys profile,
        // email, name, language and userId from it.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        image_profile = (SelectableRoundedImageView) view.findViewById(R.id.image_profile);
        text_first_last = (TextView) view.findViewById(R.id.text_first_last);
        text_email = (TextView) view.findViewById(R.id.text_email);
        lay_add_recipe = (RelativeLayout) view.findViewById(R.id.lay_add_recipe);
        lay_create_channel = (RelativeLayout) view.findViewById(R.id.lay_create_channel);
        lay_find_channels = (RelativeLayout) view.findViewById(R.id.lay_find_channels);

        twoWayViewSubChannels = (TwoWayView) view.findViewById(R.id.twoWayViewSubChannels);
        twoWayViewMyChannels = (TwoWayView) view.findViewById(R.id.twoWayViewMyChannels);
        twoWayViewMyRecipes = (TwoWayView) view.findViewById(R.id.twoWayViewMyRecipes);

        text_no_recipes = (TextView) view.findViewById(R.id.text_no_recipes);
        text_no_channels = (TextView) view.findViewById(R.id.text_no_channels);
        text_no_sub_channels = (TextView) view.findViewById(R.id.text_no_sub_channels);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the flag is false nothing else is set up: no click listeners, no adapters, and
        // isRefresh is not raised here.
        if (Constant.isGoFragFeatures) {
            goToMain();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed on use, so coming back to this screen later does not refetch unless
        // something sets isRefresh to true again.
        if (Constant.isRefresh) {
            getProfileData();
            Constant.isRefresh = false;
        }
    }

    private void goToMain() {
        Constant.fragmentNumber = 14;
        ((MainCategoryActivity) getActivity()).text_top_bar.setText("Profile");
        ((MainCategoryActivity) getActivity()).initTopRight();
        // Raised here so that the onResume which follows onActivityCreated triggers the first
        // getProfileData call.
        Constant.isRefresh = true;

        // Fills the header from cached preferences only, without waiting for the server response.
        setProfile();

        lay_add_recipe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PostRecipeActivity.class);
                intent.putExtra("from", "create");
                startActivity(intent);
            }
        });

        lay_create_channel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateChannelActivity.class);
                intent.putExtra("from", "create");
                startActivity(intent);
            }
        });

        lay_find_channels.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FindChannelActivity.class);
                startActivity(intent);
            }
        });

        // Must run before any onPostExecute, which calls notifyDataSetChanged on these adapters.
        // The lifecycle order guarantees this, because goToMain runs in onActivityCreated and the
        // request only starts in onResume.
        setAdapters();
    }

    private void setAdapters() {
        twoWayViewMyRecipes.setHasFixedSize(true);
        twoWayViewMyRecipes.setLongClickable(true);
        // The "me" argument is passed through as it stands.
        myPostAdapter = new HorizontalMyPostsAdapter(getActivity(), listMyPosts, listJson, "me");
        twoWayViewMyRecipes.setAdapter(myPostAdapter);

        twoWayViewMyChannels.setHasFixedSize(true);
        twoWayViewMyChannels.setLongClickable(true);
        channelAdapter = new HorizontalMyChannelsAdapter(getActivity(), listChannels);
        twoWayViewMyChannels.setAdapter(channelAdapter);

        twoWayViewSubChannels.setHasFixedSize(true);
        twoWayViewSubChannels.setLongClickable(true);
        likeChannelAdapter = new HorizontalSubChannelsAdapter(getActivity(), listLikeChannels);
        twoWayViewSubChannels.setAdapter(likeChannelAdapter);
    }

    private void setProfile() {
        // A missing "profile" key yields an empty URI. If loading fails, onLoadingFailed puts the
        // bundled user_profile drawable in place.
        imageLoader.displayImage(preferences.getString("profile", ""), image_profile, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                image_profile.setImageDrawable(getResources().getDrawable(R.drawable.user_profile));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        text_email.setText(preferences.getString("email", ""));
        text_first_last.setText(preferences.getString("name", ""));
    }

    private class getProfileData extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The HTTP call runs on the background thread. Only the finished string comes back to
            // the UI thread through onPostExecute.
            PostData post_send = new PostData(getActivity());

            JSONObject postDataParams = new JSONObject();

            try {
                postDataParams.put("method", "get_user_data");
                postDataParams.put("language", preferences.getString("language", ""));
                postDataParams.put("user_id", preferences.getString("userId", ""));

                // Returns the response body. A JSONException or IOException falls through to
                // return null, and onPostExecute treats that the same as an empty reply.
                return post_send.JSON_POST(new URL("https://api.example/cook/api/main/index"), postDataParams);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressDialog();
            // The dialog is dismissed before this check so it never stays on screen. The check
            // then stops a detached fragment before it touches views or makes toasts.
            if (getActivity() == null) return;

            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Success requires a "result" field equal to "OK", compared ignoring case,
                    // with the lists under "data". Anything else goes to the toast branch.
                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {

                        JSONObject object = jsonObject.getJSONObject("data");

                        // The lists are cleared in place because the adapters hold these same list
                        // objects. Clearing all four first also drops results from any earlier
                        // refresh.
                        listMyPosts.clear();
                        listChannels.clear();
                        listLikeChannels.clear();
                        listJson.clear();

                        // Each post is added to both listMyPosts and listJson at the same index.
                        // For example, 3 entries give both lists a size of 3.
                        for (int i = 0; i < object.getJSONArray("user_posts").length(); i++) {
                            PostDataModel model = new PostDataModel(object.getJSONArray("user_posts").getJSONObject(i));
                            listMyPosts.add(model);

                            listJson.add(object.getJSONArray("user_posts").getJSONObject(i));
                        }
                        // The empty label is hidden first and shown again only when no rows were
                        // added, so it also resets correctly after an earlier empty result.
                        text_no_recipes.setVisibility(View.GONE);
                        if (listMyPosts.size() == 0)
                            text_no_recipes.setVisibility(View.VISIBLE);
                        myPostAdapter.notifyDataSetChanged();

                        for (int i = 0; i < object.getJSONArray("user_channels").length(); i++) {
                            Channel channel = new Channel(object.getJSONArray("user_channels").getJSONObject(i));
                            listChannels.add(channel);
                        }
                        text_no_channels.setVisibility(View.GONE);
                        if (listChannels.size() == 0)
                            text_no_channels.setVisibility(View.VISIBLE);
                        channelAdapter.notifyDataSetChanged();

                        // "subscribed_channels" fills listLikeChannels, which the
                        // twoWayViewSubChannels list displays.
                        for (int i = 0; i < object.getJSONArray("subscribed_channels").length(); i++) {
                            Channel channel = new Channel(object.getJSONArray("subscribed_channels").getJSONObject(i));
                            listLikeChannels.add(channel);
                        }
                        text_no_sub_channels.setVisibility(View.GONE);
                        if (listLikeChannels.size() == 0)
                            text_no_sub_channels.setVisibility(View.VISIBLE);
                        likeChannelAdapter.notifyDataSetChanged();

                    } else {
                        // A server-supplied "message" is preferred. Otherwise a generic failure
                        // toast is shown.
                        if (jsonObject.has("message")) {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The method and the AsyncTask share the name getProfileData. Without a network connection, an
     * error dialog replaces the request, and because onResume has already cleared isRefresh, no
     * retry happens by itself.
     */
    private void getProfileData() {
        if (utilities.isNetworkAvailable(getActivity())) {
            new getProfileData().execute();
        } else {
            utilities.errordlg_network(getActivity());
        }
    }

    private void showProgressDialog() {
        // The guard makes repeated calls a no-op, so overlapping callers never stack dialogs.
        if (dialog.isShowing())
            return;
        dialog.show();
        // The custom layout is set after show(), so it replaces the content the dialog builds when
        // it is first shown.
        dialog.setContentView(R.layout.dialog_loading);
    }

    private void hideProgressDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
