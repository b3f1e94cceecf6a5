/*
 * Draws a ring of 64 radial ticks that fills in as a scan advances and ends with a check mark on
 * success. startScan runs a linear 0 to 1 animator whose value lights ticks clockwise from the top
 * and moves a brighter head around the ring twice; onComplete runs only if the animator ends
 * without being cancelled. reset, showSuccess, a new startScan and detaching all cancel the
 * running animator first. showSuccess lights every tick in the accent colour and draws a check
 * mark inside the ring.
 */
package com.example.cryptoinvest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Animated ring of tick marks. Progress lights the ticks while a head sweeps around the edge;
 * success shows a check mark.
 */
public final class FaceScanRingView extends View {

    /**
     * Ticks sit 360/64 = 5.625 degrees apart.
     */
    private static final int TICKS = 64;
    private static final float SWEEP_TURNS = 2f;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path checkPath = new Path();

    private int accentColor = Color.WHITE;
    private int idleColor = Color.GRAY;
    /**
     * Fraction of the scan from 0 to 1; it decides how many ticks are lit.
     */
    private float progress;
    /**
     * Head angle in degrees, from 0 up to 360 times SWEEP_TURNS, so 720 at the end of a scan.
     */
    private float sweep;
    private boolean succeeded;
    private ValueAnimator animator;

    public FaceScanRingView(Context context) {
        super(context);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setColors(int accent, int idle) {
        accentColor = accent;
        idleColor = idle;
        invalidate();
    }

    public void reset() {
        cancelAnimation();
        progress = 0f;
        sweep = 0f;
        succeeded = false;
        invalidate();
    }

    public void startScan(long durationMillis, Runnable onComplete) {
        // Cancelling first stops the previous animator, and its cancelled flag keeps its
        // onComplete from running.
        cancelAnimation();
        succeeded = false;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            // Example: progress 0.5 gives a sweep of 360, so the head has finished one full turn
            // halfway through the scan.
            sweep = progress * 360f * SWEEP_TURNS;
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel as well, so this flag
            // tells a cancelled scan from one that finished.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onComplete != null) onComplete.run();
            }
        });
        animator.start();
    }

    public void showSuccess() {
        cancelAnimation();
        progress = 1f;
        succeeded = true;
        invalidate();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it no longer updates or invalidates a view that has left the
        // window.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring is inset 2dp from the smaller half-dimension so rounded stroke caps stay inside
        // the view.
        float outer = Math.min(cx, cy) - dp(2f);
        // A view too small to hold the ring draws nothing.
        if (outer <= 0f) return;
        float tickLength = dp(11f);
        float inner = outer - tickLength;
        tickPaint.setStrokeWidth(dp(2.5f));

        // Rounding maps progress to a tick count: 0.5 lights 32 of the 64 ticks.
        int lit = Math.round(progress * TICKS);
        for (int i = 0; i < TICKS; i++) {
            // Tick 0 sits at -90 degrees, the top, and since screen y points down, later ticks run
            // clockwise.
            double angle = Math.toRadians(-90 + i * (360.0 / TICKS));
            float cosA = (float) Math.cos(angle);
            float sinA = (float) Math.sin(angle);
            if (succeeded || i < lit) {
                if (succeeded) {
                    tickPaint.setColor(accentColor);
                } else {
                    // Freshly lit ticks are brightest; older ticks settle to a calm ring.
                    float fade = Math.max(0.45f, 1f - (lit - i) / (float) TICKS);
                    tickPaint.setColor(Color.argb(Math.round(Color.alpha(accentColor) * fade),
                            Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)));
                }
            } else {
                tickPaint.setColor(idleColor);
            }
            canvas.drawLine(cx + cosA * inner, cy + sinA * inner,
                    cx + cosA * outer, cy + sinA * outer, tickPaint);
        }

        // The head shows only during a scan that has started; success hides it.
        if (!succeeded && progress > 0f) {
            // Sweep head, turning SWEEP_TURNS times per scan.
            double angle = Math.toRadians(-90 + sweep);
            float cosA = (float) Math.cos(angle);
            float sinA = (float) Math.sin(angle);
            tickPaint.setColor(accentColor);
            tickPaint.setStrokeWidth(dp(3.5f));
            // The head begins 0.35 of a tick length inside the tick ring, so it reaches further
            // inward than the ticks.
            float from = inner - tickLength * 0.35f;
            canvas.drawLine(cx + cosA * from, cy + sinA * from,
                    cx + cosA * outer, cy + sinA * outer, tickPaint);
        }

        if (succeeded) {
            // The check is scaled to 46% of the inner radius, so it stays clear of the ticks at
            // any view size.
            float r = inner * 0.46f;
            checkPaint.setColor(accentColor);
            checkPaint.setStrokeWidth(dp(5f));
            checkPath.reset();
            checkPath.moveTo(cx - r * 0.62f, cy + r * 0.05f);
            checkPath.lineTo(cx - r * 0.16f, cy + r * 0.52f);
            checkPath.lineTo(cx + r * 0.66f, cy - r * 0.46f);
            canvas.drawPath(checkPath, checkPaint);
        }
    }

    private float dp(float value) {
        // Converts density-independent pixels to pixels using the display density.
        return value * getResources().getDisplayMetrics().density;
    }
}
