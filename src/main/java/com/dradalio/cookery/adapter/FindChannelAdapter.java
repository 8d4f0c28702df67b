/*
 * Lays out channels two per row, with one adapter item per channel but only even positions drawing
 * anything. Each even row shows channels at position and position + 1 side by side, images loaded
 * by the shared ImageLoader, and tapping either cell opens ChannelDetailActivity with that
 * channel's id. Odd rows collapse to nothing, since their channel already appears as the right
 * cell of the row above.
 */
package com.dradalio.cookery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.ChannelDetailActivity;
import com.dradalio.cookery.model.Channel;

import java.util.ArrayList;

public class FindChannelAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private ArrayList<Channel> list = new ArrayList<Channel>();
    private Context context;
    private LayoutInflater inflater;

    public FindChannelAdapter(Context context, ArrayList<Channel> list) {
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_find_channel, null);
            holder = new ViewHolder();
            holder.subTextView1 = (TextView) convertView.findViewById(R.id.subTextView1);
            holder.subTextView2 = (TextView) convertView.findViewById(R.id.subTextView2);
            holder.subImageView1 = (ImageView) convertView.findViewById(R.id.subImageView1);
            holder.subImageView2 = (ImageView) convertView.findViewById(R.id.subImageView2);
            holder.subLayBody1 = (RelativeLayout) convertView.findViewById(R.id.subLayBody1);
            holder.subLayBody2 = (RelativeLayout) convertView.findViewById(R.id.subLayBody2);
            holder.layParent = (LinearLayout) convertView.findViewById(R.id.layParent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden by default so a recycled view reused for an odd position stays collapsed.
        holder.layParent.setVisibility(View.GONE);

        // Example with 5 channels: rows 0, 2 and 4 show pairs (0,1), (2,3) and (4, none); rows 1
        // and 3 draw nothing.
        if (position % 2 == 0) {
            holder.layParent.setVisibility(View.VISIBLE);
            // The right cell is made visible again on each bind because an earlier bind of this
            // recycled view may have hidden it.
            holder.subLayBody2.setVisibility(View.VISIBLE);

            imageLoader.displayImage(list.get(position).getChannel_img(), holder.subImageView1);
            holder.subTextView1.setText(list.get(position).getChannel_title());
            holder.subTextView1.setSelected(true);
            holder.subTextView1.requestFocus();

            // Listeners are set anew on every bind and use the final position captured here, so a
            // recycled row opens the channel it currently shows.
            holder.subLayBody1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChannelDetailActivity.class);
                    intent.putExtra("channel_id", list.get(position).getChannel_id());
                    context.startActivity(intent);
                }
            });

            // For the last channel of an odd-sized list, list.get(position + 1) throws, and the
            // catch hides the right cell with INVISIBLE, which keeps its space in the row rather
            // than removing it.
            try {
                imageLoader.displayImage(list.get(position + 1).getChannel_img(), holder.subImageView2);
                holder.subTextView2.setText(list.get(position + 1).getChannel_title());
                holder.subTextView2.setSelected(true);
                holder.subTextView2.requestFocus();

                holder.subLayBody2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChannelDetailActivity.class);
                        intent.putExtra("channel_id", list.get(position + 1).getChannel_id());
                        context.startActivity(intent);
                    }
                });
            } catch (Exception exception) {
                holder.subLayBody2.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        RelativeLayout subLayBody1, subLayBody2;
        ImageView subImageView1, subImageView2;
        TextView subTextView1, subTextView2;
        LinearLayout layParent;
    }
}
