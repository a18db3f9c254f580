/*
 * Resamples a polyline into points spaced by a fixed step, each optionally pushed sideways by a
 * random amount below radiusMove. smoothPath takes each segment's unit direction and its
 * perpendicular, emits start + dist·direction + random·perpendicular for dist = 0, step, 2·step…
 * while dist is below the segment length, and finally appends a copy of the last vertex. Every
 * method is static and shares one lazily created Random.
 */
package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;
import java.util.Random;

/**
 * 简易路径重绘
 */
class PathSmoothing {


    /**
     * Created on the first randomOffset call and reused after that.
     */
    private static Random random;

    //求向量的模
    public static double vectorLength(FMMapCoord coord) {
        return Math.sqrt(coord.x * coord.x + coord.y * coord.y);
    }

    //向量归一化
    public static void normalize(FMMapCoord coord) {
        // A zero-length vector is left as it is, which avoids dividing by zero.
        double vLen = vectorLength(coord);
        if (vLen > 0.0) {
            double cX = 1.0 / vLen;
            coord.x *= (cX);
            coord.y *= (cX);
        }
    }

    //获取一个垂直向量
    public static FMMapCoord perpendicular(FMMapCoord coord0) {
        FMMapCoord result = new FMMapCoord();
        // Rotates by +90°, so (x, y) becomes (−y, x) up to floating rounding; for example, (1, 0)
        // becomes (0, 1). The result is then made unit length.
        result.x = coord0.x * Math.cos(Math.PI / 2) - coord0.y * Math.sin(Math.PI / 2);
        result.y = coord0.x * Math.sin(Math.PI / 2) + coord0.y * Math.cos(Math.PI / 2);
        normalize(result);
        return result;
    }

    //获取一个随机的偏移距离
    public static double randomOffset(float radiusMove) {
        if (random == null) {
            random = new Random();
        }
        // The parity of nextInt picks the sign, and nextDouble picks a magnitude in [0,
        // radiusMove). With radiusMove 0 the offset is zero.
        int rValue = random.nextInt();
        if (rValue % 2 == 0) {
            return random.nextDouble() * radiusMove;
        } else {
            return -random.nextDouble() * radiusMove;
        }
    }

    //在线段start-end上找出某一点
    public static FMMapCoord interpolatePoint(FMMapCoord start, FMMapCoord vnormal, FMMapCoord vnvertical, float length, float radiusMove) {
        // vnormal and vnvertical are expected to be unit vectors, so length and the offset come
        // out in map units.
        FMMapCoord offsetStartPoint = new FMMapCoord(vnormal.x * length, vnormal.y * length);
        double offsetDistance = randomOffset(radiusMove);
        FMMapCoord offsetPoint = new FMMapCoord(vnvertical.x * offsetDistance, vnvertical.y * offsetDistance);
        double pointX = start.x + offsetStartPoint.x + offsetPoint.x;
        double pointY = start.y + offsetStartPoint.y + offsetPoint.y;
        return new FMMapCoord(pointX, pointY);
    }


    //按帧长对路径重新采样
    public static ArrayList<FMMapCoord> smoothPath(ArrayList<FMMapCoord> dots, float oneFrame, float radiusMove) {
        if (dots.size() < 2) {
            // A path with fewer than two points is returned as a shallow clone, not resampled.
            return (ArrayList<FMMapCoord>) dots.clone();
        }
        ArrayList<FMMapCoord> result = new ArrayList<>();
        for (int i = 1; i < dots.size(); i++) {
            FMMapCoord dot0 = dots.get(i - 1);
            FMMapCoord dot1 = dots.get(i);
            FMMapCoord interval = new FMMapCoord(dot1.x - dot0.x, dot1.y - dot0.y);
            double segmentLength = vectorLength(interval);
            //单位化
            normalize(interval);
            FMMapCoord perpendicular = perpendicular(interval);
            float dist = 0;
            // oneFrame must be positive for this loop to end. For example, a segment of length 1.0
            // with step 0.3 emits points at 0, 0.3, 0.6 and 0.9. The segment's end is not emitted,
            // since the next segment starts there, and a zero-length segment emits nothing.
            while (dist < segmentLength) {
                result.add(interpolatePoint(dot0, interval, perpendicular, dist, radiusMove));
                dist += oneFrame;
            }
            if (i == dots.size() - 1) {
                // Only the path's final vertex is added, as a copy, so the walk ends exactly on
                // it.
                result.add(dots.get(dots.size() - 1).clone());
            }
        }
        return result;
    }


}
