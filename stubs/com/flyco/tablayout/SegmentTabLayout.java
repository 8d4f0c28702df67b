// Stand-in for the segment tab widget library: not served here.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * A row of TextView tabs. The selected tab is blue with white text, the others white with blue
 * text. A tap selects the tab and tells the listener; setCurrentTab() does not tell it.
 */
public class SegmentTabLayout extends LinearLayout {
    /**
     * Fixed colours here, where the library reads indicator and text colours from its tl_ layout
     * attributes, which this stub ignores.
     */
    public static final int SELECTED_BACKGROUND = Color.rgb(0x1e, 0x88, 0xe5);
    public static final int SELECTED_TEXT = Color.WHITE;
    public static final int UNSELECTED_BACKGROUND = Color.WHITE;
    public static final int UNSELECTED_TEXT = Color.rgb(0x1e, 0x88, 0xe5);

    private OnTabSelectListener listener;
    private int currentTab;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
    }

    /**
     * An empty array just leaves no tabs here, where the library throws IllegalStateException for
     * null or empty titles.
     */
    public void setTabData(String[] titles) {
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(2 * padding, padding, 2 * padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null)
                            listener.onTabReselect(position);
                    } else {
                        setCurrentTab(position);
                        if (listener != null)
                            listener.onTabSelect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (currentTab >= titles.length)
            currentTab = 0;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        updateTabs();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getTabCount() {
        return getChildCount();
    }

    public TextView getTitleView(int position) {
        return (TextView) getChildAt(position);
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            tab.setSelected(selected);
            tab.setBackgroundColor(selected ? SELECTED_BACKGROUND : UNSELECTED_BACKGROUND);
            tab.setTextColor(selected ? SELECTED_TEXT : UNSELECTED_TEXT);
        }
    }
}
