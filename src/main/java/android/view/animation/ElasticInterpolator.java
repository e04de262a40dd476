/*
 * Maps input time to eased progress. getInterpolation clamps the ends and builds the ease-in and
 * in-out shapes from the single easeOut curve by mirroring and halving it. p and a return this, so
 * they chain after the constructor.
 */
package android.view.animation;

/**
 * Elastic easing: the value overshoots its end and settles in decaying oscillations. The type
 * picks the side that oscillates (0 ease in, 1 ease out, anything else both); p is the period and
 * a the amplitude, both as fractions of the whole run.
 */
public class ElasticInterpolator implements Interpolator {

    private final byte mType;
    private float mPeriod = 0.3f;
    private float mAmplitude = 1.0f;

    public ElasticInterpolator(byte type) {
        mType = type;
    }

    public ElasticInterpolator p(float period) {
        mPeriod = period;
        return this;
    }

    public ElasticInterpolator a(float amplitude) {
        mAmplitude = amplitude;
        return this;
    }

    @Override
    public float getInterpolation(float t) {
        if (t <= 0f || t >= 1f) {
            // Inputs at or past the ends are clamped, so the curve always starts at exactly 0 and
            // ends at exactly 1.
            return t <= 0f ? 0f : 1f;
        }
        if (mType == 0) {
            return 1f - easeOut(1f - t);
        } else if (mType == 1) {
            return easeOut(t);
        }
        // Each half runs the curve at double speed: t = 0.25 gives (1 - easeOut(0.5)) / 2.
        return t < 0.5f ? (1f - easeOut(1f - 2f * t)) / 2f : (1f + easeOut(2f * t - 1f)) / 2f;
    }

    private float easeOut(float t) {
        // An amplitude below 1 is raised to 1, which keeps asin(1 / a) within its domain.
        float a = Math.max(mAmplitude, 1f);
        // s shifts the sine so that easeOut(0) is 0: with the defaults a = 1 and p = 0.3, s =
        // 0.075 and the sine starts at sin(-pi/2) = -1.
        double s = mPeriod / (2 * Math.PI) * Math.asin(1 / a);
        return (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * 2 * Math.PI / mPeriod) + 1);
    }
}
