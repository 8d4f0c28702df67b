/*
 * Lets a logged-in user create a channel by picking an image and entering a name and description.
 * The host MainCategoryActivity handles the image pick started by addPhoto("create_channel") and
 * hands the result back through setPhoto. Submitting takes two requests: UploadPhotoTask uploads
 * the file at filePath, and the returned file_name is stored in selectedPhotoName. createChannel
 * then posts the channel with that name and, on success, switches the host to its ProfileFragment.
 * One progress dialog covers both requests: it is shown before the upload and hidden on a failure
 * branch or when createChannel finishes. Login state comes from the "isLogin" preference, and
 * users who are not logged in get the login dialog.
 */
package com.dradalio.cookery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.utils.AnyTaskCallback;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.UploadPhotoTask;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChannelFragment extends Fragment {

	private RelativeLayout lay_create_channel;
	private EditText edit_channel_name;
	private EditText edit_about_channel;
	private SelectableRoundedImageView image_channel;

	private ProgressDialog dialog;
	/**
	 * Local path of the chosen image, set by setPhoto; while it is empty, submission stops at the
	 * first check.
	 */
	private String filePath;
	/**
	 * Server-side file name from the upload response, sent as "channel_img".
	 */
	private String selectedPhotoName;

	private SharedPreferences preferences;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences file named after app_name; holds "isLogin", "userId" and "language".
		preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		// Cannot be cancelled, so the user cannot dismiss it while the upload and create requests
		// run.
		dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_create_channel, container, false);

		lay_create_channel = (RelativeLayout) rootView.findViewById(R.id.lay_create_channel);
		edit_channel_name = (EditText) rootView.findViewById(R.id.edit_channel_name);
		edit_about_channel = (EditText) rootView.findViewById(R.id.edit_about_channel);
		image_channel = (SelectableRoundedImageView) rootView.findViewById(R.id.image_channel);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without this flag the click listeners are never set, so the image and the create button
		// do nothing.
		if (Constant.isGoFragFeatures) {
			// Records 10 as the current screen in the shared Constant.fragmentNumber.
			Constant.fragmentNumber = 10;
			((MainCategoryActivity) getActivity()).text_top_bar.setText("Create Channel");
			goToMain();

			// Prompts for login as soon as the screen opens; "createChannel" is passed to the
			// login dialog.
			if (!preferences.getBoolean("isLogin", false)) {
				utilities.errordlg_login(getActivity(), "createChannel");
			}
		}
	}

	/**
	 * Clears any earlier selection, so a stale path cannot pass the image check.
	 */
	private void initValue() {
		filePath = "";
		selectedPhotoName = "";
	}

	/**
	 * Called by the host after the user picks an image; the path is what the submit check and the
	 * upload read.
	 */
	public void setPhoto(Bitmap bp, String filePath) {
		image_channel.setImageBitmap(bp);
		this.filePath = filePath;
	}

	/**
	 * The interstitial ad is shown only when the user is logged in.
	 */
	public void afterLogin() {
		if (preferences.getBoolean("isLogin", false)) {
			((App) getActivity().getApplication()).showAd(getActivity(), "interstitial", null, null);
		}
	}

	/***
	 * go to Main view
	 ***/
	public void goToMain() {
		((MainCategoryActivity) getActivity()).initTopRight();

		//Init value information in this view
		initValue();

		//showInterstitial in after login
		afterLogin();

		//Add Photo
		image_channel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainCategoryActivity) getActivity()).addPhoto("create_channel");
			}
		});

		//Save Channel Information
		lay_create_channel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard for both fields before validating.
				utilities.hideKeyboard(getActivity(), edit_channel_name);
				utilities.hideKeyboard(getActivity(), edit_about_channel);

				//1:Logined
				//2:Go to Login View
				if (preferences.getBoolean("isLogin", false)) {
					// Checks run in order (image, name, description); the first one that fails
					// shows its toast and stops, and only a complete form reaches uploadPhoto.
					if (TextUtils.isEmpty(filePath)) {
						Toast.makeText(getActivity(), "Please Add Channel Image", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(edit_channel_name.getText().toString())) {
						Toast.makeText(getActivity(), "Please Enter Recipe Name", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(edit_about_channel.getText().toString())) {
						Toast.makeText(getActivity(), "Please Enter About Channel", Toast.LENGTH_SHORT).show();
					} else {
						uploadPhoto();
					}
				} else {
					utilities.errordlg_login(getActivity(), "createChannel");
				}
			}
		});
	}

	private void showProgressDialog() {
		if (dialog.isShowing()) return;
		dialog.show();
		dialog.setContentView(R.layout.dialog_loading);
	}

	private void hideProgressDialog() {
		if (dialog.isShowing()) dialog.dismiss();
	}

	private void uploadPhoto() {
		// Posts the work to the UI thread, where the dialog is shown and the task is started.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (utilities.isNetworkAvailable(getActivity())) {
					showProgressDialog();

					// The callback gets success with the server's JSON string, or failure with an
					// error string.
					UploadPhotoTask uploadPhotoTask = new UploadPhotoTask(getActivity(), new AnyTaskCallback() {
						@Override
						public void onResult(boolean success, Object result) {
							// Drops the result if the fragment is no longer attached.
							if (getActivity() == null) return;
							if (success) {
								try {
									JSONObject js = new JSONObject((String) result);

									String result_value = js.getString("result");

									// On "OK" the dialog stays up: createChannel's
									// showProgressDialog returns early because it is already
									// showing, so one dialog covers both requests.
									if (result_value.equalsIgnoreCase("OK")) {
										selectedPhotoName = js.getString("file_name");

										if (utilities.isNetworkAvailable(getActivity())) {
											new createChannel().execute();
										} else {
											// Each failure branch hides the dialog itself, because
											// it was opened before the upload.
											hideProgressDialog();
											utilities.errordlg_network(getActivity());
										}
									} else {
										hideProgressDialog();
										if (js.has("message")) {
											Toast.makeText(getActivity(), js.getString("message"), Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getActivity(), getResources().getString(R.string.error_file_upload), Toast.LENGTH_SHORT).show();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									hideProgressDialog();
									Toast.makeText(getActivity(), getResources().getString(R.string.error_file_upload), Toast.LENGTH_SHORT).show();
								}

							} else {
								hideProgressDialog();
								// A null or empty error falls back to the error_file_upload
								// string.
								String error = (String) result;
								if (TextUtils.isEmpty(error)) {
									Toast.makeText(getActivity(), getResources().getString(R.string.error_file_upload), Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
								}
							}
						}
					}, filePath);
					// The file path goes through the constructor; the "" argument only starts the
					// task.
					uploadPhotoTask.execute("");
				} else {
					utilities.errordlg_network(getActivity());
				}
			}
		});
	}

	//This is Async Task for create Channel
	private class createChannel extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			PostData postData = new PostData(getActivity());
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("method", "create_channel");
				// Sends an empty user id when none is stored.
				jsonObject.put("user_id", preferences.getString("userId", ""));
				// The name and description are read from the fields when the request runs.
				jsonObject.put("channel_title", edit_channel_name.getText().toString());
				jsonObject.put("channel_desc", edit_about_channel.getText().toString());
				jsonObject.put("channel_img", selectedPhotoName);
				jsonObject.put("language", preferences.getString("language", ""));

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
			// Closes the dialog that was opened before the upload.
			hideProgressDialog();
			if (getActivity() == null) return;

			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject js = new JSONObject(result);

					if (js.has("result") && js.getString("result").equalsIgnoreCase("OK")) {
						Toast.makeText(getActivity(), "Successfully Created A Channel", Toast.LENGTH_SHORT).show();

						// Creates the host's ProfileFragment the first time it is needed and
						// reuses it after that.
						if (((MainCategoryActivity) getActivity()).profileFragment == null) {
							((MainCategoryActivity) getActivity()).profileFragment = new ProfileFragment();
						}

						((MainCategoryActivity) getActivity()).switchContent(((MainCategoryActivity) getActivity()).profileFragment);
					} else {
						if (js.has("message")) {
							Toast.makeText(getActivity(), js.getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON from the create call gets the same generic toast as an empty
					// response.
					Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
