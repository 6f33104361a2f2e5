/*
 * The level changes only through animateTo, which runs a ValueAnimator that updates the level and
 * phase and redraws on every frame. onDraw paints the optional back wave half a period out of
 * step, then the front wave, each as a closed path filled up from the bottom edge.
 */
package com.privera.assistant.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills the view up to a level, in percent, with a wave on top; a second, lighter wave is drawn
 * behind it when set.
 */
public class WaveProgressView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean drawSecondWave = false;
    /**
     * The filled share of the height, from 0 to 100 percent; the view starts empty.
     */
    private float level = 0;
    /**
     * The horizontal wave shift in radians, running from 0 to 4π over each animation.
     */
    private float phase = 0;
    private ValueAnimator animator;

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawSecondWave(boolean drawSecondWave) {
        this.drawSecondWave = drawSecondWave;
        invalidate();
    }

    /**
     * Moves the level to percent over ms, the wave shifting as it goes.
     */
    public void animateTo(int percent, long ms) {
        if (animator != null) {
            // The new run starts from the level reached so far, because ofFloat reads the current
            // level.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(level, percent);
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                level = (float) animation.getAnimatedValue();
                // Two full wave cycles pass during every animation, whatever its duration.
                phase = animation.getAnimatedFraction() * 4 * (float) Math.PI;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawSecondWave) {
            wavePaint.setColor(Color.argb(90, 255, 255, 255));
            // Shifting by π puts its crests under the front wave's troughs.
            drawWave(canvas, phase + (float) Math.PI);
        }
        // The front wave is more opaque (alpha 160 against 90) and drawn last, so it sits over the
        // back wave.
        wavePaint.setColor(Color.argb(160, 255, 255, 255));
        drawWave(canvas, phase);
    }

    private void drawWave(Canvas canvas, float shift) {
        int width = getWidth();
        int height = getHeight();
        // For example, level 30 in a 200 px tall view puts the surface at y = 140.
        float top = height * (1 - level / 100f);
        // The amplitude is a twentieth of the height and drops to 0 at levels 0 and 100, so an
        // empty or full view shows a flat edge.
        float amplitude = level > 0 && level < 100 ? height / 20f : 0;
        path.reset();
        path.moveTo(0, height);
        // The loop steps 4 px at a time and may stop short of the width; the lineTo to the corner
        // after the loop closes that gap.
        for (int x = 0; x <= width; x += 4) {
            // One sine period spans the full width.
            path.lineTo(x, top + amplitude * (float) Math.sin(2 * Math.PI * x / width + shift));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, wavePaint);
    }
}
