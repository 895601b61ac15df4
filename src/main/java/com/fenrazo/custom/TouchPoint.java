/*
 * Records one touch position with its creation time in milliseconds. It can measure the
 * straight-line distance and the speed, in units per millisecond, between two points.
 */
package com.fenrazo.custom;

/**
 * 点的属性
 */
public class TouchPoint {
    public final long timestamp;
    public final float x;
    public final float y;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
        this.timestamp = System.currentTimeMillis();
    }

    public float speedTo(TouchPoint other) {
        // The time is this point's timestamp minus the other's, so call this on the later point.
        // For example, 10 px over 5 ms gives 2.
        float d = this.distanceTo(other) / (this.timestamp - other.timestamp);
        // d != d is true only for NaN, which comes from 0/0. That case, and infinity from the same
        // millisecond with some distance, both return 0.
        return d != d || Float.isInfinite(d) ? 0 : d;
    }

    public float distanceTo(TouchPoint other) {
        return (float) Math.sqrt(Math.pow(other.x - x, 2) + Math.pow(other.y - y, 2));
    }
}
