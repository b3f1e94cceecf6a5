/*
 * Draws a phone-shaped frame around its children and confines them to its screen area.
 * measureShell derives nested rectangles (body, glass, screen, and a content area inside the
 * screen's top and bottom safe margins) from the view size and sizes dependent shaders and text;
 * onMeasure, onLayout and onDraw call it. Children are measured exactly to the content rectangle
 * and placed at its top-left corner. onDraw paints shadow, buttons, metal body, glass and screen
 * fill beneath the children; dispatchDraw clips the children to the rounded screen and overlays an
 * edge highlight, status bar and island. setScreenColor picks the status-bar tint from the fill's
 * brightness.
 */
package com.example.cryptoinvest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Draws a metal phone body with a Dynamic Island around the app content and
 * lays the children out inside the device's screen area.
 *
 * <p>The status bar tint follows the screen colour.
 */
public final class IphoneFrameView extends FrameLayout {

    /**
     * Size ratios, each multiplied by a current width: the radius, rail and glass ratios by the
     * body width, every other ratio except ISLAND_ASPECT by the screen width. ISLAND_ASPECT is the
     * island's width divided by its height.
     */
    private static final float RADIUS_RATIO = 0.15f;
    private static final float RAIL_RATIO = 0.015f;
    private static final float GLASS_RATIO = 0.02f;
    private static final float ISLAND_WIDTH_RATIO = 0.32f;
    private static final float ISLAND_ASPECT = 3.38f;
    private static final float ISLAND_TOP_RATIO = 0.03f;
    private static final float CONTENT_TOP_SAFE_RATIO = 0.14f;
    private static final float CONTENT_BOTTOM_SAFE_RATIO = 0.055f;
    private static final float STATUS_INSET_RATIO = 0.076f;
    private static final float STATUS_TEXT_RATIO = 0.045f;

    /**
     * GLASS_BLACK fills the glass ring; the METAL colours are the stops of the horizontal body and
     * side-button gradients built in measureShell.
     */
    private static final int GLASS_BLACK = 0xFF08080B;
    private static final int METAL_EDGE = 0xFF4E4F56;
    private static final int METAL_RAIL = 0xFFA6A7AF;
    private static final int METAL_SPEC = 0xFFF1F2F6;
    private static final int METAL_CORE = 0xFF6E6F77;

    /**
     * Paint styles are set once in the constructor; colours, stroke widths and shaders that depend
     * on size or screen colour are updated later by setStatusBarTint, measureShell or the draw
     * helpers.
     */
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint screenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint edgeLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint islandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint islandRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lensPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint batteryShellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint batteryTermPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Geometry recomputed by measureShell. scratch is shared by every drawing helper for temporary
     * shapes, so a helper must read what it needs from it before setting it again.
     */
    private final RectF body = new RectF();
    private final RectF glass = new RectF();
    private final RectF screen = new RectF();
    private final RectF content = new RectF();
    private final RectF scratch = new RectF();
    private final Path screenPath = new Path();

    /**
     * Radii stay concentric: glassRadius is bodyRadius minus rail and screenRadius is glassRadius
     * minus the glass inset, so each curve keeps an even gap to the one outside it.
     */
    private float bodyRadius;
    private float rail;
    private float glassRadius;
    private float screenRadius;

    public IphoneFrameView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default when it has no background; clearing that flag lets
        // the phone body be painted.
        setWillNotDraw(false);

        shadowPaint.setStyle(Paint.Style.FILL);
        bodyPaint.setStyle(Paint.Style.FILL);
        glassPaint.setStyle(Paint.Style.FILL);
        glassPaint.setColor(GLASS_BLACK);
        screenPaint.setStyle(Paint.Style.FILL);
        screenPaint.setColor(Color.BLACK);
        buttonPaint.setStyle(Paint.Style.FILL);
        edgeLightPaint.setStyle(Paint.Style.STROKE);
        islandPaint.setStyle(Paint.Style.FILL);
        islandPaint.setColor(Color.BLACK);
        islandRimPaint.setStyle(Paint.Style.STROKE);
        islandRimPaint.setColor(0x12FFFFFF);
        lensPaint.setStyle(Paint.Style.FILL);
        timePaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        iconFillPaint.setStyle(Paint.Style.FILL);
        iconStrokePaint.setStyle(Paint.Style.STROKE);
        iconStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        batteryShellPaint.setStyle(Paint.Style.STROKE);
        batteryTermPaint.setStyle(Paint.Style.FILL);

        // White status-bar content matches the default black screen fill until setScreenColor is
        // called.
        setStatusBarTint(Color.WHITE);
    }

    public void setScreenColor(int color) {
        screenPaint.setColor(color);
        // Perceived brightness with weights 0.299, 0.587 and 0.114; alpha is ignored. A light fill
        // such as 0xFFF2F2F7 gives about 0.95, above 0.6, so the status bar turns near-black;
        // black gives 0 and keeps white.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255.0;
        setStatusBarTint(luminance > 0.6 ? 0xFF1C1C1E : Color.WHITE);
    }

    private void setStatusBarTint(int color) {
        timePaint.setColor(color);
        iconFillPaint.setColor(color);
        iconStrokePaint.setColor(color);
        // Battery outline and terminal use 42% of the tint's alpha, so opaque white becomes alpha
        // 107 of 255; text and filled icons keep full alpha.
        int tint = Color.argb(Math.round(Color.alpha(color) * 0.42f),
                Color.red(color), Color.green(color), Color.blue(color));
        batteryShellPaint.setColor(tint);
        batteryTermPaint.setColor(tint);
        // New colours only show on the next draw, so the view is invalidated here.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Without exact sizes plain FrameLayout measuring picks the size. The children are then
        // measured again to the content area of that size, where onLayout places them.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                || width <= 0 || height <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            // If even the fallback yields no size, the dimension stored by super stays and shell
            // geometry and child re-measuring are skipped.
            if (width <= 0 || height <= 0) return;
        }

        // Fills content, which the child specs below are built from.
        measureShell(width, height);

        // The child always receives the same safe screen size.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.round(content.width()), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.round(content.height()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                // GONE children are skipped here and in onLayout.
                getChildAt(i).measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry is recomputed from the final size, which can differ from the size seen in
        // onMeasure.
        measureShell(getWidth(), getHeight());
        // With no screen rectangle yet, for example before any positive size, normal FrameLayout
        // placement is used.
        if (screen.isEmpty()) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        // Every visible child's top-left corner goes to the content rectangle's corner with its
        // measured size; layout gravity and margins are not applied.
        int x = Math.round(content.left);
        int y = Math.round(content.top);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
    }

    private void measureShell(int width, int height) {
        // A zero or negative size leaves all rectangles and shaders as they were.
        if (width <= 0 || height <= 0) return;

        // Outer margins come from the width alone, the top at 0.7 and the bottom at 1.3 times the
        // side margin. For a 1080x2340 view: side 32.4, body 1015.2 wide with radius 152.28 and
        // rail 15.23; the 20.30 glass inset gives a screen 944.14 wide with radius 116.75; content
        // loses 132.18 at top and 51.93 at bottom, so children get 944 x 2020.
        float side = width * 0.03f;
        float top = side * 0.7f;
        float bottom = side * 1.3f;
        body.set(side, top, width - side, height - bottom);
        bodyRadius = body.width() * RADIUS_RATIO;
        rail = body.width() * RAIL_RATIO;

        float glassInset = body.width() * GLASS_RATIO;
        glass.set(body.left + rail, body.top + rail, body.right - rail, body.bottom - rail);
        glassRadius = bodyRadius - rail;

        screen.set(glass.left + glassInset, glass.top + glassInset,
                glass.right - glassInset, glass.bottom - glassInset);
        screenRadius = glassRadius - glassInset;

        float topSafe = screen.width() * CONTENT_TOP_SAFE_RATIO;
        float bottomSafe = screen.width() * CONTENT_BOTTOM_SAFE_RATIO;
        content.set(screen.left, screen.top + topSafe,
                screen.right, screen.bottom - bottomSafe);

        // The rounded screen outline that dispatchDraw clips children to.
        screenPath.reset();
        screenPath.addRoundRect(screen, screenRadius, screenRadius, Path.Direction.CW);

        // railRatio equals RAIL_RATIO, 0.015. Stops as fractions of body width put bright
        // METAL_SPEC bands near each side, at 0.0078 and 0.9922, inside the rail, with METAL_CORE
        // in the middle; y stays 0 so the gradient varies only horizontally.
        float railRatio = rail / body.width();
        bodyPaint.setShader(new LinearGradient(body.left, 0, body.right, 0,
                new int[]{METAL_EDGE, METAL_RAIL, METAL_SPEC, METAL_RAIL,
                        METAL_CORE, METAL_RAIL, METAL_SPEC, METAL_RAIL, METAL_EDGE},
                new float[]{0f, railRatio * 0.3f, railRatio * 0.52f, railRatio * 0.74f,
                        0.5f, 1f - railRatio * 0.74f, 1f - railRatio * 0.52f,
                        1f - railRatio * 0.3f, 1f},
                Shader.TileMode.CLAMP));

        // Buttons use a simpler gradient with edge stops at half the rail fraction, 0.0075 from
        // each side.
        float buttonRatio = railRatio * 0.5f;
        buttonPaint.setShader(new LinearGradient(body.left, 0, body.right, 0,
                new int[]{METAL_EDGE, METAL_RAIL, METAL_CORE, METAL_RAIL, METAL_EDGE},
                new float[]{0f, buttonRatio, 0.5f, 1f - buttonRatio, 1f},
                Shader.TileMode.CLAMP));

        // Stroke widths never drop below one pixel on small views.
        islandRimPaint.setStrokeWidth(Math.max(1f, screen.width() * 0.0022f));
        edgeLightPaint.setStrokeWidth(Math.max(1f, glassInset * 0.34f));
        // Vertical highlight from 25% white (alpha 0x40) at the glass top fading to clear over the
        // top 35% of the glass; below that the clamped colour is transparent.
        edgeLightPaint.setShader(new LinearGradient(0, glass.top, 0,
                glass.top + glass.height() * 0.35f,
                0x40FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));

        // About 42.5 px text for the 944-px screen in the example above.
        timePaint.setTextSize(screen.width() * STATUS_TEXT_RATIO);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry may be missing if drawing comes before layout; after one retry nothing is drawn
        // while the size is still zero.
        if (body.isEmpty()) {
            measureShell(getWidth(), getHeight());
            if (body.isEmpty()) return;
        }

        // Order sets stacking: shadow first, buttons before the body so the body hides their inner
        // ends, then glass and the screen fill. Children and overlays follow in dispatchDraw.
        drawShadow(canvas);
        drawSideButtons(canvas);
        canvas.drawRoundRect(body, bodyRadius, bodyRadius, bodyPaint);
        canvas.drawRoundRect(glass, glassRadius, glassRadius, glassPaint);
        canvas.drawRoundRect(screen, screenRadius, screenRadius, screenPaint);
    }

    private void drawShadow(Canvas canvas) {
        // Ten stacked rounded rectangles, each alpha 9, spread from max down to a tenth of it;
        // overlapping layers darken toward the body, reaching about 30% opacity where all ten
        // overlap. Spread grows 0.4 upward and 0.6 downward plus a constant downset, so the shadow
        // sits lower than the body, and the corner radius grows with spread to stay parallel. For
        // body width 1015.2, max is 30.46 and downset 13.71.
        float max = body.width() * 0.03f;
        float downset = max * 0.45f;
        for (int i = 10; i >= 1; i--) {
            float spread = max * i / 10f;
            shadowPaint.setColor(Color.argb(9, 0, 0, 0));
            scratch.set(
                    body.left - spread,
                    body.top - spread * 0.4f + downset,
                    body.right + spread,
                    body.bottom + spread * 0.6f + downset);
            canvas.drawRoundRect(scratch, bodyRadius + spread, bodyRadius + spread,
                    shadowPaint);
        }
    }

    private void drawSideButtons(Canvas canvas) {
        // Offsets and lengths are fractions of body height: three buttons on the left, one longer
        // one on the right. Each sticks out by 0.8% of body width.
        float height = body.height();
        float length = body.width() * 0.008f;
        float radius = length * 0.6f;

        drawButton(canvas, true, height * 0.150f, height * 0.032f, length, radius);
        drawButton(canvas, true, height * 0.203f, height * 0.055f, length, radius);
        drawButton(canvas, true, height * 0.269f, height * 0.055f, length, radius);
        drawButton(canvas, false, height * 0.232f, height * 0.078f, length, radius);
    }

    private void drawButton(Canvas canvas, boolean leftSide, float offset,
                            float buttonHeight, float length, float radius) {
        float top = body.top + offset;
        if (leftSide) {
            // The rectangle also reaches radius into the body; the body drawn afterwards covers
            // that part, leaving only a rounded sliver outside the edge. The right side mirrors
            // this.
            scratch.set(body.left - length, top, body.left + radius, top + buttonHeight);
        } else {
            scratch.set(body.right - radius, top, body.right + length, top + buttonHeight);
        }
        canvas.drawRoundRect(scratch, radius, radius, buttonPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Before measureShell has run with a positive size the path is empty, so children draw
        // unclipped and no overlays are painted.
        if (screenPath.isEmpty()) {
            super.dispatchDraw(canvas);
            return;
        }
        // save and restoreToCount confine the clip to the children, so the edge highlight, which
        // lies on the glass outside the screen, is not cut off. Overlays come last so app content
        // never covers them.
        int saved = canvas.save();
        canvas.clipPath(screenPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saved);
        canvas.drawRoundRect(glass, glassRadius, glassRadius, edgeLightPaint);
        drawStatusBar(canvas);
        drawIsland(canvas);
    }

    private void drawIsland(Canvas canvas) {
        // For a 944.14-wide screen: island 302.12 by 89.39, its top 28.32 below the screen top,
        // with fully rounded ends of radius 44.69.
        float width = screen.width() * ISLAND_WIDTH_RATIO;
        float height = width / ISLAND_ASPECT;
        float cx = screen.centerX();
        float top = screen.top + screen.width() * ISLAND_TOP_RATIO;
        float radius = height / 2f;
        float cy = top + radius;

        scratch.set(cx - width / 2f, top, cx + width / 2f, top + height);
        canvas.drawRoundRect(scratch, radius, radius, islandPaint);
        canvas.drawRoundRect(scratch, radius, radius, islandRimPaint);

        // Lens centre sits 0.56 island heights left of the pill's right end (50.06 px in the
        // example), radius 16.54; a smaller highlight circle is offset up-left by 26% of that
        // radius. lensPaint's colour is set before each circle because one paint draws both.
        float lensX = scratch.right - height * 0.56f;
        float lensY = cy;
        float lensRadius = height * 0.185f;
        lensPaint.setColor(0xFF0E0F13);
        canvas.drawCircle(lensX, lensY, lensRadius, lensPaint);
        lensPaint.setColor(0xFF1B2030);
        canvas.drawCircle(lensX - lensRadius * 0.26f, lensY - lensRadius * 0.26f,
                lensRadius * 0.36f, lensPaint);
    }

    private void drawStatusBar(Canvas canvas) {
        float width = screen.width();
        float left = screen.left + width * STATUS_INSET_RATIO;
        float right = screen.right - width * STATUS_INSET_RATIO;
        // Vertical centre of the Dynamic Island.
        float cy = screen.top + width * ISLAND_TOP_RATIO
                + width * ISLAND_WIDTH_RATIO / ISLAND_ASPECT / 2f;

        // cy above repeats drawIsland's top plus half its height, so the two formulas must change
        // together.
        Paint.FontMetrics metrics = timePaint.getFontMetrics();
        // ascent is negative, so shifting the baseline by half of ascent plus descent centres the
        // glyph box on cy; the clock text is constant.
        canvas.drawText("9:41", left, cy - (metrics.ascent + metrics.descent) / 2f, timePaint);

        // Battery body is 6.4% of the screen width and 47% as tall as wide; the terminal's right
        // edge lands exactly on the right inset, with the gap between it and the body.
        float batteryWidth = width * 0.064f;
        float batteryHeight = batteryWidth * 0.47f;
        float termWidth = batteryHeight * 0.11f;
        float termHeight = batteryHeight * 0.36f;
        float gap = batteryHeight * 0.055f;
        float batteryRight = right - termWidth - gap;
        batteryShellPaint.setStrokeWidth(batteryHeight * 0.085f);
        scratch.set(batteryRight - batteryWidth, cy - batteryHeight / 2f,
                batteryRight, cy + batteryHeight / 2f);
        canvas.drawRoundRect(scratch, batteryHeight * 0.32f, batteryHeight * 0.32f,
                batteryShellPaint);

        RectF term = new RectF(batteryRight + gap, cy - termHeight / 2f,
                batteryRight + gap + termWidth, cy + termHeight / 2f);
        canvas.drawRoundRect(term, termWidth * 0.5f, termWidth * 0.5f, batteryTermPaint);

        float inset = batteryHeight * 0.125f;
        // fill is built from the battery rectangle still in scratch, before scratch is reused for
        // the arc icon; its width is then cut to 88%, a constant charge level.
        RectF fill = new RectF(scratch.left + inset, scratch.top + inset,
                scratch.right - inset, scratch.bottom - inset);
        fill.right = fill.left + fill.width() * 0.88f;
        canvas.drawRoundRect(fill, fill.height() * 0.25f, fill.height() * 0.25f,
                iconFillPaint);

        // The arc icon sits 2.7% of the width left of the battery and terminal. Angles run
        // clockwise from 3 o'clock: 214 plus half of 112, and 208 plus half of 124, both centre on
        // 270, straight up, around the dot; wifiCy is moved down 0.6 radii so the outer arc rises
        // to 0.4 radii above cy.
        float wifiRight = right - (batteryWidth + termWidth + gap + width * 0.027f);
        iconStrokePaint.setStrokeWidth(width * 0.0088f);
        float wifiRadius = width * 0.032f;
        float wifiCy = cy + wifiRadius * 0.6f;
        canvas.drawCircle(wifiRight - wifiRadius, wifiCy, width * 0.0068f, iconFillPaint);
        scratch.set(wifiRight - wifiRadius * 2f, wifiCy - wifiRadius,
                wifiRight, wifiCy + wifiRadius);
        canvas.drawArc(scratch, 214f, 112f, false, iconStrokePaint);
        float innerRadius = wifiRadius * 0.5f;
        scratch.set(wifiRight - wifiRadius - innerRadius, wifiCy - innerRadius,
                wifiRight - wifiRadius + innerRadius, wifiCy + innerRadius);
        canvas.drawArc(scratch, 208f, 124f, false, iconStrokePaint);

        // Signal bars sit 2.7% of the width left of the arc icon. Bar i starts (4 - i) strides of
        // bar width plus gap left of signalRight, so bars grow taller rightward on a shared
        // baseline; for a 944.14 screen the stride is 17.47 and the bars start 69.87, 52.40, 34.93
        // and 17.47 left of signalRight.
        float signalRight = wifiRight - (wifiRadius * 2f + width * 0.027f);
        float barWidth = width * 0.0115f;
        float gapBetweenBars = width * 0.007f;
        float baseline = cy + width * 0.023f;
        float[] heights = {
                width * 0.018f,
                width * 0.027f,
                width * 0.036f,
                width * 0.045f
        };
        for (int i = 0; i < heights.length; i++) {
            float barLeft = signalRight - (heights.length - i) * (barWidth + gapBetweenBars);
            scratch.set(barLeft, baseline - heights[i], barLeft + barWidth, baseline);
            canvas.drawRoundRect(scratch, barWidth * 0.35f, barWidth * 0.35f, iconFillPaint);
        }
    }
}
