/*
 * Inherits all its counting and binding from DialogCommonTextListAdapter and changes none of it.
 */
package com.dradalio.cookery.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * One text row per ingredient of the activity's list. The swipe "Delete" menu belongs to the
 * activity's SwipeMenuListView; the adapter only binds the text.
 */
public class AddIngredientAdapter extends DialogCommonTextListAdapter {

    /**
     * The parent keeps this list object itself, so the activity's edits show after
     * notifyDataSetChanged.
     */
    public AddIngredientAdapter(Context context, ArrayList<String> list) {
        super(context, list);
    }
}
