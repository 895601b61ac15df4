package com.fenrazo.custom;

/**
 * Holds two points as a pair, stored exactly as given.
 */
public class PointPair {

    public TouchPoint first, second;

    /**
     * 创建点的成对
     *
     * @param firstPoint  第一个点
     * @param secondPoint 第二个点
     */
    public PointPair(TouchPoint firstPoint, TouchPoint secondPoint) {
        first = firstPoint;
        second = secondPoint;
    }
}
