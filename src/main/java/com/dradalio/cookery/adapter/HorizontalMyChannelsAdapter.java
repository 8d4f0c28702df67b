/*
 * Feeds a RecyclerView of channels, one cell per Channel showing its title and its image loaded by
 * the shared ImageLoader. Tapping a cell opens ChannelDetailActivity with that channel's id.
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

public class HorizontalMyChannelsAdapter extends RecyclerView.Adapter<HorizontalMyChannelsAdapter.SimpleViewHolder> {
    private ImageLoader imageLoader;
    private ArrayList<Channel> listChannels = new ArrayList<Channel>();
    private Context context;
    private LayoutInflater inflater;

    public HorizontalMyChannelsAdapter(Context context, ArrayList<Channel> listChannels) {
        this.context = context;
        this.listChannels = listChannels;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_sub_profile, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {

        holder.subTextView1.setSelected(true);
        holder.subTextView1.requestFocus();
        holder.subTextView1.setText(listChannels.get(position).getChannel_title());
        imageLoader.displayImage(listChannels.get(position).getChannel_img(), holder.subImageView1);
        // Sends the id under "channel_id", the same extra key FindChannelAdapter uses, so both
        // lists open ChannelDetailActivity the same way.
        holder.subLayBody1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChannelDetailActivity.class);
                intent.putExtra("channel_id", listChannels.get(position).getChannel_id());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return listChannels.size();
    }

    /**
     * Looks up the three child views once per inflated item_sub_profile layout, so binding needs
     * no findViewById calls.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout subLayBody1;
        private ImageView subImageView1;
        private TextView subTextView1;

        public SimpleViewHolder(View view) {
            super(view);
            subLayBody1 = (RelativeLayout) view.findViewById(R.id.subLayBody1);
            subImageView1 = (ImageView) view.findViewById(R.id.subImageView1);
            subTextView1 = (TextView) view.findViewById(R.id.subTextView1);
        }
    }
}
