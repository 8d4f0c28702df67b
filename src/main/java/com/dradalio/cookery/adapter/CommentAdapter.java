/*
 * Shows a list of CommentModel entries, each row holding the commenter's round avatar, name and
 * comment text. Rows are recycled through a ViewHolder kept in the view's tag, and avatars load
 * asynchronously through the shared ImageLoader, falling back to the user_profile drawable when
 * loading fails.
 */
package com.dradalio.cookery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dradalio.cookery.R;
import com.dradalio.cookery.model.CommentModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private ArrayList<CommentModel> listComment = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public CommentAdapter(Context context, ArrayList<CommentModel> listComment) {
        this.context = context;
        this.listComment = listComment;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listComment.size();
    }

    /**
     * Returns the position index itself rather than the CommentModel, and getItemId is 0 for every
     * row, so callers needing the comment must index listComment directly.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Only a newly inflated row looks up its child views; a recycled one reuses the holder
        // saved in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder = new ViewHolder();
            holder.image_comment_profile = (CircleImageView) convertView.findViewById(R.id.image_comment_profile);
            holder.text_comment_name = (TextView) convertView.findViewById(R.id.text_comment_name);
            holder.text_comment_body = (TextView) convertView.findViewById(R.id.text_comment_body);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind sets the avatar, name and body, so a recycled row never keeps the previous
        // comment's content; a failed load replaces the avatar with the default user_profile
        // image.
        imageLoader.displayImage(listComment.get(position).getUser_image(), holder.image_comment_profile, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.image_comment_profile.setImageDrawable(context.getResources().getDrawable(R.drawable.user_profile));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

        });
        holder.text_comment_name.setText(listComment.get(position).getUser_name());
        holder.text_comment_body.setText(listComment.get(position).getComment_content());
        return convertView;
    }

    private class ViewHolder {
        CircleImageView image_comment_profile;
        TextView text_comment_name, text_comment_body;
    }
}
