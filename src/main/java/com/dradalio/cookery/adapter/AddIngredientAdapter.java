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
 * One text row per ingredient of the activity's list. The swipe "Delete" menu belongs to the
 * activity's SwipeMenuListView; the adapter only binds the text.
 */
public class AddIngredientAdapter extends BaseAdapter {

    private ArrayList<String> list = new ArrayList<String>();
    private Context context;
    private LayoutInflater inflater;

    public AddIngredientAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text_ingredient;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_add_ingredient, parent, false);
            text_ingredient = (TextView) convertView.findViewById(R.id.text_ingredient);
            convertView.setTag(text_ingredient);
        } else {
            text_ingredient = (TextView) convertView.getTag();
        }
        text_ingredient.setText(list.get(position));
        return convertView;
    }
}
