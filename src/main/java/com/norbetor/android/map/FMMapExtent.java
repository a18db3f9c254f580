package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * FMMapExtent Class
 *
 */
public class FMMapExtent{
	/**
	 * With the no-arg constructor all bounds are 0, so isInside is false for every coord until
	 * bounds are set.
	 */
	private double minX, minY, maxX, maxY;
	
	/**
	 * constructor
	 */
	public FMMapExtent() {
	}
	
	/**
	 * constructor
	 * @param minX - min x value in map coordinate system
	 * @param minY - min y value in map coordinate system
	 * @param maxX - max x value in map coordinate system
	 * @param maxY - max y value in map coordinate system
	 */
	public FMMapExtent(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}
	
	/**
	 * Obtain the minimum value of x of the current view rectangle
	 * @return min x value in map coordinate system
	 */
	public double getMinX() {
		return minX;
	}
	
	/**
	 * Set the minimum value of x of the current view rectangle
	 * @param minX - min x value in map coordinate system
	 */
	public void setMinX(double minX) {
		this.minX = minX;
	}
	
	/**
	 * Obtain the minimum value of y of the current view rectangle
	 * @return min y value in map coordinate system
	 */
	public double getMinY() {
		return minY;
	}
	
	/**
	 * Set the minimum value of y of the current view rectangle
	 * @param minY - min y value in map coordinate system
	 */
	public void setMinY(double minY) {
		this.minY = minY;
	}
	
	/**
	 * Obtain the maximum value of x of the current view rectangle
	 * @return max x value in map coordinate system
	 */
	public double getMaxX() {
		return maxX;
	}
	
	/**
	 * Set the maximum value of x of the current view rectangle
	 * @param maxX - max x value in map coordinate system
	 */
	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}
	
	/**
	 * Obtain the maximum value of y of the current view rectangle
	 * @return max y value in map coordinate system
	 */
	public double getMaxY() {
		return maxY;
	}
	
	/**
	 * Set the maximum value of y of the current view rectangle
	 * @param maxY - max y value in map coordinate system
	 */
	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}
	
	/**
	 * Judge whether coord inside the extent.
	 * @param coord coord value in map coordinate system
	 * @return true is inside extent; false is outside extent
	 */
	public boolean isInside(FMMapCoord coord) {
		// The comparisons are strict, so points on the border count as outside. With minX 0 and
		// maxX 10, x = 10 gives false. If min exceeds max the result is always false.
		return (coord.x > minX) && (coord.x < maxX) && 
			   (coord.y > minY) && (coord.y < maxY);
	}
	
	/**
	 * @return text with the bounds of the extent
	 */
	@Override
	public String toString() {
		// Example output: "minX: 0.0 minY: 0.0 maxX: 10.0 maxY: 5.0".
		return "minX: " + minX + " minY: " + minY 
				+ " maxX: " + maxX + " maxY: " + maxY;
	}
	
}
