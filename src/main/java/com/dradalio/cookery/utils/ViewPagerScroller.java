/*
 * Makes every scroll run for scrollDuration milliseconds on a decelerating curve, whatever
 * duration the caller asks for.
 */
package com.dradalio.cookery.utils;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scroller with a fixed, slower page transition, put into a ViewPager by reflection.
 */
public class ViewPagerScroller extends Scroller {

    private int scrollDuration = 1000;

    public ViewPagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is ignored, so both overloads run for 1000 ms.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
