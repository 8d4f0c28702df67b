/*
 * Shows a drawable that the user can pinch-zoom and drag, with all placement held in one Matrix
 * applied through the MATRIX scale type. setZoom rebuilds that matrix from scratch: it fits the
 * image, centers it, then zooms about the view center. It runs on every new drawable and every
 * size change. Pinches and drags instead add relative scale and translate steps to the same
 * matrix, and after each step fixTranslation pulls the image back so it stays centered or keeps
 * covering the area. onTouchEvent feeds every event to the ScaleGestureDetector first and tracks
 * movement, so a plain tap still reaches performClick.
 */
package com.dradalio.cookery.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom and drag. Zoom 1 fits the whole image into the view (centered);
 * zoom goes up to MAX_ZOOM. A tap without drag or pinch still counts as a click.
 */
public class TouchImageView extends ImageView {

    /**
     * Zoom bounds are relative to the fit scale that setZoom bakes into the matrix, so 1 means the
     * whole image fits and 4 means four times that size.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private Matrix matrix = new Matrix();
    private float currentZoom = 1f;
    private ScaleGestureDetector scaleDetector;
    /**
     * lastX/lastY hold the previous pointer position for drag deltas. downX/downY hold where the
     * gesture began, for the touch-slop test.
     */
    private float lastX, lastY, downX, downY;
    /**
     * Set once the finger leaves the slop area or a pinch step happens; ACTION_UP only clicks
     * while it is false.
     */
    private boolean moved = false;
    private int touchSlop;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The matrix field initializer has run by the time a constructor calls init. setImageDrawable,
     * however, runs from the super constructor while matrix is still null, which is why setZoom
     * returns early on null.
     */
    private void init(Context context) {
        if (matrix == null) {
            matrix = new Matrix();
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running zoom, then scales only by the ratio actually allowed. At 3.5
                // with a factor of 1.5, the new zoom is min(5.25, 4) = 4, so the matrix is scaled
                // by 4 / 3.5 ≈ 1.14. At zoom 1, a shrinking pinch yields a factor of 1 and changes
                // nothing.
                float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, currentZoom * detector.getScaleFactor()));
                float factor = newZoom / currentZoom;
                currentZoom = newZoom;
                // Scaling about the focus point keeps the spot between the fingers in place;
                // setting moved keeps the pinch from ending as a tap.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                moved = true;
                fixTranslation();
                return true;
            }
        });
        setZoom(currentZoom);
    }

    /** Sets the zoom (1 = fit), centered; values are kept between 1 and MAX_ZOOM. */
    public void setZoom(float zoom) {
        currentZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (matrix == null) {
            return;
        }
        // Starting from identity discards any earlier pinch or drag, so every call re-centers the
        // image.
        matrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, an empty one, or a view not yet laid out, the matrix stays identity;
        // onSizeChanged calls this again once a size is known.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // Fit scale: a 400×200 image in a 1000×1000 area gives min(2.5, 5) = 2.5, i.e.
            // 1000×500. The translate below then adds (0, 250) to center it vertically.
            float fit = Math.min(viewWidth / dw, viewHeight / dh);
            matrix.postScale(fit, fit);
            matrix.postTranslate((viewWidth - dw * fit) / 2f, (viewHeight - dh * fit) / 2f);
            // Applied last and about the area's center, so zoom 2 doubles the fitted image while
            // keeping it centered.
            matrix.postScale(currentZoom, currentZoom, viewWidth / 2f, viewHeight / 2f);
        }
        setImageMatrix(matrix);
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by ImageView's constructor too, before this class's fields are set.
        setZoom(currentZoom < MIN_ZOOM ? MIN_ZOOM : currentZoom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change rebuilds the matrix for the new area, keeping the zoom level but dropping
        // any pan.
        setZoom(currentZoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, pointer downs and ups included, so isInProgress
        // below reflects the current pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = event.getX();
                lastY = downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the distance from the down point is tested, so small jitter still allows a
                // click, though the image follows even sub-slop moves.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                // Panning happens only with one finger and no pinch in progress, so two-finger
                // gestures do not also drag.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fixTranslation();
                }
                // Updated on every move, including during a pinch, so the first drag step after a
                // pinch uses a fresh delta instead of jumping.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue the drag from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                // A down-up with no slop-exceeding move and no pinch step is reported as a click
                // to any click listener.
                if (!moved) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the following MOVE and UP events
        // coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Keeps the image from leaving the view: centered when smaller, edges kept when larger. */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            setImageMatrix(matrix);
            return;
        }
        // Mapping the drawable's bounds through the matrix gives where the image currently lands
        // in the content area.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0, dy = 0;
        // A side no larger than the area is centered: width 500 at left 100 in a 1000-wide area
        // gives dx = 250 - 100 = 150.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
