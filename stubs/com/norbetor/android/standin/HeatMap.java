/*
 * Stand-in (test host, not product code) for the native engine's heat map (JniScene.createHeatMap,
 * addHeatMapBorder, calcuHeatMap): the heat grid, in cells of one map metre over the extent of the
 * border's floor, and its colours from the caller's colour stops. Each factor adds its weight to the
 * cells within RADIUS of it, falling off linearly with the distance; a cell's heat stops at 1.
 */
package com.norbetor.android.standin;

import com.norbetor.android.map.FMHeatColor;
import com.norbetor.android.map.FMHeatFactor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class HeatMap {

    /** Reach of one factor in map metres: the default radius of FMHeatStandardFactor. */
    public static final double RADIUS = 3;

    public Extent border;
    public int width, height;
    /** Heat (0 to 1) and colour (ARGB) per cell, row by row from the border's minimum corner. */
    public float[] heat;
    public int[] colors;

    /** Computes the grid; -1 without a border on that floor of the view, without factors or colour stops. */
    public int calculate(EngineView view, int groupId, List<FMHeatFactor> factors, List<FMHeatColor> stops) {
        if (view == null || border == null || border.view != view || border.groupId != groupId
                || factors == null || factors.isEmpty() || stops == null || stops.isEmpty()) {
            return -1;
        }
        width = (int) Math.ceil(border.maxX - border.minX) + 1;
        height = (int) Math.ceil(border.maxY - border.minY) + 1;
        heat = new float[width * height];
        colors = new int[width * height];
        for (FMHeatFactor f : factors) {
            if (f.position.x < border.minX || f.position.x > border.maxX || f.position.y < border.minY || f.position.y > border.maxY) {
                continue;
            }
            for (int i = 0; i < heat.length; i++) {
                double d = Math.hypot(border.minX + i % width - f.position.x, border.minY + i / width - f.position.y);
                heat[i] = (float) Math.min(1, heat[i] + f.weight * Math.max(0, 1 - d / RADIUS));
            }
        }
        List<FMHeatColor> sorted = new ArrayList<>(stops);
        sorted.sort(Comparator.comparingDouble(c -> c.ratio));
        for (int i = 0; i < heat.length; i++) {
            colors[i] = heat[i] == 0 ? 0 : color(heat[i], sorted);
        }
        return 0;
    }

    /** The cell's heat at a map point; 0 outside the grid. */
    public float heatAt(double x, double y) {
        int i = cell(x, y);
        return i < 0 ? 0 : heat[i];
    }

    public int colorAt(double x, double y) {
        int i = cell(x, y);
        return i < 0 ? 0 : colors[i];
    }

    private int cell(double x, double y) {
        long cx = Math.round(x - border.minX), cy = Math.round(y - border.minY);
        return heat == null || cx < 0 || cy < 0 || cx >= width || cy >= height ? -1 : (int) (cy * width + cx);
    }

    /** The colour between the two stops around the heat; below the first stop it fades in from clear. */
    static int color(float h, List<FMHeatColor> stops) {
        FMHeatColor low = null;
        for (FMHeatColor high : stops) {
            if (h <= high.ratio) {
                return low == null ? mix(high.color & 0xffffff, high.color, h / high.ratio)
                        : mix(low.color, high.color, (h - low.ratio) / (high.ratio - low.ratio));
            }
            low = high;
        }
        return low.color;
    }

    private static int mix(int a, int b, float t) {
        int c = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            c |= Math.round(((a >>> shift) & 0xff) * (1 - t) + ((b >>> shift) & 0xff) * t) << shift;
        }
        return c;
    }

    /** The border given through a floor's extent layer: the bounds of the floor's elements. */
    public static final class Extent extends Node {
        public final int groupId;
        public double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

        public Extent(EngineView view, MapFile.Group group) {
            super(view);
            groupId = group.id;
            for (MapFile.Element e : group.elements) {
                minX = Math.min(minX, e.x);
                minY = Math.min(minY, e.y);
                maxX = Math.max(maxX, e.x);
                maxY = Math.max(maxY, e.y);
            }
        }
    }
}
