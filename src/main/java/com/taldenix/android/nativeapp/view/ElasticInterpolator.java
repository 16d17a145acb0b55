/*
 * Turns animation progress from 0 to 1 into an elastic curve, a sine wave whose amplitude grows or
 * decays exponentially, so the value overshoots and oscillates near one or both ends while the
 * endpoints stay exactly 0 and 1.
 */
package com.taldenix.android.nativeapp.view;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

	private EasingType.Type type;
	private float amplitude;
	private float period;

	public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	@Override
	public float getInterpolation(float input) {

		// A null type matches no branch and yields 0 for every input.
		return (type == EasingType.Type.IN) ? in(input, amplitude, period) : (type == EasingType.Type.OUT) ? out(
				input, amplitude, period) : (type == EasingType.Type.INOUT) ? inout(input, amplitude, period) : 0.0f;
	}

	private float in(float t, float a, float p) {
		float val = 0;

		if (t == 0) return val;
		else if (t >= 1) return 1;

		float s;
		if (p == 0) p = 0.3f;
		// Amplitudes below 1 are raised to 1 with a quarter-period phase; larger ones take their
		// phase from asin(1/a), so the oscillating end still meets its endpoint value exactly.
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		val = (float) -(a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s) * (2 * Math.PI) / p));
		return val;
	}

	private float out(float t, float a, float p) {
		float val = 0;

		if (t == 0) return val;
		else if (t >= 1) return 1;

		float s;
		if (p == 0) p = 0.3f;
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		val = (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / p) + 1);

		return val;
	}

	private float inout(float t, float a, float p) {
		float val = 0;

		if (t == 0) return val;
		else if (t >= 1) return 1;

		float s;
		if (p == 0) p = 0.45000002f;
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));

		// t is doubled so each half runs a full curve: the first half is the in curve scaled by
		// 0.5, the second the out curve scaled by 0.5 and lifted to end at 1.
		if ((t *= 2) < 1) val = (float) (-0.5 * (a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s) * (2 * Math.PI) / p)));
		else val = (float) (a * Math.pow(2, -10 * (t -= 1)) * Math.sin((t - s) * (2 * Math.PI) / p) * 0.5 + 1);
		return val;
	}
}
