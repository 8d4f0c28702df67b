// Stand-in for the swipe menu list library: not served here.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows open a menu when swiped sideways (more than 30 px, in the set direction).
 * Each row is the adapter's view inside a FrameLayout; the open row also shows a horizontal
 * LinearLayout of the menu items (as made by the SwipeMenuCreator) at its end. A tap on an item
 * calls the OnMenuItemClickListener with the row position and the item index, then the menu closes.
 * getAdapter() returns the wrapping adapter (a WrapperListAdapter).
 */
public class SwipeMenuListView extends ListView {
    /** Swipe towards the left; the menu shows at the right end of the row. */
    public static final int DIRECTION_LEFT = 1;
    /** Swipe towards the right; the menu shows at the left end of the row. */
    public static final int DIRECTION_RIGHT = -1;
    /** Horizontal travel in pixels that makes a drag a swipe. */
    public static final int SWIPE_DISTANCE = 30;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;

    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping, listCancelled;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Position whose menu is open, or INVALID_POSITION (-1). */
    public int getOpenPosition() {
        return openPosition;
    }

    /** Opens the menu of the row at position (closing any other). */
    public void smoothOpenMenu(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getCount())
            return;
        // The menu appears at once with no animation, unlike the library, where smoothOpenMenu
        // scrolls the row open.
        openPosition = position;
        refreshRows();
    }

    public void smoothCloseMenu() {
        openPosition = INVALID_POSITION;
        refreshRows();
    }

    private void refreshRows() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow)
                ((MenuRow) child).showMenu(((MenuRow) child).position == openPosition);
        }
    }

    // ---- touch: a horizontal drag over a row opens (or, the other way, closes) its menu ----

    /** Returns true while the current gesture is a swipe (the list itself then gets nothing more). */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                listCancelled = false;
                if (openPosition != INVALID_POSITION && downPosition != openPosition)
                    smoothCloseMenu();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swiping)
                    return true;
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                if (downPosition == INVALID_POSITION || Math.abs(dx) <= SWIPE_DISTANCE || Math.abs(dx) <= Math.abs(dy))
                    return false;
                swiping = true;
                boolean opening = direction == DIRECTION_RIGHT ? dx > 0 : dx < 0;
                if (opening)
                    smoothOpenMenu(downPosition);
                else if (downPosition == openPosition)
                    smoothCloseMenu();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasSwiping = swiping;
                swiping = false;
                return wasSwiping;
            default:
                return swiping;
        }
    }

    /** Ends the list's own handling (tap, long press, scroll) of a gesture that became a swipe. */
    private void cancelListGesture(MotionEvent ev) {
        if (listCancelled)
            return;
        listCancelled = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (trackSwipe(ev)) {
            cancelListGesture(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (trackSwipe(ev)) {
            cancelListGesture(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    // ---- rows ----

    private class MenuRow extends FrameLayout {
        int position;
        View content;
        LinearLayout menuView;

        MenuRow(Context context) {
            super(context);
        }

        void bind(int position, View newContent) {
            this.position = position;
            if (newContent != content) {
                if (content != null)
                    removeView(content);
                if (newContent.getParent() instanceof ViewGroup)
                    ((ViewGroup) newContent.getParent()).removeView(newContent);
                content = newContent;
                addView(content, 0);
            }
            showMenu(position == openPosition);
        }

        void showMenu(boolean show) {
            if (menuView != null) {
                removeView(menuView);
                menuView = null;
            }
            if (!show)
                return;
            final SwipeMenu menu = new SwipeMenu(getContext());
            if (menuCreator != null)
                menuCreator.create(menu);
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setText(item.getTitle());
                if (item.getTitleSize() > 0)
                    view.setTextSize(item.getTitleSize());
                view.setTextColor(item.getTitleColor());
                if (item.getBackground() != null)
                    view.setBackground(item.getBackground());
                if (item.getIcon() != null)
                    view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int clicked = position;
                        if (menuItemClickListener != null)
                            menuItemClickListener.onMenuItemClick(clicked, menu, index);
                        // The menu always closes after a tap here, whatever the listener returns;
                        // in the library a listener that returns true keeps the menu open.
                        smoothCloseMenu();
                    }
                });
                int width = item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT;
                menuView.addView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            int gravity = direction == DIRECTION_RIGHT ? Gravity.START : Gravity.END;
            addView(menuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        }
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.bind(position, adapter.getView(position, row.content, parent));
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
