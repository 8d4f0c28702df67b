/*
 * Binds the saved shopping lists for the current language to list rows, one row per list. Each row
 * shows a title and one child view per ingredient, and every toggle or delete is written straight
 * to the database, followed by notifyDataSetChanged so rows rebuild from the new data. A list is
 * stored in one of two forms, chosen by post_id: a "-1" list carries its ingredients as one-key
 * JSON objects inside its own JSON, while any other post_id keeps its ingredients in separate rows
 * keyed by that id. The adapter caches nothing; getCount and getView both re-read the store on
 * each call, using the language value from shared preferences.
 */
package com.dradalio.cookery.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.DetailActivity;
import com.dradalio.cookery.db.MySQLiteHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are positions into the list that getShopData returns for the saved language; getCount and
 * getView read it with the same language key, so counts and rows agree while that preference is
 * unchanged.
 */
public class ShoppingListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The single helper used for every read and write in this adapter, created from the given
     * context.
     */
    private MySQLiteHelper mySQLiteHelper;
    /**
     * A preferences file named by the app_name string resource; only its "language" entry is read
     * here.
     */
    private SharedPreferences preferences;

    public ShoppingListAdapter(Context context) {
        this.context = context;
        mySQLiteHelper = new MySQLiteHelper(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // Queried fresh on each call, so the count reflects rows the handlers added or removed
        // once notifyDataSetChanged triggers a relayout.
        ArrayList<String> arrayList = mySQLiteHelper.getShopData(preferences.getString("language", ""));
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's data; code that wants the JSON has to
        // read getShopData again.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh view inflates the row layout and keeps its three children in a ViewHolder stored
        // as the tag; recycled views reuse that holder instead of looking the children up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_integredients_list, null);
            holder = new ViewHolder();
            holder.lay_add_ingredients = (LinearLayout) convertView.findViewById(R.id.lay_add_ingredients);
            holder.image_more = (ImageView) convertView.findViewById(R.id.image_more);
            holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        try {
            // Reads the whole list again and takes the element at position; a JSON failure here or
            // further down goes to the final catch, and the row is returned as bound up to that
            // point.
            final JSONObject jsonObject = new JSONObject(mySQLiteHelper.getShopData(preferences.getString("language", "")).get(position));
            holder.text_title.setText(jsonObject.getString("post_title"));
            final String post_id = jsonObject.getString("post_id");
            // Recycled rows still hold the previous list's ingredient views, so clearing first
            // keeps ingredients from piling up across binds.
            holder.lay_add_ingredients.removeAllViews();

            // Entries with post_id "-1" keep their ingredients inline in the "data" array
            if (post_id.equals("-1")) {
                // A recycled row may still hold a post-backed row's click handler.
                convertView.setOnClickListener(null);
                // Each element is read as a one-key object mapping an ingredient name to its state
                // string, for example {"Salt":"0"}.
                final JSONArray array = jsonObject.getJSONArray("data");
                for (int j = 0; j < array.length(); j++) {
                    View view = inflater.inflate(R.layout.item_integredients_list_item, null);
                    final TextView text_ingredient_name = (TextView) view.findViewById(R.id.text_ingredient_name);
                    final TextView text_fake_ingredient_name = (TextView) view.findViewById(R.id.text_fake_ingredient_name);
                    final RelativeLayout lay_red_line = (RelativeLayout) view.findViewById(R.id.lay_red_line);
                    RelativeLayout lay_ingredients = (RelativeLayout) view.findViewById(R.id.lay_ingredients);
                    final JSONObject object = array.getJSONObject(j);
                    // Walks every key and keeps the last one seen; for a one-key object that is
                    // its only name and value.
                    Iterator k = object.keys();
                    String Key = "";
                    String Value = "";
                    while (k.hasNext()) {
                        Key = (String) k.next();
                        Value = object.getString(Key);
                    }
                    text_ingredient_name.setText(Key);
                    text_fake_ingredient_name.setText(Key);

                    // Copied into finals so the click handler works with the state as it was when
                    // the row was bound, not with a fresh read from the store.
                    final String finalValue = Value;
                    final String finalName = Key;
                    lay_ingredients.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // State "0" means not yet purchased, and a tap marks it "1" with no
                            // dialog; any other state opens the Delete, Unpurchase and Cancel
                            // dialog.
                            if (finalValue.equals("0")) {
                                try {
                                    // Rebuilds the array with each element whose key matches the
                                    // tapped name replaced by a new {name:"1"} object, copying the
                                    // others in order. Example: tapping B in [{A:"0"},{B:"0"}]
                                    // gives [{A:"0"},{B:"1"}].
                                    JSONObject object1 = new JSONObject();
                                    object1.put(finalName, "1");
                                    JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < array.length(); i++) {
                                        String key = "";
                                        Iterator k = array.getJSONObject(i).keys();
                                        while (k.hasNext())
                                            key = (String) k.next();
                                        if (key.equals(finalName))
                                            jsonArray.put(object1);
                                        else
                                            jsonArray.put(array.getJSONObject(i));
                                    }
                                    // The entry is rewritten with only language, post_title,
                                    // post_id and data, so any other field in the stored JSON is
                                    // not carried over.
                                    JSONObject object2 = new JSONObject();
                                    object2.put("language", jsonObject.getString("language"));
                                    object2.put("post_title", jsonObject.getString("post_title"));
                                    object2.put("post_id", jsonObject.getString("post_id"));
                                    object2.put("data", jsonArray);
                                    // The row is looked up from the array as read at bind time,
                                    // not from the rebuilt one; a result of -1 skips both the
                                    // write and the refresh.
                                    int rowId = mySQLiteHelper.getShopDataRowId(array);
                                    if (rowId != -1) {
                                        mySQLiteHelper.updateShopData(rowId, object2.toString());
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                final CharSequence[] items = {"Delete", "Unpurchase", "Cancel"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Do you want to delete the ingredient?");
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @SuppressWarnings("ConstantConditions")
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        // Dialog choices are matched by their label text, so
                                        // renaming an entry in items means changing the matching
                                        // string here as well.
                                        if (items[item].equals("Delete")) {
                                            try {
                                                // Keeps every element whose key differs from the
                                                // tapped name, so all entries with that name are
                                                // removed together.
                                                JSONArray jsonArray = new JSONArray();
                                                for (int i = 0; i < array.length(); i++) {
                                                    Iterator k = array.getJSONObject(i).keys();
                                                    String key = "";
                                                    while (k.hasNext())
                                                        key = (String) k.next();
                                                    if (!key.equals(finalName))
                                                        jsonArray.put(array.getJSONObject(i));
                                                }
                                                // Removing the last ingredient deletes the whole
                                                // shop row instead of storing an empty data array.
                                                if (jsonArray.length() == 0) {
                                                    int rowId = mySQLiteHelper.getShopDataRowId(array);
                                                    if (rowId != -1) {
                                                        mySQLiteHelper.removeShopData(rowId);
                                                        notifyDataSetChanged();
                                                    }
                                                } else {
                                                    JSONObject object2 = new JSONObject();
                                                    object2.put("language", jsonObject.getString("language"));
                                                    object2.put("post_title", jsonObject.getString("post_title"));
                                                    object2.put("post_id", jsonObject.getString("post_id"));
                                                    object2.put("data", jsonArray);
                                                    int rowId = mySQLiteHelper.getShopDataRowId(array);
                                                    if (rowId != -1) {
                                                        mySQLiteHelper.updateShopData(rowId, object2.toString());
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (items[item].equals("Unpurchase")) {
                                            try {
                                                // The same rebuild as the tap path, but writing "0",
                                                // which puts the ingredient back to unpurchased.
                                                JSONObject object1 = new JSONObject();
                                                object1.put(finalName, "0");
                                                JSONArray jsonArray = new JSONArray();
                                                for (int i = 0; i < array.length(); i++) {
                                                    Iterator k = array.getJSONObject(i).keys();
                                                    String key = "";
                                                    while (k.hasNext())
                                                        key = (String) k.next();
                                                    if (key.equals(finalName))
                                                        jsonArray.put(object1);
                                                    else
                                                        jsonArray.put(array.getJSONObject(i));
                                                }
                                                JSONObject object2 = new JSONObject();
                                                object2.put("language", jsonObject.getString("language"));
                                                object2.put("post_title", jsonObject.getString("post_title"));
                                                object2.put("post_id", jsonObject.getString("post_id"));
                                                object2.put("data", jsonArray);
                                                int rowId = mySQLiteHelper.getShopDataRowId(array);
                                                if (rowId != -1) {
                                                    mySQLiteHelper.updateShopData(rowId, object2.toString());
                                                    notifyDataSetChanged();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (items[item].equals("Cancel")) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                builder.show();
                            }
                        }
                    });

                    // Unpurchased ingredients get the first text color with lay_red_line hidden;
                    // any other state value gets the second color with lay_red_line shown.
                    if (Value.equals("0")) {
                        text_ingredient_name.setTextColor(0xFF017A1D);
                        lay_red_line.setVisibility(View.GONE);
                    } else {
                        text_ingredient_name.setTextColor(0xFFFF1E04);
                        lay_red_line.setVisibility(View.VISIBLE);
                    }
                    holder.lay_add_ingredients.addView(view);
                }
                // Row menu for an inline list: Delete removes the whole entry, and Share sends the
                // ingredient names as plain text.
                holder.image_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CharSequence[] items = {"Delete", "Share", "Cancel"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                if (items[item].equals("Delete")) {
                                    int rowId = mySQLiteHelper.getShopDataRowId(array);
                                    if (rowId != -1) {
                                        mySQLiteHelper.removeShopData(rowId);
                                        notifyDataSetChanged();
                                    }
                                } else if (items[item].equals("Share")) {
                                    Intent myIntent = new Intent();
                                    myIntent.setAction(Intent.ACTION_SEND);
                                    String string = "";
                                    // Joins each element's key, one per line; an element that
                                    // fails to parse is logged and skipped, and the rest are still
                                    // listed. Example: [{Salt:"0"},{Oil:"1"}] gives "Salt\nOil\n".
                                    for (int i = 0; i < array.length(); i++) {
                                        try {
                                            String key = "";
                                            JSONObject object = array.getJSONObject(i);
                                            Iterator k = object.keys();
                                            while (k.hasNext())
                                                key = (String) k.next();
                                            string = string.concat(key + "\n");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    myIntent.putExtra(Intent.EXTRA_TEXT, string);
                                    myIntent.setType("text/plain");
                                    context.startActivity(Intent.createChooser(myIntent, "Share via..."));
                                } else if (items[item].equals("Cancel"))
                                    dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });
            } else {
                // For a post-backed list, getIngData(post_id) is called again for the loop bound
                // and for each name, so each pass reads the store several times.
                for (int j = 0; j < mySQLiteHelper.getIngData(post_id).size(); j++) {
                    View view = inflater.inflate(R.layout.item_integredients_list_item, null);
                    final TextView text_ingredient_name = (TextView) view.findViewById(R.id.text_ingredient_name);
                    final TextView text_fake_ingredient_name = (TextView) view.findViewById(R.id.text_fake_ingredient_name);
                    final RelativeLayout lay_red_line = (RelativeLayout) view.findViewById(R.id.lay_red_line);
                    RelativeLayout lay_ingredients = (RelativeLayout) view.findViewById(R.id.lay_ingredients);
                    text_ingredient_name.setText(mySQLiteHelper.getIngData(post_id).get(j));
                    text_fake_ingredient_name.setText(mySQLiteHelper.getIngData(post_id).get(j));
                    // Captures the index, not the name; the click handler looks that index up in
                    // getIngData as it stands at click time.
                    final int finalJ = j;
                    lay_ingredients.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the current stored state instead of a bind-time snapshot; "0"
                            // flips to "1" at once, otherwise the dialog opens.
                            if (mySQLiteHelper.getIngValue(post_id, mySQLiteHelper.getIngData(post_id).get(finalJ)).equals("0")) {
                                mySQLiteHelper.updateIngData(post_id, mySQLiteHelper.getIngData(post_id).get(finalJ), "1");
                                notifyDataSetChanged();
                            } else {
                                final CharSequence[] items = {"Delete", "Unpurchase", "Cancel"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Do you want to delete the ingredient?");
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @SuppressWarnings("ConstantConditions")
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        if (items[item].equals("Delete")) {
                                            // After the ingredient is removed, the shop entry is
                                            // deleted once IsExistIngData reports no ingredients
                                            // left for this post_id, matching the inline path's
                                            // empty-array rule.
                                            mySQLiteHelper.removeIngData(post_id, mySQLiteHelper.getIngData(post_id).get(finalJ));
                                            if (!mySQLiteHelper.IsExistIngData(post_id))
                                                mySQLiteHelper.removeShopData(post_id);
                                            notifyDataSetChanged();
                                        } else if (items[item].equals("Unpurchase")) {
                                            mySQLiteHelper.updateIngData(post_id, mySQLiteHelper.getIngData(post_id).get(finalJ), "0");
                                            notifyDataSetChanged();
                                        } else if (items[item].equals("Cancel"))
                                            dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    });

                    // Same coloring rule as the inline path, driven by the stored state of this
                    // ingredient.
                    if (mySQLiteHelper.getIngValue(post_id, mySQLiteHelper.getIngData(post_id).get(j)).equals("0")) {
                        text_ingredient_name.setTextColor(0xFF017A1D);
                        lay_red_line.setVisibility(View.GONE);
                    } else {
                        text_ingredient_name.setTextColor(0xFFFF1E04);
                        lay_red_line.setVisibility(View.VISIBLE);
                    }
                    holder.lay_add_ingredients.addView(view);
                }
                // If share_url is absent, getString throws, and the catch skips the rest of this
                // branch, including the menu and row click handlers.
                final String share_url = jsonObject.getString("share_url");
                holder.image_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CharSequence[] items = {"Delete", "Share", "Cancel"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                if (items[item].equals("Delete")) {
                                    // The list's ingredient rows go with it.
                                    for (String name : mySQLiteHelper.getIngData(post_id))
                                        mySQLiteHelper.removeIngData(post_id, name);
                                    mySQLiteHelper.removeShopData(post_id);
                                    notifyDataSetChanged();
                                } else if (items[item].equals("Share")) {
                                    Intent myIntent = new Intent();
                                    myIntent.setAction(Intent.ACTION_SEND);
                                    String string = "";
                                    // Lists every ingredient name, one per line, then a blank line
                                    // and share_url; names Salt and Oil give "Salt\nOil\n\n"
                                    // followed by the URL.
                                    for (int i = 0; i < mySQLiteHelper.getIngData(post_id).size(); i++)
                                        string = string.concat(mySQLiteHelper.getIngData(post_id).get(i) + "\n");
                                    myIntent.putExtra(Intent.EXTRA_TEXT, string + "\n" + share_url);
                                    myIntent.setType("text/plain");
                                    context.startActivity(Intent.createChooser(myIntent, "Share via..."));
                                } else if (items[item].equals("Cancel"))
                                    dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });
                // Only post-backed rows open DetailActivity, passing the id, the full stored JSON
                // and the type "app_body".
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DetailActivity.class);
                        intent.putExtra("post_id", post_id);
                        intent.putExtra("data", jsonObject.toString());
                        intent.putExtra("type", "app_body");
                        context.startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the three child views found when the row is first inflated, so rebinding needs no
     * further findViewById calls.
     */
    private class ViewHolder {
        LinearLayout lay_add_ingredients;
        ImageView image_more;
        TextView text_title;
    }

}
