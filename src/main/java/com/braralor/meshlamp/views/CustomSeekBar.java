/*
 * Keeps a position clamped to 0..1 and draws it as a grey track with an orange filled part and a
 * round knob. A touch and setPosition both pass through update, which clamps, redraws and reports
 * the position along with where it came from. The track is inset by half the view's height at each
 * end so that the knob stays inside the view.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar whose position (0..1) follows a touch or drag across its width.
 */
public class CustomSeekBar extends View {
    /**
     * Receives the position, 0..1.
     */
    public interface OnPositionChangedListener {
        void onPositionChanged(float position, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position;
    private OnPositionChangedListener listener;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    public void setPosition(float position) {
        update(position, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        // The position maps from 0..1 to r..width-r. For example, with width 300 and height 40, r
        // is 20, and position 0.5 gives x = 20 + 0.5 × 260 = 150.
        float x = r + position * (getWidth() - 2 * r);
        paint.setStrokeWidth(r / 2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(r, r, getWidth() - r, r, paint);
        paint.setColor(0xFFFFA000);
        canvas.drawLine(r, r, x, r, paint);
        canvas.drawCircle(x, r, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The width check prevents a division by zero before layout.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && getWidth() > 0) {
            // The touch x is taken as a share of the whole width. x = 75 of 300 gives 0.25, and a
            // drag past either edge clamps to 0 or 1.
            update(event.getX() / getWidth(), true);
        }
        // Returning true keeps the MOVE events of the drag coming to this view.
        return true;
    }

    private void update(float p, boolean fromUser) {
        // An out-of-range value such as setPosition(1.4) is stored as 1. The listener is called
        // even when the value has not changed.
        position = Math.max(0f, Math.min(1f, p));
        invalidate();
        if (listener != null) {
            listener.onPositionChanged(position, fromUser);
        }
    }
}
