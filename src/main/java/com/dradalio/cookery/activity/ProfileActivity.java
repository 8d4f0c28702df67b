/*
 * Shows a user's profile screen by fetching that user's posts, owned channels and subscribed
 * channels from the server in a background task and filling three horizontal lists in place.
 * onCreate reads the user fields from the launching intent, binds the views and builds the
 * adapters over lists that the task later clears and refills, so the adapters must exist before
 * the first fetch completes. The fetch is gated by the shared Constant.isRefresh flag, which
 * onCreate sets and onResume clears. When the signed-in user views their own profile, extra
 * controls appear, including a logout task that clears stored session flags and finishes every
 * activity tracked in utilities.activity_array. A registered receiver turns notification
 * broadcasts into dialogs or new screens.
 */
package com.dradalio.cookery.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.dradalio.cookery.R;
import com.dradalio.cookery.adapter.HorizontalMyChannelsAdapter;
import com.dradalio.cookery.adapter.HorizontalMyPostsAdapter;
import com.dradalio.cookery.adapter.HorizontalSubChannelsAdapter;
import com.dradalio.cookery.chat.ChatHelper;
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

public class ProfileActivity extends AppCompatActivity {
	/**
	 * Created with the instance so that the registerReceiver call in onCreate and the
	 * unregisterReceiver call in onDestroy act on the same object.
	 */
	private BroadcastReceiver						broadcast			= new Broadcast();

	private RelativeLayout							layBack, lay_add_recipe, lay_create_channel, lay_find_channels, lay_bottom;
	private TwoWayView								twoWayViewMyChannels, twoWayViewSubChannels, twoWayViewMyRecipes;
	private HorizontalMyPostsAdapter				myPostAdapter;
	private HorizontalMyChannelsAdapter				channelAdapter;
	private HorizontalSubChannelsAdapter			likeChannelAdapter;
	private ImageLoader								imageLoader;
	private ScrollView								lay_main;
	private LinearLayout							lay_sub_channels;
	private ProgressDialog							dialog;

	private TextView								text_first_last, text_email, text_logout, text_no_recipes, text_no_channels, text_no_sub_channels,
			text_recipe_counts, text_channel_counts;
	private SelectableRoundedImageView				image_profile;
	/**
	 * listMyPosts and listJson are filled in step, so index i of both comes from the same element
	 * of "user_posts"; both are handed to the posts adapter.
	 */
	private ArrayList<PostDataModel>				listMyPosts			= new ArrayList<PostDataModel>();
	private ArrayList<JSONObject>					listJson			= new ArrayList<JSONObject>();
	/**
	 * These lists are owned here but shared with their adapters, which is why they are cleared and
	 * refilled rather than replaced.
	 */
	private ArrayList<Channel>						listChannels		= new ArrayList<Channel>();
	private ArrayList<Channel>						listLikeChannels	= new ArrayList<Channel>();
	/**
	 * Holds the session keys read here ("isLogin", "userId", "language"); editor is used only by
	 * logout to reset them.
	 */
	private SharedPreferences						preferences;
	private SharedPreferences.Editor				editor;

	/**
	 * Filled from intent extras; user_id is compared with the stored "userId" to decide whether
	 * this is the signed-in user's own profile.
	 */
	private String									user_id, user_name, user_email, user_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// Tracking this screen lets logout finish it together with the other tracked screens;
		// onDestroy removes it again.
		utilities.activity_array.add(ProfileActivity.this);

		registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));
		// Requires the launching intent to carry an extras bundle with these keys, because
		// getExtras() is dereferenced directly.
		user_id = getIntent().getExtras().getString("user_id");
		user_name = getIntent().getExtras().getString("user_name");
		user_email = getIntent().getExtras().getString("user_email");
		user_image = getIntent().getExtras().getString("user_image");

		imageLoader = ImageLoader.getInstance();
		preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		editor = preferences.edit();
		// Not cancelable, so the loading dialog stays up until a task's onPostExecute hides it.
		dialog = new ProgressDialog(ProfileActivity.this, R.style.LoadingDialogTheme);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		lay_main = (ScrollView) findViewById(R.id.lay_main);
		layBack = (RelativeLayout) findViewById(R.id.layBack);
		image_profile = (SelectableRoundedImageView) findViewById(R.id.image_profile);
		text_first_last = (TextView) findViewById(R.id.text_first_last);
		text_email = (TextView) findViewById(R.id.text_email);
		lay_add_recipe = (RelativeLayout) findViewById(R.id.lay_add_recipe);
		lay_create_channel = (RelativeLayout) findViewById(R.id.lay_create_channel);
		lay_find_channels = (RelativeLayout) findViewById(R.id.lay_find_channels);

		twoWayViewSubChannels = (TwoWayView) findViewById(R.id.twoWayViewSubChannels);
		twoWayViewMyChannels = (TwoWayView) findViewById(R.id.twoWayViewMyChannels);
		twoWayViewMyRecipes = (TwoWayView) findViewById(R.id.twoWayViewMyRecipes);

		text_no_recipes = (TextView) findViewById(R.id.text_no_recipes);
		text_no_channels = (TextView) findViewById(R.id.text_no_channels);
		text_no_sub_channels = (TextView) findViewById(R.id.text_no_sub_channels);
		text_recipe_counts = (TextView) findViewById(R.id.text_recipe_counts);
		text_channel_counts = (TextView) findViewById(R.id.text_channel_counts);
		text_logout = (TextView) findViewById(R.id.text_logout);
		lay_bottom = (RelativeLayout) findViewById(R.id.lay_bottom);
		lay_sub_channels = (LinearLayout) findViewById(R.id.lay_sub_channels);

		layBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

		lay_add_recipe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(ProfileActivity.this, PostRecipeActivity.class);
				intent.putExtra("from", "create");
				startActivity(intent);
			}
		});

		lay_create_channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(ProfileActivity.this, CreateChannelActivity.class);
				intent.putExtra("from", "create");
				startActivity(intent);
			}
		});

		lay_find_channels.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(ProfileActivity.this, FindChannelActivity.class);
				startActivity(intent);
			}
		});

		// Setting the flag guarantees that the onResume following onCreate starts one fetch; any
		// later resume fetches again only if the flag has been set true in the meantime.
		Constant.isRefresh = true;
		// Adapters are created before the fetch starts, because onPostExecute calls
		// notifyDataSetChanged on all three.
		setAdapters();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared right after the task is started, so ordinary resumes do not refetch.
		if (Constant.isRefresh) {
			getProfileData();
			Constant.isRefresh = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcast);
		utilities.activity_array.remove(this);
	}

	private void setAdapters() {

		twoWayViewMyRecipes.setHasFixedSize(true);
		twoWayViewMyRecipes.setLongClickable(true);

		// Own-profile test: logged in and the profile id equals the stored "userId"; the result
		// selects the "me" or "other" mode string for the posts adapter.
		if (preferences.getBoolean("isLogin", false) && user_id.equals(preferences.getString("userId", ""))) {
			myPostAdapter = new HorizontalMyPostsAdapter(ProfileActivity.this, listMyPosts, listJson, "me");
		} else {
			myPostAdapter = new HorizontalMyPostsAdapter(ProfileActivity.this, listMyPosts, listJson, "other");
		}
		twoWayViewMyRecipes.setAdapter(myPostAdapter);

		twoWayViewMyChannels.setHasFixedSize(true);
		twoWayViewMyChannels.setLongClickable(true);
		channelAdapter = new HorizontalMyChannelsAdapter(ProfileActivity.this, listChannels);
		twoWayViewMyChannels.setAdapter(channelAdapter);

		twoWayViewSubChannels.setHasFixedSize(true);
		twoWayViewSubChannels.setLongClickable(true);
		likeChannelAdapter = new HorizontalSubChannelsAdapter(ProfileActivity.this, listLikeChannels);
		twoWayViewSubChannels.setAdapter(likeChannelAdapter);
	}

	/**
	 * Runs only after a successful fetch; it re-shows the main view hidden in onPreExecute. The
	 * owner branch shows email, create and add controls, the subscribed section and logout, while
	 * the visitor branch shows counts instead.
	 */
	private void initView() {

		lay_main.setVisibility(View.VISIBLE);
		if (preferences.getBoolean("isLogin", false) && user_id.equals(preferences.getString("userId", ""))) {
			text_email.setVisibility(View.VISIBLE);
			text_email.setText(user_email);

			lay_bottom.setVisibility(View.VISIBLE);
			lay_sub_channels.setVisibility(View.VISIBLE);
			lay_create_channel.setVisibility(View.VISIBLE);
			lay_add_recipe.setVisibility(View.VISIBLE);

			text_logout.setVisibility(View.VISIBLE);
			text_logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (utilities.isNetworkAvailable(ProfileActivity.this)) {
						new logout().execute();
					} else {
						utilities.errordlg_network(ProfileActivity.this);
					}
				}
			});
		} else {
			text_recipe_counts.setVisibility(View.VISIBLE);
			text_channel_counts.setVisibility(View.VISIBLE);

			// Counts are read after the lists were refilled; for example 3 posts and 0 channels
			// give "3 recipes" and "0 channels".
			text_recipe_counts.setText(String.valueOf(listMyPosts.size()) + " recipes");
			text_channel_counts.setText(String.valueOf(listChannels.size()) + " channels");
		}

		// Loads the avatar from user_image and, on failure, shows the bundled user_profile
		// drawable; the other callbacks do nothing.
		imageLoader.displayImage(user_image, image_profile, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				image_profile.setImageDrawable(getResources().getDrawable(R.drawable.user_profile));
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {

			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});

		text_first_last.setText(user_name);
	}

	/**
	 * Checks the network before starting the task; without it an error dialog is shown and the
	 * screen keeps its current content.
	 */
	private void getProfileData() {

		if (utilities.isNetworkAvailable(ProfileActivity.this)) {
			new getProfileData().execute();
		} else {
			utilities.errordlg_network(ProfileActivity.this);
		}
	}

	/**
	 * Posts a JSON request with method "get_user_data", the stored language and the profile's
	 * user_id, and returns the raw response string.
	 */
	private class getProfileData extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			PostData postData = new PostData(ProfileActivity.this);
			JSONObject jSon = new JSONObject();

			try {
				jSon.put("method", "get_user_data");
				jSon.put("language", preferences.getString("language", ""));
				jSon.put("user_id", user_id);

				return postData.JSON_POST(new URL("https://api.example/cook/api/main/index"), jSon);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached on a JSON or I/O error; onPostExecute treats null like an empty reply and
			// shows the generic failure toast.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the content while loading; only initView makes it visible again, so any failed
			// fetch leaves it hidden.
			lay_main.setVisibility(View.GONE);
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			hideProgressDialog();

			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);

					// Success requires a "result" field equal to "OK" ignoring case; anything else
					// goes to the message branch.
					if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {

						// get data
						JSONObject dataObj = jsonObject.getJSONObject("data");
						// All four lists are cleared before refilling, so a repeated fetch
						// replaces the data instead of appending to it.
						listMyPosts.clear();
						listChannels.clear();
						listLikeChannels.clear();
						listJson.clear();

						// The array is looked up again on each pass; if "user_posts",
						// "user_channels" or "subscribed_channels" is absent, getJSONArray throws,
						// the catch below shows the generic toast, and initView is not reached.
						for (int i = 0; i < dataObj.getJSONArray("user_posts").length(); i++) {
							PostDataModel model = new PostDataModel(dataObj.getJSONArray("user_posts").getJSONObject(i));
							listMyPosts.add(model);
							listJson.add(dataObj.getJSONArray("user_posts").getJSONObject(i));
						}

						// The placeholder is reset first and then shown only for an empty list,
						// e.g. zero posts make text_no_recipes visible.
						text_no_recipes.setVisibility(View.GONE);
						if (listMyPosts.size() == 0) {
							text_no_recipes.setVisibility(View.VISIBLE);
						}
						myPostAdapter.notifyDataSetChanged();

						for (int i = 0; i < dataObj.getJSONArray("user_channels").length(); i++) {
							Channel channel = new Channel(dataObj.getJSONArray("user_channels").getJSONObject(i));
							listChannels.add(channel);
						}

						text_no_channels.setVisibility(View.GONE);
						if (listChannels.size() == 0) {
							text_no_channels.setVisibility(View.VISIBLE);
						}
						channelAdapter.notifyDataSetChanged();

						for (int i = 0; i < dataObj.getJSONArray("subscribed_channels").length(); i++) {
							Channel channel = new Channel(dataObj.getJSONArray("subscribed_channels").getJSONObject(i));
							listLikeChannels.add(channel);
						}

						text_no_sub_channels.setVisibility(View.GONE);
						if (listLikeChannels.size() == 0) {
							text_no_sub_channels.setVisibility(View.VISIBLE);
						}
						likeChannelAdapter.notifyDataSetChanged();

						// Called last so the visitor counts reflect the lists just filled.
						initView();
					} else {
						// A server-supplied message is preferred over the generic text.
						if (jsonObject.has("message")) {
							Toast.makeText(ProfileActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ProfileActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProfileActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(ProfileActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Sends the stored "userId" rather than the profile's user_id, together with the device's
	 * ANDROID_ID as "device_key".
	 */
	private class logout extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			PostData postData = new PostData(ProfileActivity.this);
			JSONObject jSon = new JSONObject();

			try {
				jSon.put("method", "logout");
				jSon.put("user_id", preferences.getString("userId", ""));
				jSon.put("device_key", deviceId);
				return postData.JSON_POST(new URL("https://api.example/cook/api/main/index"), jSon);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			hideProgressDialog();

			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);

					if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {

						// logout chat
						ChatHelper.getInstance().logoutFromChatService(new QBEntityCallback<Void>() {
							@Override
							public void onSuccess(Void aVoid, Bundle bundle) {

							}

							@Override
							public void onError(QBResponseException e) {

							}
						});

						// Resets the login and chat flags and ids; commit() writes synchronously
						// before the next screen is started.
						editor.putBoolean("isLogin", false);
						editor.putBoolean("isQBLogin", false);
						editor.putBoolean("isPassQBSignIn", false);
						editor.putString("qbUserId", "");
						editor.putString("qbNickName", "");
						editor.commit();

						// The main category screen is started before the tracked screens are
						// finished.
						Intent intent = new Intent(ProfileActivity.this, MainCategoryActivity.class);
						startActivity(intent);

						// finish() only schedules destruction, so each activity removes itself
						// from the list later in its own onDestroy, not during this loop.
						for (int i = 0; i < utilities.activity_array.size(); i++) {
							utilities.activity_array.get(i).finish();
						}

						finish();
					} else {
						if (jsonObject.has("message")) {
							Toast.makeText(ProfileActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ProfileActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProfileActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(ProfileActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Listens for Constant.BroadCastNotification and dispatches on the "type" extra to one of
	 * three notification forms.
	 */
	class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(Constant.BroadCastNotification)) {
				String body = intent.getExtras().getString("body");
				String title = intent.getExtras().getString("title");
				String type = intent.getExtras().getString("type");

				// A missing or empty type, or one matching none of the three values, is ignored.
				if (!TextUtils.isEmpty(type)) {
					if (type.equals("alert_post")) {
						final String post_id = intent.getExtras().getString("post_id");

						// "View" opens DetailActivity for post_id only when the network is
						// available; otherwise it shows the network error dialog.
						new AlertDialog.Builder(context).setMessage(body).setTitle(title).setCancelable(true)
								.setPositiveButton("View", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										if (utilities.isNetworkAvailable(context)) {
											Intent intent = new Intent(ProfileActivity.this, DetailActivity.class);
											intent.putExtra("type", "notification");
											intent.putExtra("post_id", post_id);
											startActivity(intent);
										} else {
											utilities.errordlg_network(context);
										}

									}
								}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					} else if (type.equals("alert_images")) {
						// The image list string is passed through unparsed to
						// NotificationImagesActivity with the body and title.
						String image_list = intent.getExtras().getString("image_list");

						Intent imagesIntent = new Intent(ProfileActivity.this, NotificationImagesActivity.class);
						imagesIntent.putExtra("image_list", image_list);
						imagesIntent.putExtra("body", body);
						imagesIntent.putExtra("title", title);
						startActivity(imagesIntent);

					} else if (type.equals("alert_message")) {
						new AlertDialog.Builder(context).setMessage(body).setTitle(title).setCancelable(true)
								.setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					}
				}
			}
		}
	}

	/**
	 * The guard prevents a second show when a task starts while the dialog is already up.
	 */
	private void showProgressDialog() {
		if (dialog.isShowing()) {
			return;
		}
		dialog.show();
		// setContentView is applied after show(), replacing the dialog's default progress layout
		// with dialog_loading.
		dialog.setContentView(R.layout.dialog_loading);
	}

	/**
	 * Does nothing when the dialog is not showing, so both tasks can call it unconditionally in
	 * onPostExecute.
	 */
	private void hideProgressDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
