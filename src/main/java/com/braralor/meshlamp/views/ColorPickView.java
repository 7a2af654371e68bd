/*
 * Turns a touch on a round view into a picked point {hue, saturation, value}. Hue comes from the
 * touch's angle around the centre, saturation from its distance over the radius, and value is
 * always 1. onSizeChanged builds the gradients for the current size, and onDraw skips drawing
 * until that has happened. Touches and setPoint both go through update, which stores hue and
 * saturation, redraws the ring mark there and passes a new array to the listener with fromUser
 * telling the two sources apart.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braralor.meshlamp.util.AngleMath;

/**
 * Round colour picker: a touch picks {hue, saturation, value}, each 0..1, on a colour wheel or on a
 * warm-to-cold disc where the distance from the centre is the warm share.
 */
public class ColorPickView extends View {
    /**
     * Receives the picked point {hue, saturation, value}, each 0..1.
     */
    public interface OnColorChangedListener {
        void onColorChanged(float[] point, boolean fromUser);
    }

    /**
     * Red sits at both ends, so the sweep closes with no seam at 0/360°. With null positions the
     * seven colours are spaced evenly, one every 60°, starting at 3 o'clock and turning clockwise
     * on screen.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};
    private static final int COLD = 0xFFE8F0FF;
    private static final int WARM = 0xFFFFB347;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius of the ring mark, 8 dp converted to pixels by the screen density.
     */
    private final float markRadius;
    private Shader hueShader;
    private Shader whiteShader;
    private Shader warmShader;
    private boolean wheel = true;
    /**
     * hue and saturation are 0..1 and place the mark; value is not stored, so the mark ignores it.
     */
    private float hue;
    private float saturation;
    private OnColorChangedListener listener;

    public ColorPickView(Context context) {
        this(context, null);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        markRadius = 8 * density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2 * density);
        ring.setColor(Color.DKGRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * True shows the colour wheel (the default), false the warm-to-cold disc.
     */
    public void setBackgroundImg(boolean colorWheel) {
        // Changes only the background: the mark stays where it is and the listener is not called.
        wheel = colorWheel;
        invalidate();
    }

    /**
     * Moves the mark to hsv as given by DeviceUtil.rgbToHsv (hue in degrees) and reports it.
     */
    public void setPoint(float[] hsv) {
        // Hue arrives in degrees and is scaled to 0..1. For example, {340, 0.75, v} gives hue
        // 0.944, which draws the mark at 340° and three quarters of the radius.
        update(hsv[0] / 360, hsv[1], hsv[2], false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = w / 2f;
        float cy = h / 2f;
        float r = Math.min(w, h) / 2f;
        // With a zero size the gradients are not built, so onDraw keeps returning early until a
        // real size arrives.
        if (r <= 0) {
            return;
        }
        hueShader = new SweepGradient(cx, cy, HUES, null);
        // Opaque white at the centre fades to transparent at the rim. Drawn over the hue sweep, it
        // makes the colour grow stronger the farther a point is from the centre.
        whiteShader = new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        warmShader = new RadialGradient(cx, cy, r, COLD, WARM, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hueShader == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setShader(wheel ? hueShader : warmShader);
        canvas.drawCircle(cx, cy, r, paint);
        if (wheel) {
            paint.setShader(whiteShader);
            canvas.drawCircle(cx, cy, r, paint);
        }
        // Both backgrounds use the same polar placement, so on the disc the mark also sits where
        // the touch was.
        double angle = Math.toRadians(hue * 360);
        canvas.drawCircle(cx + (float) (Math.cos(angle) * saturation * r),
                cy + (float) (Math.sin(angle) * saturation * r), markRadius, ring);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            float r = Math.min(getWidth(), getHeight()) / 2f;
            // angleDegrees gives the angle as -180..180 with y pointing down. Adding 360 and
            // taking the remainder maps it to 0..360, then dividing by 360 gives 0..1. For
            // example, -135 becomes 225, which gives 0.625.
            float h = (float) ((AngleMath.angleDegrees(dx, dy) + 360) % 360 / 360);
            // In a 200 px view (r = 100), a touch 30 px right of the centre gives hue 0 and
            // saturation 0.3. A touch outside the circle is capped at 1.
            update(h, Math.min(1f, (float) Math.hypot(dx, dy) / r), 1f, true);
        }
        // The view claims every gesture, so it keeps receiving the MOVE events of a drag.
        return true;
    }

    private void update(float h, float s, float v, boolean fromUser) {
        hue = h;
        saturation = s;
        invalidate();
        if (listener != null) {
            // Each call builds a new array, so a listener can keep the one it receives.
            listener.onColorChanged(new float[]{h, s, v}, fromUser);
        }
    }
}
