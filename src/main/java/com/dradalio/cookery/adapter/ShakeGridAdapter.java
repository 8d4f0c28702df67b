/*
 * Fills a grid with ingredient cells (image, title and check mark) and toggles each ingredient's
 * selection when it is tapped. Selection is stored on the ShakeIngredient itself, so getView
 * redraws the tint and check mark from the model each time a recycled cell is rebound. The type
 * string decides where a tap is recorded: "shake" updates the static id and title lists in
 * ShakeNFragment, capped by the five-item check, and shows or hides that fragment's bottom bar.
 * "add_tag" updates selectedTags on the AddTagsActivity used as context, and any other value makes
 * taps do nothing.
 */
package com.dradalio.cookery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.AddTagsActivity;
import com.dradalio.cookery.fragment.ShakeNFragment;
import com.dradalio.cookery.model.ShakeIngredient;

import java.util.ArrayList;

public class ShakeGridAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ShakeIngredient> list = new ArrayList<ShakeIngredient>();
    private Display display;
    private String type;

    public ShakeGridAdapter(Context context, ArrayList<ShakeIngredient> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;

        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Kept for its width, which every getView call reads to size the cells. The cast throws
        // ClassCastException unless the context is an Activity.
        display = ((Activity) context).getWindowManager().getDefaultDisplay();

    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the ingredient, and getItemId returns 0 for every row, so
        // neither can identify an ingredient.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;

        // A null convertView means there is no cell to recycle. In that case a cell is inflated
        // and its child views are stored in a ViewHolder tag, and otherwise the tagged views are
        // reused.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_shake, null);

            holder = new ViewHolder();

            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.imageChecked = (ImageView) view.findViewById(R.id.imageChecked);
            holder.lay_body = (RelativeLayout) view.findViewById(R.id.lay_body);
            holder.lay_item_back = (RelativeLayout) view.findViewById(R.id.lay_item_back);
            holder.text_item = (TextView) view.findViewById(R.id.text_item);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Cell height is a quarter of the display width minus 64 px
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (display.getWidth() - 64) / 4);

        // Integer division truncates the result. A 1080 px display gives (1080 - 64) / 4 = 254 px,
        // and a 1000 px display gives 936 / 4 = 234 px.
        holder.lay_body.setLayoutParams(lp);

        imageLoader.displayImage(list.get(position).getPost_img(), holder.imageView);
        holder.text_item.setText(list.get(position).getPost_title());

        // Both branches set the tint and check mark, because a recycled cell may still show the
        // previous ingredient's state.
        if (list.get(position).isSelected()) {
            holder.lay_item_back.setBackgroundColor(0x33000000);
            holder.imageChecked.setVisibility(View.VISIBLE);
        } else {
            holder.lay_item_back.setBackgroundColor(Color.TRANSPARENT);
            holder.imageChecked.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position and holder are captured in each getView call, and each call sets a new
                // listener, so a reused cell acts on its current row.
                if (type.equals("shake")) {
                    if (list.get(position).isSelected()) {
                        ShakeNFragment.selectedIngredients.remove(list.get(position).getPost_id());
                        ShakeNFragment.selectedIngredientsTitles.remove(list.get(position).getPost_title());
                        list.get(position).setSelected(false);
                        holder.lay_item_back.setBackgroundColor(Color.TRANSPARENT);
                        holder.imageChecked.setVisibility(View.GONE);
                    } else {
                        // The check fails while fewer than five ids are held. With 4 held, the
                        // fifth is added and the cell is marked; with 5 held, the toast is shown
                        // and nothing changes.
                        if (ShakeNFragment.selectedIngredients.size() > 4) {
                            Toast.makeText(context, "You already selected 5 ingredients", Toast.LENGTH_SHORT).show();
                        } else {
                            ShakeNFragment.selectedIngredients.add(list.get(position).getPost_id());
                            ShakeNFragment.selectedIngredientsTitles.add(list.get(position).getPost_title());
                            list.get(position).setSelected(true);
                            holder.lay_item_back.setBackgroundColor(0x33000000);
                            holder.imageChecked.setVisibility(View.VISIBLE);
                        }
                    }

                    // This runs after every shake tap, including a refused one, so the bar is
                    // shown exactly when the id list is non-empty.
                    if (ShakeNFragment.selectedIngredients.size() == 0) {
                        ShakeNFragment.lay_bottom.setVisibility(View.GONE);
                    } else {
                        ShakeNFragment.lay_bottom.setVisibility(View.VISIBLE);
                    }

                } else if (type.equals("add_tag")) {
                    // The tag branch has no limit. It toggles the ingredient's id in the
                    // activity's selectedTags and mirrors the new state in the cell. The context
                    // must be an AddTagsActivity here, or the cast throws.
                    if (list.get(position).isSelected()) {
                        ((AddTagsActivity) context).selectedTags.remove(list.get(position).getPost_id());
                        list.get(position).setSelected(false);
                        holder.lay_item_back.setBackgroundColor(Color.TRANSPARENT);
                        holder.imageChecked.setVisibility(View.GONE);
                    } else {
                        ((AddTagsActivity) context).selectedTags.add(list.get(position).getPost_id());
                        list.get(position).setSelected(true);
                        holder.lay_item_back.setBackgroundColor(0x33000000);
                        holder.imageChecked.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        return view;
    }


    /**
     * Holds a cell's child views and is attached to the cell with setTag, so recycled cells skip
     * the lookups.
     */
    private class ViewHolder {
        ImageView imageView, imageChecked;
        RelativeLayout lay_body;
        RelativeLayout lay_item_back;
        TextView text_item;
    }
}
