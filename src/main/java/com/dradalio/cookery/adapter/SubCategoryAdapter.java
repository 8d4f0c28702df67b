/*
 * Binds recipe posts to recycled list rows and routes each row tap according to the adapter's
 * mode. getView fills a ViewHolder, then resets every mode-dependent piece (edit action, selection
 * look, click listener) on each bind, because a row view is reused for other positions. The post
 * list and its parallel JSON list belong to the caller, so index i must name the same post in
 * both. In "add_recipes" mode the selection exists only in the hosting activity's selectedPostIds:
 * toggleSelection changes it and isSelected reads it back.
 */
package com.dradalio.cookery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.AddRecipesActivity;
import com.dradalio.cookery.activity.DetailActivity;
import com.dradalio.cookery.activity.PostRecipeActivity;
import com.dradalio.cookery.model.PostDataModel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * List adapter for recipe posts: image, title and like count per row. Taps are handled here.
 * Modes "main", "favourite", "shake" and "my_recipe" open the post in DetailActivity; "my_recipe"
 * also shows an "Edit" action that opens PostRecipeActivity in update mode. In "add_recipes" a tap
 * adds or removes the post id in the AddRecipesActivity's selectedPostIds and the row shows the
 * selection.
 */
public class SubCategoryAdapter extends BaseAdapter {

    /**
     * Background of a selected row in "add_recipes" mode; unselected rows are set back to white in
     * showSelection.
     */
    private static final int COLOR_SELECTED = 0xFFDCEFE9;

    private ImageLoader imageLoader;
    /**
     * Both initial lists are replaced by the constructor's arguments; they only matter if a caller
     * passes no list.
     */
    private ArrayList<PostDataModel> list = new ArrayList<PostDataModel>();
    private ArrayList<JSONObject> listJson = new ArrayList<JSONObject>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Compared with equals against string literals, so a null mode behaves like any non-matching
     * mode: no edit action, and a tap opens the detail.
     */
    private String mode;

    /**
     * The lists are kept by reference; listJson.get(i) is the JSON of list.get(i).
     */
    public SubCategoryAdapter(Context context, ArrayList<PostDataModel> list, ArrayList<JSONObject> listJson, String mode) {
        this.context = context;
        this.list = list;
        this.listJson = listJson;
        this.mode = mode;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row is available: inflate one and cache its child
        // views in a holder on the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sub_category, parent, false);
            holder = new ViewHolder();
            holder.image_post = (ImageView) convertView.findViewById(R.id.image_post);
            holder.text_post_title = (TextView) convertView.findViewById(R.id.text_post_title);
            holder.text_like_count = (TextView) convertView.findViewById(R.id.text_like_count);
            holder.text_edit = (TextView) convertView.findViewById(R.id.text_edit);
            holder.image_checked = (ImageView) convertView.findViewById(R.id.image_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PostDataModel post = list.get(position);
        imageLoader.displayImage(post.getPost_img(), holder.image_post);
        holder.text_post_title.setText(post.getPost_title());
        // An empty or null count shows as "0 Likes"; a count of "12" shows as "12 Likes".
        String likeCnt = TextUtils.isEmpty(post.getLike_cnt()) ? "0" : post.getLike_cnt();
        holder.text_like_count.setText(likeCnt + " Likes");

        // Edit action only for the user's own recipes.
        if ("my_recipe".equals(mode)) {
            holder.text_edit.setVisibility(View.VISIBLE);
            holder.text_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PostRecipeActivity.class);
                    intent.putExtra("from", "update");
                    intent.putExtra("post_id", post.getPost_id());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.text_edit.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row that last showed a "my_recipe" post from
            // still opening the editor.
            holder.text_edit.setOnClickListener(null);
        }

        // Selection look is set on every bind from the activity's list, so recycled rows are right.
        if ("add_recipes".equals(mode)) {
            showSelection(convertView, holder, isSelected(post.getPost_id()));
        } else {
            showSelection(convertView, holder, false);
        }

        // The anonymous listener needs a final reference to the row; convertView itself is
        // reassigned above.
        final View rowView = convertView;
        // Set anew on every bind so the listener captures this position and post, not those of the
        // row's previous use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("add_recipes".equals(mode)) {
                    toggleSelection(rowView, holder, post.getPost_id());
                } else {
                    openDetail(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Only valid in "add_recipes" mode: the context must be an AddRecipesActivity, or the cast
     * throws ClassCastException. contains compares ids with String.equals.
     */
    private boolean isSelected(String postId) {
        return ((AddRecipesActivity) context).selectedPostIds.contains(postId);
    }

    /**
     * Updates the shared list and repaints this row directly, so no notifyDataSetChanged is
     * needed. Because an id is added only when absent, each id appears at most once, and
     * remove(Object) deletes it entirely.
     */
    private void toggleSelection(View rowView, ViewHolder holder, String postId) {
        ArrayList<String> selectedPostIds = ((AddRecipesActivity) context).selectedPostIds;
        if (selectedPostIds.contains(postId)) {
            selectedPostIds.remove(postId);
            showSelection(rowView, holder, false);
        } else {
            selectedPostIds.add(postId);
            showSelection(rowView, holder, true);
        }
    }

    private void showSelection(View rowView, ViewHolder holder, boolean selected) {
        if (selected) {
            rowView.setBackgroundColor(COLOR_SELECTED);
            holder.image_checked.setVisibility(View.VISIBLE);
        } else {
            rowView.setBackgroundColor(Color.WHITE);
            holder.image_checked.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the detail screen with the post id. The raw JSON is attached only when one exists at
     * the same index.
     */
    private void openDetail(int position) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("post_id", list.get(position).getPost_id());
        // DetailActivity shows this JSON only when offline.
        if (listJson != null && position < listJson.size() && listJson.get(position) != null) {
            intent.putExtra("data", listJson.get(position).toString());
        }
        // Every tap from this adapter sends the same "type" value.
        intent.putExtra("type", "app_body");
        context.startActivity(intent);
    }

    private class ViewHolder {
        ImageView image_post, image_checked;
        TextView text_post_title, text_like_count, text_edit;
    }
}
