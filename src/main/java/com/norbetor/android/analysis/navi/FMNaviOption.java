/*
 * Holds camera and gesture settings for navigation as plain mutable fields with getters and
 * setters, with no validation or derived values. Zoom and tilt are each paired with a restore flag
 * written in the same setter call, so setting either value also overwrites whether it is restored.
 */
package com.norbetor.android.analysis.navi;

/**
 * 导航状态属性类
 */
public class FMNaviOption {
    /**
     * 导航时相机缩放级别
     */
    private float zoomLevel = -1;
    /**
     * 导航时是否跟随当前位置
     */
    private boolean followPosition = true;
    /**
     * 开始导航时是否跟随角度
     */
    private boolean followAngle = true;
    /**
     * 导航时相机倾斜角度
     */
    private double tiltAngle = -1;
    /**
     * 禁止手势，开启导航时是否禁止地图手势操作（默认不禁止）
     */
    private boolean disableGesture = false;
    /**
     * 缩放恢复，过程是否需要恢复zoomLevel
     */
    boolean zoomRestore;
    /**
     * 倾斜恢复，过程是否需要恢复tiltAngle
     */
    boolean tiltRestore;
    /**
     * 相机移动到中心的最大距离
     */
    private double needMoveToCenterMaxDistance = 10;


    /**
     * 禁用手势操作
     * @param disableGesture true禁用，false开启
     */
    public void setDisableGesture(boolean disableGesture) {
        this.disableGesture = disableGesture;
    }

    /**
     * 手势操作是否被禁用
     * @return true 禁用，false 开启
     */
    public boolean isDisableGesture() {
        return disableGesture;
    }

    public float getZoomLevel() {
        // Returns -1 until setZoomLevel is called; the value is stored as given, with no range
        // check.
        return zoomLevel;
    }

    /**
     * 设置导航过程中缩放级别
     *
     * @param zoomLevel  指定的zoomLevel
     * @param restore 导航结束是否需要恢复当前设置的zoomLevel
     */
    public void setZoomLevel(float zoomLevel, boolean restore) {
        this.zoomLevel = zoomLevel;
        // Overwritten on every call, so setZoomLevel(18f, false) after setZoomLevel(18f, true)
        // clears the earlier restore request.
        this.zoomRestore = restore;
    }

    /**
     * 导航结束是否恢复缩放级别
     */
    public boolean isKeepZoomLevel() {
        // Returns the restore flag passed to setZoomLevel, which stays false until that setter
        // runs.
        return zoomRestore;
    }

    /**
     * 导航结束是否恢复倾斜角度
     */
    public boolean isKeep2DMode() {
        // Returns only the restore flag passed to setTiltAngle, which is false by default.
        return tiltRestore;
    }

    public boolean isFollowPosition() {
        return followPosition;
    }

    /**
     * 设置导航过程中是否跟随位置点移动相机
     *
     * @param followPosition true跟随，false固定
     */
    public void setFollowPosition(boolean followPosition) {
        this.followPosition = followPosition;
    }

    public boolean isFollowAngle() {
        return followAngle;
    }

    /**
     * 设置是否跟随角度旋转地图
     *
     * @param followAngle false不跟随角度旋转地图，true跟随角度旋转地图
     */
    public void setFollowAngle(boolean followAngle) {
        this.followAngle = followAngle;
    }

    public double getTiltAngle() {
        // Returns -1 until setTiltAngle is called.
        return tiltAngle;
    }

    /**
     * 设置导航过程中相机的倾斜角度
     *
     * @param tiltAngle  指定的倾斜角度
     * @param restore 导航结束是否需要恢复当前设置的倾斜角度
     */
    public void setTiltAngle(double tiltAngle, boolean restore) {
        this.tiltAngle = tiltAngle;
        this.tiltRestore = restore;
    }

    /**
     * 设置需要移动到地图中心的最大距离
     *
     * @param maxDistance 距离
     */
    public void setNeedMoveToCenterMaxDistance(double maxDistance) {
        // Replaces the default of 10 with any value, including zero or negative ones, without
        // checking it.
        needMoveToCenterMaxDistance = maxDistance;
    }

    public double getNeedMoveToCenterMaxDistance() {
        return needMoveToCenterMaxDistance;
    }
}
