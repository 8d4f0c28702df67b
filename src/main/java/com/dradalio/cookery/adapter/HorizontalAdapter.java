/*
 * Feeds a RecyclerView strip of uploaded photos where the first cell is always an add-photo button
 * instead of a picture. Photo cells load the image URL held in UploadedPhoto's comment_content and
 * open FullPhotoViewActivity with the photo, the uploader's image and the uploader's name. The add
 * button goes through addNewPhoto, which checks the "isLogin" preference and calls back into the
 * host, so the Context passed in must be a DetailActivity.
 */
package com.dradalio.cookery.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.DetailActivity;
import com.dradalio.cookery.activity.FullPhotoViewActivity;
import com.dradalio.cookery.model.UploadedPhoto;
import com.dradalio.cookery.utils.utilities;

import java.util.ArrayList;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.SimpleViewHolder> {
    private ImageLoader imageLoader;
    SharedPreferences preferences;
    private ArrayList<UploadedPhoto> listPhoto = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public HorizontalAdapter(Context context, ArrayList<UploadedPhoto> listPhoto) {
        this.context = context;
        this.listPhoto = listPhoto;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_horizontal, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {

        // Position 0 shows the add tile and never a photo, so the element stored at index 0 of
        // listPhoto is not drawn; positions 1 and up show listPhoto.get(position).
        if (position == 0) {
            holder.lay_add_photo.setVisibility(View.VISIBLE);
            holder.image_photo.setVisibility(View.GONE);

        } else {
            holder.lay_add_photo.setVisibility(View.GONE);
            holder.image_photo.setVisibility(View.VISIBLE);
            imageLoader.displayImage(listPhoto.get(position).getComment_content(), holder.image_photo);
        }

        // Both listeners are set on every cell; only the visible view can be tapped, since the
        // other one is GONE.
        holder.lay_add_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewPhoto();
            }
        });

        holder.image_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FullPhotoViewActivity.class);
                intent.putExtra("url", listPhoto.get(position).getComment_content());
                intent.putExtra("profileUrl", listPhoto.get(position).getUser_image());
                intent.putExtra("profileName", listPhoto.get(position).getUser_name());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Logged-in users go straight to DetailActivity.addPhoto; others get the login dialog, which
     * is passed the activity's fromPhoto value.
     */
    public void addNewPhoto() {
        if (preferences.getBoolean("isLogin", false)) {
            ((DetailActivity) context).addPhoto();
        } else {
            utilities.errordlg_login((DetailActivity) context, ((DetailActivity) context).fromPhoto);
        }
    }

    /**
     * Counts every list element, including the index-0 slot drawn as the add tile.
     */
    @Override
    public int getItemCount() {
        return listPhoto.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lay_add_photo;
        ImageView image_photo;

        public SimpleViewHolder(View view) {
            super(view);
            lay_add_photo = (RelativeLayout) view.findViewById(R.id.lay_add_photo);
            image_photo = (ImageView) view.findViewById(R.id.image_photo);
        }
    }
}
