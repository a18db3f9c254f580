/*
 * Holds one snapshot of navigation state handed to listeners while walking: the simulated position
 * and heading, the real position, the remaining and off-route distances, and a text and a
 * structured description. Getters are public but setters are package-private, so only code in this
 * package fills the object and outside callers can only read it.
 */
package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMGeoCoord;

/**
 * 导航分析中使用的动态信息
 */
public class FMNavigationInfo {

    /**
     * 模拟行走点位置
     */
    private FMGeoCoord position;

    /**
     * 真实点位置
     */
    private FMGeoCoord realPosition;

    /**
     * 模拟行走点角度
     */
    private float angle;

    /**
     * 剩余距离
     */
    private double surplusDistance;

    /**
     * 偏航距离
     */
    private double offsetDistance;
    /**
     * 导航描述文本
     */
    private String naviText;
    /**
     * 导航描述数据
     */
    private FMNaviDescriptionData descData;

    public FMGeoCoord getPosition() {
        return position;
    }

    void setPosition(FMGeoCoord position) {
        this.position = position;
    }

    public FMGeoCoord getRealPosition() {
        return realPosition;
    }

    /**
     * The argument is stored as given with no check; a null simply leaves the real position unset.
     */
    void setRealPosition(FMGeoCoord realPos) {
        this.realPosition = realPos;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * The heading is kept as a float; the simulated walk produces its headings as doubles and
     * narrows them before building navigation info.
     */
    void setAngle(float angle) {
        this.angle = angle;
    }

    public double getSurplusDistance() {
        return surplusDistance;
    }

    void setSurplusDistance(double surplusDistance) {
        this.surplusDistance = surplusDistance;
    }

    public double getOffsetDistance() {
        return offsetDistance;
    }

    void setOffsetDistance(double offsetDistance) {
        this.offsetDistance = offsetDistance;
    }

    public String getNaviText() {
        return naviText;
    }

    void setNaviText(String naviText) {
        this.naviText = naviText;
    }

    public FMNaviDescriptionData getDescData() {
        return descData;
    }

    void setDescData(FMNaviDescriptionData descData) {
        this.descData = descData;
    }
}
