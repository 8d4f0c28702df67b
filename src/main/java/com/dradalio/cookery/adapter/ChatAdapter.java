/*
 * Renders a QuickBlox chat history as a list, drawing each QBChatMessage either as a sent bubble
 * or as a received bubble with the sender's profile picture. Received messages that start a run
 * from a new sender also show the sender's nickname. Direction is decided by comparing the
 * message's sender id with the user id stored under "qbUserId" in the app-named SharedPreferences.
 * Each time the topmost row is drawn after the item count has changed, getView asks the registered
 * PaginationHistoryListener for older history, so setPaginationHistoryListener must be called
 * before the list is shown.
 */
package com.dradalio.cookery.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.sample.core.ui.adapter.BaseListAdapter;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.FullPhotoViewActivity;
import com.dradalio.cookery.chat.PaginationHistoryListener;

import java.util.ArrayList;

public class ChatAdapter extends BaseListAdapter<QBChatMessage> {
    /**
     * The list given to the constructor, which is also handed to the base adapter; getView indexes
     * into it with the row position.
     */
    private ArrayList<QBChatMessage> chatMessages = new ArrayList<QBChatMessage>();
    private Context context;
    private ImageLoader imageLoader;
    private SharedPreferences preferences;
    private PaginationHistoryListener paginationListener;
    /**
     * Item count at the last pagination request; downloadMore compares against it so each count
     * triggers at most one history request.
     */
    private int previousGetCount = 0;

    public ChatAdapter(Context context, ArrayList<QBChatMessage> chatMessages) {
        super(context, chatMessages);
        this.context = context;
        this.chatMessages = chatMessages;
        // The preferences file is named after the app_name string; isInComing reads the logged-in
        // user's id from it.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_message1, parent, false);
            holder.text_message = (TextView) convertView.findViewById(R.id.text_message);
            holder.text_nick_name = (TextView) convertView.findViewById(R.id.text_nick_name);
            holder.receive_profile_image = (SelectableRoundedImageView) convertView.findViewById(R.id.receive_profile_image);
            holder.receive_text_message = (TextView) convertView.findViewById(R.id.receive_text_message);
            holder.lay_send = (RelativeLayout) convertView.findViewById(R.id.lay_send);
            holder.lay_receive = (RelativeLayout) convertView.findViewById(R.id.lay_receive);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so the nickname is hidden first and only turned back on below for
        // received messages that open a new sender run.
        holder.text_nick_name.setVisibility(View.GONE);
        if (isInComing(chatMessages.get(position))) {
            // Loads the avatar URL from the message's "profile_image" property; on failure the
            // default user_profile drawable is shown instead.
            imageLoader.displayImage(chatMessages.get(position).getProperty("profile_image").toString(), holder.receive_profile_image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    holder.receive_profile_image.setImageDrawable(context.getResources().getDrawable(R.drawable.user_profile));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });

            // Opens the sender's avatar full-screen; the profile URL and name extras are sent
            // empty because only the image itself is shown.
            holder.receive_profile_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullPhotoViewActivity.class);
                    intent.putExtra("url", chatMessages.get(position).getProperty("profile_image").toString());
                    intent.putExtra("profileUrl", "");
                    intent.putExtra("profileName", "");
                    context.startActivity(intent);
                }
            });

            holder.lay_send.setVisibility(View.GONE);
            holder.lay_receive.setVisibility(View.VISIBLE);
            holder.receive_text_message.setText(chatMessages.get(position).getBody());

            // The nickname, from the "user" property, appears on the first row and wherever the
            // sender differs from the row above; e.g. received senders A, A, B give nicknames on
            // rows 0 and 2 only.
            if (position == 0) {
                holder.text_nick_name.setVisibility(View.VISIBLE);
                holder.text_nick_name.setText(chatMessages.get(position).getProperty("user").toString());

            } else {
                if (!chatMessages.get(position).getSenderId().equals(chatMessages.get(position - 1).getSenderId())) {
                    holder.text_nick_name.setVisibility(View.VISIBLE);
                    holder.text_nick_name.setText(chatMessages.get(position).getProperty("user").toString());

                }
            }
        } else {
            holder.lay_send.setVisibility(View.VISIBLE);
            holder.lay_receive.setVisibility(View.GONE);
            holder.text_message.setText(chatMessages.get(position).getBody());

        }

        // Runs for every row, but downloadMore only acts when the top row is drawn.
        downloadMore(position);
        return convertView;
    }

    private class ViewHolder {
        private TextView text_message, text_nick_name;
        private SelectableRoundedImageView receive_profile_image;
        private TextView receive_text_message;
        private RelativeLayout lay_send, lay_receive;
    }

    /**
     * Requests older history when row 0 is drawn and the count differs from the last request.
     * Example: with 20 messages, showing row 0 calls downloadMore and stores 20; scrolling back to
     * row 0 while still at 20 does nothing; once 40 are loaded, row 0 triggers the next request.
     */
    private void downloadMore(int position) {
        if (position == 0 && getCount() != previousGetCount) {
            paginationListener.downloadMore();
            previousGetCount = getCount();
        }
    }

    public void setPaginationHistoryListener(PaginationHistoryListener paginationListener) {
        this.paginationListener = paginationListener;
    }

    /**
     * A message with no sender id counts as outgoing; otherwise it is incoming when its sender id
     * differs from the stored "qbUserId" string parsed as an Integer.
     */
    private boolean isInComing(QBChatMessage message) {
        return message.getSenderId() != null && !message.getSenderId().equals(Integer.valueOf(preferences.getString("qbUserId", "")));
    }
}
