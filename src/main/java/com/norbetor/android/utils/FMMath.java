/*
 * Static helpers for clamping and for degree–radian conversion, plus two point operations that
 * hand the list straight to native JniUtils.
 */
package com.norbetor.android.utils;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

/**
 * 数学工具类
 */
public class FMMath {

	private FMMath() {
	}

	/**
	 * Values below min return min and values above max return max, so clamp(15, 0, 10) is 10; when
	 * min exceeds max, the result is min.
	 */
	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	public static long clamp(long value, long min, long max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * 180 degrees gives π, and radToDegree inverts it.
	 */
	public static double degreeToRad(double degree) {
		return degree * Math.PI / 180.0;
	}

	public static double radToDegree(double rad) {
		return rad * 180.0 / Math.PI;
	}

	/**
	 * 贝塞尔平滑，平滑后的点写回points
	 */
	public static void makeBezierSmooth(ArrayList<FMMapCoord> points, float fact) {
		// The list is passed with its size and is smoothed in place.
		JniUtils.makeBezierSmooth(points, points.size(), fact);
	}

	/**
	 * 根据顶点计算每个顶点对应的角度
	 */
	public static double[] getAnglesBetweenCoords(ArrayList<FMMapCoord> points) {
		return JniUtils.getPointAngles(points);
	}
}
