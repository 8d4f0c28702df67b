/*
 * Binds each CookVideo to an item_cooking_video row through a ViewHolder, loading the image with
 * the shared ImageLoader. The click listener is set on every bind, so a recycled row plays the
 * video at its current position. A video without an id shows a toast instead of opening the
 * player.
 */
package com.dradalio.cookery.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.YoutubePlayerActivity;
import com.dradalio.cookery.model.CookVideo;

import java.util.ArrayList;

/**
 * List adapter for cooking videos: image and title per row. A tap plays the video in
 * YoutubePlayerActivity (extra "videoId").
 */
public class CookingVideoAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    /**
     * The constructor replaces this with the caller's list, so the caller's later changes show
     * after notifyDataSetChanged.
     */
    private ArrayList<CookVideo> list = new ArrayList<CookVideo>();
    private Context context;
    private LayoutInflater inflater;

    public CookingVideoAdapter(Context context, ArrayList<CookVideo> list) {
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
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates and looks up its views; a recycled row reuses the holder kept in
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cooking_video, parent, false);
            holder = new ViewHolder();
            holder.image_video = (ImageView) convertView.findViewById(R.id.image_video);
            holder.text_video_title = (TextView) convertView.findViewById(R.id.text_video_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CookVideo video = list.get(position);
        imageLoader.displayImage(video.getPost_img(), holder.image_video);
        holder.text_video_title.setText(video.getPost_title());

        // Set on each bind so the listener captures this position's video, not the one the
        // recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty id stops here with a toast.
                if (TextUtils.isEmpty(video.getVideo_id())) {
                    Toast.makeText(context, "This video is not available.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, YoutubePlayerActivity.class);
                intent.putExtra("videoId", video.getVideo_id());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView image_video;
        TextView text_video_title;
    }
}
