/*
 * Shows a horizontal list of recipe posts, each drawn as a title and image from item_sub_profile,
 * and opens a screen for the tapped post. The constructor stores the caller's lists themselves
 * rather than copies, so the row count and each bind follow whatever those lists hold. A tap picks
 * its target from the from string: "me" opens PostRecipeActivity to update the post, and any other
 * value opens DetailActivity with the post's JSON taken from listJson at the same index as
 * listMyPosts.
 */
package com.dradalio.cookery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.DetailActivity;
import com.dradalio.cookery.activity.PostRecipeActivity;
import com.dradalio.cookery.model.PostDataModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class HorizontalMyPostsAdapter extends RecyclerView.Adapter<HorizontalMyPostsAdapter.SimpleViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;

    /**
     * The constructor argument replaces this empty list. listJson is read in parallel with it, so
     * an adapter not built with "me" needs a JSON entry at every index listMyPosts has.
     */
    private ArrayList<PostDataModel> listMyPosts = new ArrayList<PostDataModel>();
    private ArrayList<JSONObject> listJson = new ArrayList<JSONObject>();


    /**
     * Compared with "me" through from.equals on every click, so it must not be null.
     */
    private String from;

    public HorizontalMyPostsAdapter(Context context, ArrayList<PostDataModel> listMyPosts, ArrayList<JSONObject> listJson, String from) {
        this.context = context;
        this.listMyPosts = listMyPosts;
        this.from = from;
        this.listJson = listJson;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        private TextView subTextView1;

        private ImageView subImageView1;

        private RelativeLayout subLayBody1;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            subLayBody1 = (RelativeLayout) itemView.findViewById(R.id.subLayBody1);
            subImageView1 = (ImageView) itemView.findViewById(R.id.subImageView1);
            subTextView1 = (TextView) itemView.findViewById(R.id.subTextView1);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = inflater.inflate(R.layout.item_sub_profile, parent, false);

        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int i) {

        // A TextView only runs a marquee ellipsis while selected, so this keeps a long title
        // scrolling if the layout asks for one.
        holder.subTextView1.setSelected(true);
        holder.subTextView1.requestFocus();
        holder.subTextView1.setText(listMyPosts.get(i).getPost_title());
        imageLoader.displayImage(listMyPosts.get(i).getPost_img(), holder.subImageView1);

        holder.subLayBody1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // i and holder are fixed when the row is bound. Rebinding a reused holder sets a
                // new listener, so the tap refers to the row currently shown. The update path
                // sends only the post id, while the detail path also sends the serialized JSON and
                // the type "app_body".
                if (from.equals("me")) {
                    Intent intent = new Intent(context, PostRecipeActivity.class);
                    intent.putExtra("from", "update");
                    intent.putExtra("post_id", listMyPosts.get(i).getPost_id());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("post_id", listMyPosts.get(i).getPost_id());
                    intent.putExtra("data", listJson.get(i).toString());
                    intent.putExtra("type", "app_body");
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only listMyPosts sets the row count. A shorter listJson does not reduce it.
        return listMyPosts.size();
    }


}
