/*
 * Each new WaveHelper replaces the static mWaveView, so the static always points at the view of
 * the latest brewing screen.
 */
package com.elvato.teplo.Model;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Keeps the brewing screen's WaveView in the static mWaveView, which BrewingMain animates the
 * water level of, and sets its waves moving (start) and stops them (cancel): the wave shift runs
 * one wavelength a second, over and over. The water level is left as it is.
 */
public class WaveHelper {

    public static WaveView mWaveView;

    private final ObjectAnimator mWaveShiftAnimator;

    public WaveHelper(WaveView waveView) {
        mWaveView = waveView;
        // ObjectAnimator finds setWaveShiftRatio through this property name, so renaming that
        // setter stops the waves. The jump from 1 back to 0 is seamless because the sine repeats
        // every whole wavelength.
        mWaveShiftAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        mWaveShiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mWaveShiftAnimator.setDuration(1000);
        mWaveShiftAnimator.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        mWaveShiftAnimator.start();
    }

    public void cancel() {
        mWaveShiftAnimator.cancel();
    }
}
