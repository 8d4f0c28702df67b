/*
 * Lets the user edit a list of ingredient strings passed in by the caller, then returns the edited
 * list as the activity result. onCreate takes the list from the launching intent and wires the
 * back and add buttons. setAdapter then binds that same list object to a swipe list, so adding and
 * swipe-deleting change one shared list and only need notifyDataSetChanged. onBackPressed packs
 * the list into the result intent before finishing. While the activity is alive, a receiver
 * guarded by the C2D_MESSAGE permission reacts to notification broadcasts by their type, and
 * onDestroy unregisters it.
 */
package com.dradalio.cookery.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dradalio.cookery.Manifest;
import com.dradalio.cookery.R;
import com.dradalio.cookery.adapter.AddIngredientAdapter;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.utilities;

import java.util.ArrayList;

public class AddIngredientActivity extends AppCompatActivity {

    /**
     * Created with the activity so that the instance registered in onCreate is the one
     * unregistered in onDestroy.
     */
    private BroadcastReceiver broadcast = new Broadcast();

    private RelativeLayout layBack, lay_add;
    private EditText edit_ingredient;
    private SwipeMenuListView listView;
    private AddIngredientAdapter adapter;
    /**
     * The caller's list replaces this initial empty list in onCreate, and the adapter keeps a
     * reference to whichever list it was given, so reassigning this field after setAdapter would
     * leave the screen showing the old list.
     */
    public ArrayList <String> selectedIngredients = new ArrayList <> ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ingredient);
        utilities.activity_array.add(AddIngredientActivity.this);
        // Only broadcasts whose sender holds the C2D_MESSAGE permission are delivered, and the
        // null handler makes onReceive run on the main thread.
        this.registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification), Manifest.permission.C2D_MESSAGE, null);

        //Variables
        selectedIngredients = getIntent().getExtras().getStringArrayList("selectedIngredients");
        // The launching intent must carry a selectedIngredients extra, or the read above fails on
        // null extras.
        layBack = findViewById(R.id.layBack);
        lay_add = findViewById(R.id.lay_add);
        listView = findViewById(R.id.listView);
        edit_ingredient = findViewById(R.id.edit_ingredient);

        //Back Button
        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        lay_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden even when nothing gets added.
                utilities.hideKeyboard(AddIngredientActivity.this, edit_ingredient);
                // Only empty input is rejected: a lone space has length 1 and is added, and
                // duplicates are kept.
                if(edit_ingredient.getText().toString().length() > 0){
                    selectedIngredients.add(edit_ingredient.getText().toString());
                    // The adapter wraps this same list, so a notify is enough to redraw.
                    adapter.notifyDataSetChanged();
                    edit_ingredient.setText("");
                }
            }
        });

        //Adapter
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AddIngredientActivity.this.unregisterReceiver(broadcast);
    }

    @Override
    public void onBackPressed() {
        // Both the on-screen back button and the system back key end here, so the result is always
        // RESULT_OK with the current list.
        Intent intent = new Intent();
        intent.putExtra("selectedIngredients", selectedIngredients);
        setResult(RESULT_OK, intent);
        // setResult has to come before this call, because super finishes the activity.
        super.onBackPressed();
    }

    //Adapter
    private void setAdapter(){
        //List Swipe Menu Creator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Runs for each row's menu; every row gets one Delete item, so the click listener
            // below never needs to check its index.
            @Override
            public void create(SwipeMenu menu) {
                // create "Delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xe1, 0x3a, 0x43)));
                // set item width
                deleteItem.setWidth(200);
                // set item title
                deleteItem.setTitle("Delete");
                // set item title fontsize
                deleteItem.setTitleSize(14);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        //Swipe Menu View
        listView.setMenuCreator(creator);

        //Swipe Direction
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        //Adapter
        adapter = new AddIngredientAdapter(AddIngredientActivity.this, selectedIngredients);
        // The adapter shares selectedIngredients by reference, so the add and delete handlers
        // change what it shows.
        listView.setAdapter(adapter);

        // Swipe Menu Listener
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position is the swiped row, which matches the list index because the adapter
                // shows this list in order.
                selectedIngredients.remove(position);
                adapter.notifyDataSetChanged();
                // Returning false lets the library close the open menu after the row is removed.
                return false;
            }
        });
    }

    //New Notification Data
    class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Assumes the broadcast has extras; a missing type or an unknown type does nothing.
            if(intent.getAction().equals(Constant.BroadCastNotification))
            {
                final String body = intent.getExtras().getString("body");
                final String title = intent.getExtras().getString("title");
                final String type = intent.getExtras().getString("type");

                if(!TextUtils.isEmpty(type)) {
                    if (type.equals("alert_post")) {
                        // For alert_post, the post id is captured now, and the network is only
                        // checked when View is tapped, before opening DetailActivity in
                        // notification mode.
                        final String post_id = intent.getExtras().getString("post_id");
                        new AlertDialog.Builder(context).setMessage(body).setTitle(title).setCancelable(true).setPositiveButton("View", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (utilities.isNetworkAvailable(context)) {
                                    Intent intent_detail = new Intent(AddIngredientActivity.this, DetailActivity.class);
                                    intent_detail.putExtra("type", "notification");
                                    intent_detail.putExtra("post_id", post_id);
                                    startActivity(intent_detail);
                                } else {
                                    utilities.errordlg_network(context);
                                }
                            }
                        }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }else if (type.equals("alert_images")){
                        // For alert_images, no dialog is shown: the image_list string is passed on
                        // unchanged to NotificationImagesActivity along with the title and body.
                        String image_list = intent.getExtras().getString("image_list");
                        Intent intent_images = new Intent(AddIngredientActivity.this, NotificationImagesActivity.class);
                        intent_images.putExtra("image_list", image_list);
                        intent_images.putExtra("body", body);
                        intent_images.putExtra("title", title);
                        startActivity(intent_images);
                    }else if(type.equals("alert_message")){
                        // For alert_message, only an informational dialog is shown, with a single
                        // dismiss button.
                        new AlertDialog.Builder(context).setMessage(body).setTitle(title).setCancelable(true).setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            }
        }
    }
}
