/*
 * onDraw clips to the largest circle that fits, less the border, paints the behind wave and then
 * the front wave through drawWave, and finally strokes the border. Every setter stores its value
 * and calls invalidate, so animators driving waterLevelRatio or waveShiftRatio get a redraw on
 * each frame.
 */
package com.elvato.teplo.Model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round view of water: filled from the bottom up to the water level ratio (0 empty, 1 full),
 * with two sine waves on the surface, the behind wave and the front wave in their own colours,
 * and a border circle when a border width is set. The waves move sideways as the wave shift
 * ratio goes from 0 to 1 (one wavelength; WaveHelper animates it), and BrewingMain animates the
 * level by name, "waterLevelRatio", through ObjectAnimator.
 */
public class WaveView extends View {

    // Wave height as a fraction of the view's height; the behind wave runs a quarter wavelength
    // ahead of the front wave.
    private static final float AMPLITUDE_RATIO = 0.05f;
    private static final float BEHIND_WAVE_SHIFT = 0.25f;
    private static final int WAVE_SEGMENTS = 64;

    /**
     * A new view shows water at 30 % until a level is set.
     */
    private float mWaterLevelRatio = 0.3f;
    private float mWaveShiftRatio = 0f;
    private int mBorderWidth = 0;

    private final Paint mBehindWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrontWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    private final Path mClipPath = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both default paints use one colour at two alphas, with the behind wave fainter.
        // setWaveColor replaces them.
        mBehindWavePaint.setColor(Color.parseColor("#403B9DD8"));
        mFrontWavePaint.setColor(Color.parseColor("#803B9DD8"));
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public float getWaterLevelRatio() {
        return mWaterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        // Clamped to 0..1, so an animator that overshoots to 1.2 draws a full view rather than
        // water above the top.
        mWaterLevelRatio = Math.max(0f, Math.min(1f, waterLevelRatio));
        invalidate();
    }

    public float getWaveShiftRatio() {
        return mWaveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        // Not clamped: the sine repeats every whole wavelength, so 1.25 draws the same as 0.25.
        mWaveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        mBehindWavePaint.setColor(behindWaveColor);
        mFrontWavePaint.setColor(frontWaveColor);
        invalidate();
    }

    public void setBorder(int width, int color) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is 0 and there is nothing to draw.
        if (width == 0 || height == 0) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        // A 300 × 200 view gives a circle of radius 100 centred at (150, 100).
        float radius = Math.min(width, height) / 2f;

        canvas.save();
        mClipPath.reset();
        // The clip sits inside the border, so the water never runs under the stroke.
        mClipPath.addCircle(cx, cy, radius - mBorderWidth, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        drawWave(canvas, mBehindWavePaint, mWaveShiftRatio + BEHIND_WAVE_SHIFT);
        drawWave(canvas, mFrontWavePaint, mWaveShiftRatio);
        canvas.restore();

        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so radius minus half the width keeps it wholly
            // inside the view.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    /**
     * Fills below one wavelength of a sine wave across the view, centred on the water level and
     * shifted by shiftRatio wavelengths.
     */
    private void drawWave(Canvas canvas, Paint paint, float shiftRatio) {
        int width = getWidth();
        int height = getHeight();
        // Worked: on a view 200 px high at ratio 0.3, the surface sits 140 px from the top and the
        // waves rise and fall 10 px around it.
        float level = height * (1f - mWaterLevelRatio);
        float amplitude = height * AMPLITUDE_RATIO;

        mWavePath.reset();
        // The path starts at the bottom left, follows the wave across and closes along the bottom,
        // so everything below the surface is filled. The clip then trims it to the circle.
        mWavePath.moveTo(0, height);
        for (int i = 0; i <= WAVE_SEGMENTS; i++) {
            float x = width * i / (float) WAVE_SEGMENTS;
            double angle = 2 * Math.PI * ((float) i / WAVE_SEGMENTS + shiftRatio);
            mWavePath.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        mWavePath.lineTo(width, height);
        mWavePath.close();
        canvas.drawPath(mWavePath, paint);
    }
}
