/*
 * Stand-in for com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector of Almer
 * Thie's "Android multitouch gesture detectors", which is not served by any public repository.
 * Only what the app calls: it follows the focus point (the mean of the pointers down) from one
 * touch event to the next and reports each move with getFocusDelta().
 */
package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

    /**
     * Receives the moves of the focus point.
     */
    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    /**
     * A listener that accepts every move and does nothing; override what you need.
     */
    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private PointF lastFocus;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Feeds one touch event; a move of the focus point is reported to the listener.
     *
     * @return true when the event was handled
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (lastFocus != null) {
                listener.onMoveEnd(this);
            }
            lastFocus = null;
            return true;
        }
        // the pointer going up no longer counts in the focus
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        PointF focus = focusOf(event, skip);
        if (lastFocus == null || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            if (lastFocus == null) {
                listener.onMoveBegin(this);
            }
            lastFocus = focus;
            return true;
        }
        focusDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
        if (listener.onMove(this)) {
            lastFocus = focus;
        }
        return true;
    }

    /**
     * @return how far the focus point moved since the last accepted move
     */
    public PointF getFocusDelta() {
        return focusDelta;
    }

    private static PointF focusOf(MotionEvent event, int skip) {
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        return count == 0 ? new PointF() : new PointF(x / count, y / count);
    }
}
