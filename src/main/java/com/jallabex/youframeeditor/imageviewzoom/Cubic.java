package com.jallabex.youframeeditor.imageviewzoom;

/**
 * Cubic easing curves. Each maps time 0..d onto b..b+c. A zero d makes the double division give
 * infinity or NaN, not an exception.
 */
public class Cubic implements Easing {
    /**
	 * Easing equation function for a cubic (t^3) easing out: decelerating from
	 * zero velocity.
	 * 
	 * @param time the current time, in arbitrary units (but the same units as used in the duration parameter).
     * @param b the beginning position. Starting value, in arbitrary units (but in same units used for other parameters).
     * @param c the total change in position. Total change in values (the same arbitrary units in which b is measured),
     *            complete change is b+c.
     * @param d the duration of the motion. Total length of time motion takes to complete, in arbitrary time units (same units used for time).
	 * @return the correct value.
	 */
    @Override
	public double easeOut(double time, double b, double c, double d) {
        // Shifts t into -1..0, so time 0 gives b and time d gives b+c. Halfway, t is -0.5, which
        // gives c*0.875+b.
        double t = time/d-1;
        return (c*(t*t*t+1) + b);
    }
	/**
	 * Easing equation function for a cubic (t^3) easing in: accelerating from
	 * zero velocity.
	 * 
	 * @param time the current time, in arbitrary units (but the same units as used in the duration parameter).
     * @param b the beginning position. Starting value, in arbitrary units (but in same units used for other parameters).
     * @param c the total change in position. Total change in values (the same arbitrary units in which b is measured),
     *            complete change is b+c.
     * @param d the duration of the motion. Total length of time motion takes to complete, in arbitrary time units (same units used for time).
	 * @return the correct value.
	 */
    @Override
	public double easeIn(double time, double b, double c, double d) {
        double t = time/d;
        return c*t*t*t + b;
    }
	/**
	 * Easing equation function for a cubic (t^3) easing in/out:
	 * acceleration until halfway, then deceleration.
	 * 
	 * @param time
	 *            the current time, in arbitrary units (but the same units as
	 *            used in the duration parameter).
	 * @param b
	 *            the beginning position. Starting value, in arbitrary units (but in same units used for other parameters).
     * @param c the total change in position. Total change in values
	 *            (the same arbitrary units in which b is measured), complete
	 *            change is b+c.
	 * @param d
	 *            the duration of the motion. Total length of time motion takes to complete, in arbitrary time units (same units used for time).
	 * @return the correct value.
	 */
    @Override
	public double easeInOut(double time, double b, double c, double d) {
        // Time is counted in half-durations, so t runs 0..2 over the whole motion.
        double t = time/(d/2);
        if(t < 1)return c/2*t*t*t + b;
        // Maps the second half onto -1..0. At t=1 both branches give b+c/2, so the curve has no
        // jump.
        t -= 2;
        return c/2*(2 + t*t*t) + b;
    }
}
