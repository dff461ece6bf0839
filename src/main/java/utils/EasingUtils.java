/*
 * Interpolation curves. Most map progress t, meant to be in 0..1, from a to b without clamping, so
 * t outside that range extrapolates. smoothstep clamps its input, and overstep returns a 0..1
 * envelope over time.
 */
package utils;

public class EasingUtils {
	public static float smoothstep(float edge0, float edge1, float x) {
		// Scale, bias and saturate x to 0..1 range
		x = MathUtils.clamp((x - edge0) / (edge1 - edge0));
		// Evaluate polynomial
		return x * x * (3 - 2 * x);
	}

	public static float linear (float a, float b, float t) {
		return a + (b - a) * t;
	}

	public static float inOutCubic(float a, float b, float t) {
		t *= 2;
		if (t < 1) { // halfway mark
			// Below the halfway mark the curve eases in toward the midpoint; the second half
			// mirrors it. Example: a 0, b 10, t 0.75 gives t 1.5, then -0.5, and 5 * (-0.125 + 2)
			// = 9.375.
			return (b-a) / 2 * t*t*t + a;
		} else {
			t -= 2;
			return (b-a) / 2 * (t*t*t + 2) + a;
		}
	}

	public static float outExpo(float a, float b, float t) {
		// At t 1 this gives a + (b - a) * (1 - 1/1024), just short of b.
		return (float) ((b-a) * (-Math.pow(2,(-10 * t)) + 1) + a);
	}

	public static float outQuad(float a, float b, float t) {
		return -(b-a) * t*(t-2) + a;
	}

	public static float inQuad(float a, float b, float t) {
		return (b-a) * t*t + a;
	}

	public static float inCubic(float a, float b, float t) {
		return (b-a) * t*t*t + a;
	}

	/** From 0 to poppedUpTime rises linearly from 0 to 1, until stillTime oscillates around 1, holds 1 until
	 * popDownTime and then falls linearly towards 0 at fullTime
	 */
	public static float overstep(float poppedUpTime, float stillTime, float popDownTime, float fullTime, float x) {
		return overstep(poppedUpTime, stillTime, popDownTime, fullTime, x, 0.1f);
	}

	public static float overstep(float poppedUpTime, float stillTime, float popDownTime, float fullTime, float x, float overstep) {
		if (x <= poppedUpTime) {
			return x / poppedUpTime;
		} else if (x <= stillTime) {
			float pp = (x - poppedUpTime) / (stillTime - poppedUpTime);
			// A sine wobble around 1 whose amplitude shrinks linearly from overstep to 0 as pp
			// runs to 1.
			return 1 + (float) Math.sin(pp * 20) * overstep * (1 - pp);
		} else if (x > popDownTime) {
			float pp = (x - popDownTime) / (fullTime - popDownTime);
			return 1 - pp;
		} else {
			return 1;
		}
	}
}
