/*
 * Holds the six bounds of an orthographic view volume (left, right, bottom, top, near and far) as
 * doubles with public getters and setters. No setter checks its value, so for example left may
 * exceed right or zNear may equal zFar.
 */
package com.norbetor.android.map;

/**
 * 正投影相机信息
 */
public class FMOrthoCameraInfo extends FMCameraInfo {
    
    private double left;
    private double right;
    private double bottom;
    private double top;
    /**
     * Depths here are double precision, unlike the float depths of the perspective camera info.
     */
    private double zNear;
    private double zFar;

    
    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getzNear() {
        return zNear;
    }

    public void setzNear(double zNear) {
        this.zNear = zNear;
    }

    public double getzFar() {
        return zFar;
    }

    public void setzFar(double zFar) {
        this.zFar = zFar;
    }
    
    


}
