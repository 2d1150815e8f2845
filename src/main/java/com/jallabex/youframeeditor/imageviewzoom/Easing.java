package com.jallabex.youframeeditor.imageviewzoom;

/**
 * Callers pass time, start value, total change and duration in consistent units.
 */
public interface Easing {

    /**
     * @param t Current time step, in arbitrary units (but the same units as used in the duration parameter).
     * @param b Starting value, in arbitrary units (but in same units used for other parameters).
     * @param c Total change in values (the same arbitrary units in which b is measured), complete change is b+c.
     * @param d Total length of time motion takes to complete, in arbitrary time units (same units used for t).
     * @return Current value.
     */
    public double easeIn(double t, double b, double c, double d);


    public double easeOut(double t, double b, double c, double d);


    public double easeInOut(double t, double b, double c, double d);

}
