/*
 * Turns fling gestures into numbered swipe directions for a SwipeListener and sends confirmed
 * single taps back to the owning activity. The GestureDetector built in the constructor routes its
 * callbacks here, so the activity must feed its touch events into detector for anything to fire.
 */
package com.valtetro.android;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Thresholds compared against MotionEvent coordinates in pixels and fling velocities in pixels
     * per second.
     */
    private int minDistance = 100;
    private int maxOffset = 350;
    private int minVelocity = 100;

    private Activity activity;
    GestureDetector detector;
    private SwipeListener listener; // the listener

    int swipeMode = 2;
    boolean swipeEnabled = true;
    boolean tapped = false;

    public interface SwipeListener {
        public void onSwipe(int direction);
    }

    public SwipeGestureListener(Activity activity, SwipeListener listener){
        this.activity = activity;
        this.detector = new GestureDetector(this.activity, this);
        this.listener = listener;
    }

    /**
     * A fling that moves more than 350 on both axes is ignored as diagonal, and horizontal wins
     * when both axes qualify. The codes are 3 for right to left, 4 for left to right, 1 for bottom
     * to top and 2 for top to bottom. Example: dx 200, dy 40, velocityX 500, moving right to left,
     * gives 3.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        float dx = Math.abs(e1.getX() - e2.getX());
        float dy = Math.abs(e1.getY() - e2.getY());

        boolean result = false;
        if (dx > maxOffset && dy > maxOffset)
        {
            return false;
        } else {
            float absVelocityX = Math.abs(velocityX);
            float absVelocityY = Math.abs(velocityY);

            if (absVelocityX > minVelocity && dx > minDistance && dy <= maxOffset) {

                if (e1.getX() > e2.getX()) // right to left
                {
                    listener.onSwipe(3);
                } else {
                    listener.onSwipe(4);
                }
                result = true;
            } else if (absVelocityY > minVelocity && dy > minDistance && dx <= maxOffset) {
                if (e1.getY() > e2.getY()) // bottom to top
                {
                    listener.onSwipe(1);
                } else {
                    listener.onSwipe(2);
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        tapped = true;
        return false;
    }

    /**
     * Returning true marks double-tap events as handled.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    /**
     * Only in swipeMode 2, the confirmed tap is sent again to the activity with its action
     * replaced by -13. The passed event object itself is changed.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        if (swipeMode == 2)
        {
            e.setAction(-13);
            activity.dispatchTouchEvent(e);
        }

        return false;
    }
}
