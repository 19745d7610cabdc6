/*
 * Exponentially smooths the per-tick remaining count toward the real value. It keeps the previous
 * and current smoothed values so fraction can interpolate between them by partial tick. Big
 * changes, empty or full values, time gaps and capacity shifts snap to the real value instead of
 * easing.
 */
package com.gallerio.psi;

/** Turns noisy snapshots of the server's remaining Haki into a stable visual fraction for Haki Bar's fill. */
public final class HakiDisplay {
    private long lastTick = Long.MIN_VALUE;
    private int lastReal;
    private int capacity;
    private double current;
    private double previous;

    public void clear() { lastTick = Long.MIN_VALUE; capacity = 0; previous = current = 0; }

    public void sample(long tick, int realRemaining, int max, double seconds) {
        realRemaining = Math.max(0, Math.min(max, realRemaining));
        // A reset happens on first use, when time goes backwards, after a gap over 200 ticks, or
        // when capacity moves more than 5%, for example from 1000 to 1060.
        boolean reset = capacity <= 0 || tick < lastTick || (lastTick != Long.MIN_VALUE && tick - lastTick > 200)
                || Math.abs((long) max - capacity) > capacity * 0.05;
        if (reset) previous = current = realRemaining;
        else {
            if (max != capacity) {
                // Small capacity changes rescale the stored values so the fill keeps its
                // proportion.
                double s = (double) max / capacity; current *= s; previous *= s; lastReal = (int) Math.round(lastReal * s);
            }
            previous = current;
            // Per-tick blend factor: 0.35 seconds gives 1 - exp(-1/7), about 0.13 of the remaining
            // gap closed each tick.
            double alpha = 1.0 - Math.exp(-1.0 / (20.0 * Math.max(0.05, seconds)));
            // Empty/full states and changes larger than ~8% of the bar jump instead of lagging
            // behind the real value. Smaller changes smooth.
            if (realRemaining == 0 || realRemaining == max
                    || Math.abs((long) realRemaining - lastReal) > max * 0.08) previous = current = realRemaining;
            else current += (realRemaining - current) * alpha;
        }
        capacity = max; lastReal = realRemaining; lastTick = tick;
    }

    public double fraction(float partialTick) {
        if (capacity <= 0) return -1;
        double f = (previous + (current - previous) * Math.max(0, Math.min(1, partialTick))) / capacity;
        return Math.max(0, Math.min(1, f));
    }
}
