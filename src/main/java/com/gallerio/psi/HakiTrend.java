/*
 * Estimates how fast remaining Haki changes, in units per second, by fitting a least-squares line
 * over the last 160 ticks of samples and then blending successive fits. sample must be called
 * every tick in time order; rate and displayRemaining read the blended value and the recent
 * samples. Any discontinuity wipes the history, so rate stays 0 until enough new samples build up.
 */
package com.gallerio.psi;

import java.util.ArrayDeque;

/** Linear trend used by the Overuse Haki timer. Noisy server snapshots are fitted over a window, while state resets suppress bogus rate/ETA. */
public final class HakiTrend {
    private record Sample(long tick, int value) {}

    private final ArrayDeque<Sample> points = new ArrayDeque<>();
    private int capacity;
    private int last = Integer.MIN_VALUE;
    private long previous = Long.MIN_VALUE;
    private long lastChange = Long.MIN_VALUE;
    private long updated = Long.MIN_VALUE;
    private String mode = "";
    private double smoothed;

    public void clear() {
        points.clear(); capacity = 0; last = Integer.MIN_VALUE; updated = Long.MIN_VALUE;
        lastChange = Long.MIN_VALUE; previous = Long.MIN_VALUE; smoothed = 0; mode = "";
    }

    public void sample(long tick, int remaining, int max, String activity) {
        if (max <= 0) { clear(); return; }
        remaining = Math.max(0, Math.min(max, remaining));
        boolean modeChanged = !mode.equals(activity);
        // Time jumps, capacity changes, activity changes and large value jumps restart the trend instead of producing bogus ETAs.
        boolean discontinuity = tick < previous || tick - previous > 200 || (capacity > 0 && Math.abs((long) max - capacity) > capacity * 0.05)
                || modeChanged || (last != Integer.MIN_VALUE && Math.abs((long) remaining - last) > Math.max(500, max * 0.15));
        // The jump limit is the larger of 500 and 15% of capacity: 2000 gives 500, and 10000 gives
        // 1500. After the clear, the new activity key is stored so the next tick compares against
        // it.
        if (discontinuity) { clear(); mode = activity; }
        // After a clear, capacity is 0, so this rescaling only runs for small capacity changes
        // that kept the history.
        if (capacity > 0 && capacity != max) {
            double s = (double) max / capacity;
            ArrayDeque<Sample> converted = new ArrayDeque<>();
            for (Sample p : points) converted.addLast(new Sample(p.tick, (int) Math.round(p.value * s)));
            points.clear(); points.addAll(converted); if (last != Integer.MIN_VALUE) last = (int) Math.round(last * s); smoothed *= s;
        }
        capacity = max;
        // lastChange is the last tick the value moved. A value flat for more than 160 ticks makes
        // the rate 0.
        if (last != remaining) lastChange = tick;
        last = remaining; previous = tick;
        // Replaces a sample from the same tick rather than adding a duplicate point to the fit.
        if (!points.isEmpty() && points.peekLast().tick == tick) points.removeLast(); points.addLast(new Sample(tick, remaining));
        while (!points.isEmpty() && tick - points.peekFirst().tick > 160) points.removeFirst();
        // Refits at most once every 20 ticks, and commits only once the window spans at least 60
        // ticks.
        if (tick - updated >= 20 || updated == Long.MIN_VALUE) {
            double fitted = fit(tick);
            if (span() >= 60) {
                // Retain some history across trend updates; one snapshot must not reverse a full/empty ETA instantly.
                smoothed = (updated == Long.MIN_VALUE || smoothed == 0) ? fitted : smoothed * 0.7 + fitted * 0.3;
                updated = tick;
            }
        }
    }

    private long span() { return points.size() < 2 ? 0 : points.peekLast().tick - points.peekFirst().tick; }

    private double fit(long tick) {
        if (span() < 60) return 0;
        if (tick - lastChange > 160) return 0;
        double sx=0, sy=0; long base=points.peekFirst().tick;
        for (Sample p : points) { sx += p.tick - base; sy += p.value; }
        double mx=sx/points.size(), my=sy/points.size(); double xy=0, xx=0;
        for (Sample p : points) { double dx=(p.tick-base)-mx; xy += dx*(p.value-my); xx += dx*dx; }
        // The slope is per tick, and multiplying by 20 gives per second, so a drop of 2 per tick
        // yields -40.
        return xx == 0 ? 0 : xy / xx * 20.0;
    }

    /**
     * Rates below 0.25 per second count as flat, which hides the timer.
     */
    public double rate(long tick) { return (span() >= 60 && tick-lastChange <= 160 && Math.abs(smoothed) >= 0.25) ? smoothed : 0; }

    public double displayRemaining(long tick) {
        if (points.isEmpty()) return 0;
        double sum=0; int n=0; double r=rate(tick);
        // Each sample from the last 20 ticks is projected forward to now by the rate and the
        // results are averaged; 500 seen 10 ticks ago at -40 per second becomes 480.
        for (Sample p : points) if (tick-p.tick <= 20) { sum += p.value + r*(tick-p.tick)/20.0; n++; }
        return Math.max(0, Math.min(capacity, n == 0 ? last : sum / n));
    }

    public int remaining() { return last; }
    public int capacity() { return capacity; }
}
