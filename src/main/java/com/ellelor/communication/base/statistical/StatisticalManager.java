package com.ellelor.communication.base.statistical;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the SDK's statistics points: 1 for a connect, 2 for each stored measurement, with the
 * time, model and mac.
 */
public class StatisticalManager {
    private static final StatisticalManager INSTANCE = new StatisticalManager();

    private final List<Point> points = new ArrayList<>();

    public static StatisticalManager getInstance() {
        return INSTANCE;
    }

    public static class Point {
        public final int type;
        public final long recordedAt;
        public final String time;
        public final String model;
        public final String mac;

        Point(int type, String time, String model, String mac) {
            this.type = type;
            this.recordedAt = System.currentTimeMillis();
            this.time = time;
            this.model = model;
            this.mac = mac;
        }
    }

    /** time is the measurement's own time, null for a point that has none. */
    public synchronized void statisticalPoint(int type, String time, String model, String mac) {
        points.add(new Point(type, time, model, mac));
    }

    public synchronized List<Point> getPoints() {
        return new ArrayList<>(points);
    }
}
