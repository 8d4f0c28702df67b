/*
 * Shows a horizontal list of liked channels, each drawn as a title and image from the shared
 * item_sub_profile layout, and opens ChannelDetailActivity for the tapped channel. The adapter
 * stores the caller's list itself, so the row count and each bind follow that list as it changes.
 * Every tap passes only the channel's id in the intent.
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
import com.dradalio.cookery.activity.ChannelDetailActivity;
import com.dradalio.cookery.model.Channel;

import java.util.ArrayList;

public class HorizontalSubChannelsAdapter extends RecyclerView.Adapter<HorizontalSubChannelsAdapter.SimpleViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;

    /**
     * The constructor argument replaces this empty list, so this initial value is never read after
     * construction.
     */
    private ArrayList<Channel> listLikeChannels = new ArrayList<Channel>();

    public HorizontalSubChannelsAdapter(Context context, ArrayList<Channel> listLikeChannels) {
        this.context = context;
        this.listLikeChannels = listLikeChannels;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Looks up the row's three views once when the row is inflated, so later binds reuse them
     * without calling findViewById again.
     */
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

        // Selection is what lets a marquee-ellipsized title scroll. Without it, a long channel
        // name stays cut off.
        holder.subTextView1.setSelected(true);
        holder.subTextView1.requestFocus();
        holder.subTextView1.setText(listLikeChannels.get(i).getChannel_title());
        imageLoader.displayImage(listLikeChannels.get(i).getChannel_img(), holder.subImageView1);

        holder.subLayBody1.setOnClickListener(new View.OnClickListener() {
            // i is captured when the row is bound. Binding a reused holder replaces this listener,
            // so the id sent matches the row on screen.
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChannelDetailActivity.class);
                intent.putExtra("channel_id", listLikeChannels.get(i).getChannel_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the shared list and changes with it.
        return listLikeChannels.size();
    }


}
