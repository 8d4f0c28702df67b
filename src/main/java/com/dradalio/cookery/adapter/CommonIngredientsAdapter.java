/*
 * Lists common ingredients with an add or remove cart icon and lets the user toggle each one into
 * a selection. Tapping a row flips the CommonIngredient's selected flag, adds it to or removes it
 * from the host CommonIngredientsActivity's selectedList, then redraws so the icon follows the
 * flag. The Context passed in must therefore be a CommonIngredientsActivity, or the cast in the
 * click handler fails.
 */
package com.dradalio.cookery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.CommonIngredientsActivity;
import com.dradalio.cookery.model.CommonIngredient;

import java.util.ArrayList;

public class CommonIngredientsAdapter extends BaseAdapter {
    private ArrayList<CommonIngredient> list = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public CommonIngredientsAdapter(Context context, ArrayList<CommonIngredient> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position index, not the CommonIngredient; the model is read from list by
     * position.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ingredients, null);
            holder = new ViewHolder();
            holder.image_ingredient_cart = (ImageView) convertView.findViewById(R.id.image_ingredient_cart);
            holder.text_ingredient_name = (TextView) convertView.findViewById(R.id.text_ingredient_name);
            holder.lay_ingredients = (LinearLayout) convertView.findViewById(R.id.lay_ingredients);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text_ingredient_name.setText(list.get(position).getIngredient());
        // The icon follows the model flag on every bind: selected items show remove_cart, the rest
        // add_cart.
        if (list.get(position).isSelected()) {
            holder.image_ingredient_cart.setImageDrawable(context.getResources().getDrawable(R.drawable.remove_cart));
        } else {
            holder.image_ingredient_cart.setImageDrawable(context.getResources().getDrawable(R.drawable.add_cart));
        }
        // The listener is replaced on each bind and captures this bind's final position, so a
        // recycled row toggles the ingredient it currently shows.
        holder.lay_ingredients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the activity's selectedList change in the same step, so toggling
                // here keeps the two in step.
                if (!list.get(position).isSelected()) {
                    list.get(position).setSelected(true);
                    ((CommonIngredientsActivity) context).selectedList.add(list.get(position));
                } else {
                    list.get(position).setSelected(false);
                    ((CommonIngredientsActivity) context).selectedList.remove(list.get(position));
                }
                // Rebinds the visible rows so the cart icon switches to match the new flag.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        LinearLayout lay_ingredients;
        TextView text_ingredient_name;
        ImageView image_ingredient_cart;
    }
}
