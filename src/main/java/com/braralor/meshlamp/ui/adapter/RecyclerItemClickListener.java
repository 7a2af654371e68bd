/*
 * Turns raw touches on a RecyclerView into single-tap, long-press and double-tap callbacks that
 * carry the ViewHolder under the finger. Every event is fed to a GestureDetectorCompat, whose
 * listener finds the child view at the event's coordinates and hands its holder to one of three
 * abstract methods. A gesture over empty space between cells produces no callback.
 */
package com.braralor.meshlamp.ui.adapter;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;

    public RecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(this.recyclerView.getContext(),
                new GestureListener());
    }

    public abstract void onItemClick(RecyclerView.ViewHolder holder);

    public abstract void onItemLongPress(RecyclerView.ViewHolder holder);

    public abstract void onItemDoubleTap(RecyclerView.ViewHolder holder);

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        // Returning false never claims the gesture, so the RecyclerView keeps scrolling and its
        // children still receive their own clicks while the detector only observes the stream.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // findChildViewUnder returns null when no cell lies under the point, and then no
            // callback is made.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                RecyclerItemClickListener.this.onItemDoubleTap(holder);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                RecyclerItemClickListener.this.onItemLongPress(holder);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                RecyclerItemClickListener.this.onItemClick(holder);
            }
            return true;
        }
    }
}
