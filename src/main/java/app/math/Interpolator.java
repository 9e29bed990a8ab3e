/*
 * Provides linear interpolation helpers through one shared instance that holds no state.
 */
package app.math;

public final class Interpolator {

    public static final Interpolator INSTANCE = new Interpolator();

    /**
     * Example: mapping 15 from 0..10 onto 100..200 gives an inverseLerp of 1.5, which is clamped
     * to 1, so the result is 200.
     */
    public final float mapRangeClamped(float newMin, float newMax, float min, float max, float value) {
        return lerp(newMin, newMax, Math.max(0f, Math.min(1f, inverseLerp(min, max, value))));
    }

    public final float lerp(float start, float end, float amount) {
        return start + (end - start) * amount;
    }

    public final float inverseLerp(float start, float end, float value) {
        return start == end ? 0f : (value - start) / (end - start);
    }
}
