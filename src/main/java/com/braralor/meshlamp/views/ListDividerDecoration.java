/*
 * Reserves a gap of size pixels below every item, the last one included, and paints that gap with
 * the given colour. The painted rectangle follows each child's translation, so a divider moves
 * together with an item that is being animated.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider of the given size (px) and colour below each item of a RecyclerView.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final int size;
    private final Paint paint = new Paint();

    public ListDividerDecoration(Context context, int size, int color) {
        this.size = size;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider starts at the child's drawn bottom, its layout bottom plus translationY,
            // so it lines up with the offset reserved by getItemOffsets.
            float top = child.getBottom() + child.getTranslationY();
            c.drawRect(child.getLeft() + child.getTranslationX(), top,
                    child.getRight() + child.getTranslationX(), top + size, paint);
        }
    }
}
