/*
 * Fetches the cooking-video categories from the server in the background and shows each one as a
 * tappable image card in a vertical list. onCreate prepares the inflater, image loader,
 * preferences and loading dialog, and onCreateView finds the list container. Loading starts in
 * onActivityCreated, and only when Constant.isGoFragFeatures is set. goToMain updates the host
 * MainCategoryActivity's top bar, shows a banner ad, then runs getCookingVideo if the network is
 * up. That task shows the dialog, posts the request and rebuilds layMainLay through InitItemView;
 * tapping a card opens CookingListActivity with that category and its index.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fmsirvent.ParallaxEverywhere.PEWImageView;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.CookingListActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.model.CookVideoCategory;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookingVideoFragment extends Fragment {

	private ImageLoader imageLoader;
	/**
	 * Taken from the activity in onCreate and used by InitItemView to inflate every card.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Preferences file named after the app_name string; supplies the "language" value sent with
	 * the request.
	 */
	private SharedPreferences preferences;

	/**
	 * One dialog is reused for every load, and it cannot be cancelled by the back key or an
	 * outside touch, so it stays up until the task hides it.
	 */
	private ProgressDialog dialog;

	/**
	 * Receives one card per category and is cleared before a response is rendered, so reloading
	 * replaces the cards instead of adding more.
	 */
	private LinearLayout layMainLay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layoutInflater = getActivity().getLayoutInflater();
		imageLoader = ImageLoader.getInstance();

		preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cooking_video, container, false);

		layMainLay = (LinearLayout) rootView.findViewById(R.id.layMainLay);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without this flag nothing is fetched and the list stays empty.
		if (Constant.isGoFragFeatures) {
			goToMain();
		}
	}

	private void goToMain() {
		// Records 2 as the current screen in the shared Constant.fragmentNumber.
		Constant.fragmentNumber = 2;
		((MainCategoryActivity) getActivity()).text_top_bar.setText("Cooking Videos");
		((MainCategoryActivity) getActivity()).initTopRight();

		((App) getActivity().getApplication()).showAd(getActivity(), "adMobBanner", (AdView) getView().findViewById(R.id.adView), null);

		// Without a network connection the task never starts; an error dialog is shown and the
		// list keeps whatever it held.
		if (utilities.isNetworkAvailable(getActivity())) {
			new getCookingVideo().execute();
		} else {
			utilities.errordlg_network(getActivity());
		}
	}

	/**
	 * position is the category's index in the response's "data" array and is passed on to
	 * CookingListActivity.
	 */
	private void InitItemView(final CookVideoCategory cookVideoCategory, int position) {

		// Inflated without a parent; the card is attached at the end by addView.
		View mView = layoutInflater.inflate(R.layout.item_main_category, null);

		final PEWImageView imageMainCategoryPEWImageView = (PEWImageView) mView.findViewById(R.id.imageMainCategoryPEWImageView);
		TextView textView = (TextView) mView.findViewById(R.id.textMainCategoryText);
		RelativeLayout itemLay = (RelativeLayout) mView.findViewById(R.id.itemLay);

		imageMainCategoryPEWImageView.setVisibility(View.VISIBLE);
		textView.setText(cookVideoCategory.getCat_name());
		// The image loads asynchronously, so the scale type can only be chosen once the bitmap
		// arrives; on failure or cancellation the view keeps its default scale type.
		imageLoader.displayImage(cookVideoCategory.getCat_img(), imageMainCategoryPEWImageView, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Stretch images that are flatter than the view (FIT_XY), crop the others (CENTER_CROP)
				float width = loadedImage.getWidth();
				float height = loadedImage.getHeight();

				float viewWidth = imageMainCategoryPEWImageView.getWidth();
				float viewHeight = imageMainCategoryPEWImageView.getHeight();

				// Compares height-to-width ratios: a 400x200 bitmap (0.5) in a 300x300 view (1.0)
				// gives 0.5 < 1.0, so FIT_XY; a 200x400 bitmap (2.0) fails the test and gets
				// CENTER_CROP.
				if ((height / width) < (viewHeight / viewWidth)) {
					imageMainCategoryPEWImageView.setScaleType(ImageView.ScaleType.FIT_XY);

				} else {
					imageMainCategoryPEWImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
			}
		});

		itemLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CookingListActivity.class);
				intent.putExtra("cookVideoCategory", cookVideoCategory);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});

		layMainLay.addView(mView);
	}

	/**
	 * The guard stops a second show; the custom layout is set after show() so it replaces the
	 * dialog's default content.
	 */
	public void showProgressDialog() {
		if (dialog.isShowing()) return;
		dialog.show();
		dialog.setContentView(R.layout.dialog_loading);
	}

	public void hideProgressDialog() {
		if (dialog.isShowing()) dialog.dismiss();
	}

	//This is Async Task for get Cookering Videos
	private class getCookingVideo extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Returns the response body, or null when building the JSON or the network call
			// throws.
			PostData postData = new PostData(getActivity());
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("method", "get_cooking_video_categories");
				// Sends an empty language when none has been saved.
				jsonObject.put("language", preferences.getString("language", ""));
				jsonObject.put("is_video", "1");
				jsonObject.put("api_version", "3");

				return postData.JSON_POST(new URL("https://recipes-api.example/cook/api/main/index"), jsonObject);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideProgressDialog();
			// Stops if the fragment is no longer attached, since views and toasts need the
			// activity.
			if (getActivity() == null) return;

			if (!TextUtils.isEmpty(result)) {
				// Cleared only when a response arrived, so a failed request leaves the earlier
				// cards in place.
				layMainLay.removeAllViews();

				try {
					JSONObject js = new JSONObject(result);

					// A missing "result" or any value other than "OK", compared
					// case-insensitively, counts as failure.
					if (js.has("result") && js.getString("result").equalsIgnoreCase("OK")) {
						JSONArray jsonArray = js.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							CookVideoCategory cookVideoCategory = new CookVideoCategory(jsonArray.getJSONObject(i));
							InitItemView(cookVideoCategory, i);
						}
					} else {
						if (js.has("message")) {
							Toast.makeText(getActivity(), js.getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					// Malformed JSON or a missing "data" array lands here; cards added before the
					// exception stay in the list.
					e.printStackTrace();
					Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
