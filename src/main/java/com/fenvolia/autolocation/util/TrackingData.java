/*
 * Holds a stored track as a list of points. The one-letter field names are the JSON keys.
 */
package com.fenvolia.autolocation.util;

import java.util.List;

/**
 * A stored track as LocationTrackingUtil writes it: {"l":[{"y":lat,"x":lon,"a":accuracy,"t":ms}]}.
 */
public class TrackingData {
    private List<Point> l;

    public List<Point> getL() {
        return l;
    }

    public void setL(List<Point> l) {
        this.l = l;
    }

    public static class Point {
        public double y;
        public double x;
        public float a;
        /**
         * The time is boxed, so a point without one keeps null.
         */
        public Long t;
    }
}
