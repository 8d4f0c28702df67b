/*
 * Lists a post's comments and lets a logged-in user add a text comment. The post id and the
 * existing comments, as a JSON array string, arrive in the intent extras; each entry becomes a
 * CommentModel shown through CommentAdapter. Sending needs a login. Without one, a login prompt is
 * started with the tag "comment", and onActivityResult retries addComment when the login returns
 * with that tag. A posted comment is inserted locally at the top rather than reloaded. While the
 * screen is open, a broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * turns app notifications into dialogs or new screens.
 */
package com.dradalio.cookery.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.adapter.CommentAdapter;
import com.dradalio.cookery.model.CommentModel;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity {
    RelativeLayout layBack;
    ImageView image_send;
    EditText edit_comment;
    SharedPreferences preferences;
    String post_id;
    ProgressDialog dialog;
    ListView listView;
    CommentAdapter adapter;

    /**
     * Tag passed to the login prompt and compared in onActivityResult, so only a login started
     * from this screen resends the comment.
     */
    private final String from = "comment";
    ArrayList<CommentModel> listComment = new ArrayList<>();
    JSONArray jsonArray_text_comments;
    /**
     * Created once as a field so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    BroadcastReceiver broadcast = new Broadcast();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        utilities.activity_array.add(this);
        IntentFilter filter = new IntentFilter(Constant.BroadCastNotification);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcast, filter);
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        dialog = new ProgressDialog(CommentActivity.this, R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        listView = (ListView)  findViewById(R.id.listView);
        layBack = (RelativeLayout)findViewById(R.id.layBack);
        image_send = (ImageView)findViewById(R.id.image_send);
        edit_comment = (EditText)findViewById(R.id.edit_comment);

        try {
            // Reads the "jsonArray_text_comments" string extra and the "post_id" extra. post_id is
            // the id every new comment is sent for.
            jsonArray_text_comments = new JSONArray(getIntent().getExtras().getString("jsonArray_text_comments"));
            post_id = getIntent().getExtras().getString("post_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each entry is parsed on its own, so a malformed comment is skipped without dropping the
        // rest.
        for (int i = 0; i < jsonArray_text_comments.length(); i++) {
            try {
                listComment.add(new CommentModel(jsonArray_text_comments.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter shares listComment, so adding to that list and calling notifyDataSetChanged
        // is enough to update the view.
        adapter = new CommentAdapter(CommentActivity.this, listComment);
        listView.setAdapter(adapter);

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns RESULT_OK with an empty Intent to the caller.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        image_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utilities.hideKeyboard(CommentActivity.this,edit_comment);
                // Without a login, the prompt carries the "comment" tag so the comment can be sent
                // after the user logs in.
                if (preferences.getBoolean("isLogin", false))
                    addComment();
                else
                    utilities.errordlg_login(CommentActivity.this, from);
            }
        });

    }

    /**
     * The network is checked first. An empty comment is then ignored without a message.
     */
    private void addComment() {
        if (utilities.isNetworkAvailable(CommentActivity.this)) {
            if (!TextUtils.isEmpty(edit_comment.getText().toString()))
                new AddComment().execute();
        } else {
            utilities.errordlg_network(CommentActivity.this);
        }
    }
    /**
     * Posts the text in the edit field as a comment on post_id for the stored "userId".
     */
    private class AddComment extends AsyncTask<Void,Void,String> {

        @Override
        protected String doInBackground(Void... voids) {
            PostData post = new PostData(getApplicationContext());
            JSONObject send_obj = new JSONObject();
            try {
                send_obj.put("method", "comment_post");
                send_obj.put("user_id", preferences.getString("userId", ""));
                send_obj.put("post_id", post_id);
                // The comment type, approval flag and API version are sent as fixed values:
                // "text", "1" and "3".
                send_obj.put("comment_type", "text");
                send_obj.put("comment_content", edit_comment.getText().toString());
                send_obj.put("comment_is_approved", "1");
                send_obj.put("api_version", "3");
                URL url = new URL("https://api.example/cook/api/main/index");
                return post.JSON_POST(url, send_obj);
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
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject js = new JSONObject(response);
                    // The new comment is not fetched back. A model is built from the still-filled
                    // edit field and the stored name and profile image, then put at index 0 so it
                    // shows first. The field is cleared only after its text has been read, for
                    // example "Nice!" becomes the new top row before the box empties.
                    if (js.has("result") && js.getString("result").equalsIgnoreCase("OK")) {
                        CommentModel model = new CommentModel();
                        model.setComment_content(edit_comment.getText().toString());
                        model.setUser_name(preferences.getString("name",""));
                        model.setUser_image(preferences.getString("profile",""));
                        listComment.add(0, model);
                        adapter.notifyDataSetChanged();
                        edit_comment.setText("");
                    } else if (js.has("message")){
                        Toast.makeText(CommentActivity.this,js.getString("message"), Toast.LENGTH_SHORT).show();
                    } else  {
                        Toast.makeText(CommentActivity.this,"Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CommentActivity.this,"Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(CommentActivity.this,"Failed your request! Please try again.", Toast.LENGTH_SHORT).show();

            }
        }
    }
    /**
     * Same guarded dialog handling as the other activities: no double show, and hide works whether
     * or not the dialog is showing.
     */
    public void showProgressDialog() {
        if (dialog.isShowing())
            return;
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    public void hideProgressDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the receiver only acts while this activity exists.
        unregisterReceiver(broadcast);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries only for RESULT_OK from the utilities.toLogin request whose "from" extra equals
        // this screen's tag; other results are ignored.
        if (resultCode == RESULT_OK ) {
            if (requestCode == utilities.toLogin) {
                String from = data.getExtras().getString("from");
                if (!TextUtils.isEmpty(from) && from.equals(CommentActivity.this.from)) {
                    addComment();
                }
            }
        }
    }

    /**
     * Sorts the app notification broadcast by its "type" extra: "alert_post" offers to open the
     * post, "alert_images" opens the image screen, "alert_message" shows a plain dialog. An empty
     * or unknown type does nothing.
     */
    class Broadcast extends BroadcastReceiver{

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(Constant.BroadCastNotification)) {
                String body = intent.getExtras().getString("body");
                String title = intent.getExtras().getString("title");
                String type = intent.getExtras().getString("type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("alert_post")) {
                        // This local post_id is the notified post, which can differ from the field
                        // holding the post shown here.
                        final String post_id = intent.getExtras().getString("post_id");
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("View",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                // The network is checked when "View" is tapped, not
                                                // when the notification arrives.
                                                if (utilities.isNetworkAvailable(context)) {
                                                    Intent intent = new Intent(CommentActivity.this,DetailActivity.class);
                                                    intent.putExtra("type", "notification");
                                                    intent.putExtra("post_id", post_id);
                                                    startActivity(intent);
                                                } else {
                                                    utilities.errordlg_network(context);
                                                }
                                            }
                                        })
                                .setNegativeButton("Close",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    } else if (type.equals("alert_images")){
                        // The image list is passed on as the raw string, together with the body
                        // and title.
                        String image_list = intent.getExtras().getString("image_list");
                        Intent intent1 = new Intent(CommentActivity.this,NotificationImagesActivity.class);
                        intent1.putExtra("image_list",image_list);
                        intent1.putExtra("body",body);
                        intent1.putExtra("title",title);
                        startActivity(intent1);
                    } else if (type.equals("alert_message")) {
                        // A message-only alert with a single button that just dismisses it.
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("Ok, Thanks",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                }
            }
        }
    }
}
