/*
 * Inflates item_dialog_text rows and sets each to its string. Each row's TextView is kept in the
 * view's tag, so recycled rows skip findViewById.
 */
package com.dradalio.cookery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.cookery.R;

import java.util.ArrayList;

/**
 * One text row per string, for the choice lists shown in dialogs. Rows set no click listeners;
 * the caller's ListView.OnItemClickListener handles the choice.
 */
public class DialogCommonTextListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list itself.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private Context context;
    private LayoutInflater inflater;

    public DialogCommonTextListAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for one.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text_item;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dialog_text, parent, false);
            text_item = (TextView) convertView.findViewById(R.id.text_item);
            // The tag holds the TextView directly, with no holder class.
            convertView.setTag(text_item);
        } else {
            text_item = (TextView) convertView.getTag();
        }
        text_item.setText(list.get(position));
        return convertView;
    }
}
