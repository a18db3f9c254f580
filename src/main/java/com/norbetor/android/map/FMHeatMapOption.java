/*
 * Holds the settings for one heat map render, with defaults for floor, opacity, radius, value
 * range, a five-colour ramp and the weighted points. FMHeatMapView reads these settings to build
 * the JSON for its page, drawing the screen-space points set from inside the package.
 */
package com.norbetor.android.map;

import java.util.ArrayList;

/**
 * 热力图参数配置类
 */
public class FMHeatMapOption {
    private int floorId = 1;//楼层id
    private float alpha = 0.75f;//热力图透明度 0~1f
    private int radius = 20;//连续色条动态渲染时的半径，默认20
    private int maxValue = 100;//最大值
    private int minValue = 0;//最小值
    /**
     * FMHeatMapView reads indexes 0 to 4, so a replacement array needs at least five entries. Only
     * the red, green and blue of each colour are sent, so the alpha byte is dropped.
     */
    private int[] colors = new int[]{0x00000000, 0xff0000ff, 0xff00ff00, 0xffffff00, 0xffff0000}; //连续色条动态渲染时的颜色配置 (透明,蓝,绿,黄,红)
    private ArrayList<FMHeatFactor> points = new ArrayList<>();
    /**
     * Null until setScreenPoints is called. FMHeatMapView reads one entry here for each element of
     * points.
     */
    private ArrayList<FMHeatFactor> screenPoints;

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public ArrayList<FMHeatFactor> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<FMHeatFactor> points) {
        this.points = points;
    }

    protected void setScreenPoints(ArrayList<FMHeatFactor> screenPoints) {
        this.screenPoints = screenPoints;
    }

    protected ArrayList<FMHeatFactor> getScreenPoints() {
        return screenPoints;
    }
}
