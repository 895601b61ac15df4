/*
 * Holds the four TouchPoints of a cubic Bézier curve and estimates its length by sampling eleven
 * points at t = 0, 0.1, … 1 and adding the straight chords between them.
 */
package com.fenrazo.custom;

/**
 * 贝塞尔曲线
 */
public class BezierCurve {
    // 起点
    public TouchPoint startPoint;
    // 第一个控制点
    public TouchPoint controlPoint1;
    // 第二个控制点
    public TouchPoint controlPoint2;
    // 终点
    public TouchPoint endPoint;

    /**
     * 创建一个新的贝塞尔曲线。
     *
     * @param start       起点
     * @param controlOne  第一个控制点
     * @param controlTwo  第二个控制点
     * @param end         终点
     */
    public BezierCurve(TouchPoint start, TouchPoint controlOne, TouchPoint controlTwo, TouchPoint end) {
        startPoint = start;
        controlPoint1 = controlOne;
        controlPoint2 = controlTwo;
        endPoint = end;
    }

    /**
     * The first sample only seeds the previous point; each later one adds the chord back to it,
     * with x and y evaluated separately through interpolate.
     */
    public float approximateLength() {
        int legth = 0;
        double previousPointX = 0;
        double previousPointY = 0;
        double currentPointX = 0;
        double currentPointY = 0;

        for (int i = 0; i <= 10; i++) {
            float t = i / 10f;
            currentPointX = interpolate(t, startPoint.x, controlPoint1.x, controlPoint2.x, endPoint.x);
            currentPointY = interpolate(t, startPoint.y, controlPoint1.y, controlPoint2.y, endPoint.y);
            if (i > 0) {
                double xDiff = currentPointX - previousPointX;
                double yDiff = currentPointY - previousPointY;
                // The total is an int, so it is cut to a whole number after each chord is added.
                legth = (int) (legth + Math.sqrt(xDiff * xDiff + yDiff * yDiff));
            }

            previousPointX = currentPointX;
            previousPointY = currentPointY;
        }
        return legth;
    }

    /**
     * Cubic Bernstein sum for one coordinate; t = 0.5 with 0, 0, 10, 10 gives 0.125·0 + 0.375·0 +
     * 0.375·10 + 0.125·10 = 5.
     */
    public double interpolate(float t, float p0, float p1, float p2, float p3) {
        return (1.0 - t) * (1.0 - t) * (1.0 - t) * p0
                + 3.0 * (1.0 - t) * (1.0 - t) * t * p1
                + 3.0 * (1.0 - t) * t * t * p2
                + t * t * t * p3;
    }
}
