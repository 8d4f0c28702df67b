/*
 * Plays one YouTube video, named by the "videoId" extra, in a full-screen layout. onCreate starts
 * the player's asynchronous setup with the key from Constant, and the result comes back through
 * the OnInitializedListener callbacks this activity implements, where the video is loaded and
 * played. Like the other screens, it keeps a receiver registered from onCreate to onDestroy that
 * turns notification broadcasts into dialogs or new activities.
 */
package com.dradalio.cookery.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.dradalio.cookery.R;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.utilities;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
	String videoId;
	BroadcastReceiver broadcast = new Broadcast();

	private YouTubePlayerView youTubeView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube);
		// Adds this activity to the shared list held by utilities.
		utilities.activity_array.add(this);
		// These flags let the layout extend behind the system bars while keeping its size stable
		// when the bars change.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// The launching intent must carry extras with a "videoId" string; it is read before setup,
		// because the success callback uses it.
		videoId = this.getIntent().getExtras().getString("videoId");

		// Active from here until onDestroy, so notifications are handled even while the video
		// plays.
		registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));

		youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		// Setup is asynchronous; this activity receives the success or failure callback
		// afterwards.
		youTubeView.initialize(Constant.youtube_apk_key, this);
	}
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {


		// Minimal style reduces the player controls to a small set.
		player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
		
		
		// Loading uses the id stored in onCreate, so a null id reaches the player as it is.
		player.loadVideo(videoId);
		
		player.play();
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult error) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(broadcast);
	}

	class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			if( intent.getAction().equals( Constant.BroadCastNotification ) ) {
				String body = intent.getExtras().getString("body");
				String title = intent.getExtras().getString("title");
				String notification_type = intent.getExtras().getString("type");
				// An empty or unknown "type" does nothing; "alert_post" asks before opening the
				// post, "alert_images" opens the image screen at once, and "alert_message" only
				// shows text.
				if(!TextUtils.isEmpty(notification_type)) {
					if (notification_type.equals("alert_post")) {
						final String post_id = intent.getExtras().getString("post_id");
						new AlertDialog.Builder(context)
								.setMessage(body)
								.setTitle(title)
								.setCancelable(true)
								.setPositiveButton("View", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if (utilities.isNetworkAvailable(context)) {
											Intent intent = new Intent(YoutubePlayerActivity.this, DetailActivity.class);
											intent.putExtra("type", "notification");
											intent.putExtra("post_id", post_id);
											startActivity(intent);
										} else {
											utilities.errordlg_network(context);
										}
									}
								})
								.setNegativeButton("Close", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.show();

					} else if (notification_type.equals("alert_images")) {
						String image_list = intent.getExtras().getString("image_list");
						Intent intentNoti = new Intent(YoutubePlayerActivity.this, NotificationImagesActivity.class);
						intentNoti.putExtra("image_list", image_list);
						intentNoti.putExtra("body", body);
						intentNoti.putExtra("title", title);
						startActivity(intentNoti);
					} else if (notification_type.equals("alert_message")) {
						new AlertDialog.Builder(context)
								.setMessage(body)
								.setTitle(title)
								.setCancelable(true)
								.setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.show();
					}
				}
			}
		}
	}
}
