package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 导航文本数据类。
 */
public class FMNaviDescriptionData {
    // 导航起点分组标识。
    int startGroupId;
    // 导航起点坐标。
    FMMapCoord startCoord;
    // 导航起点楼层方向描述。
    String startDirection;

    // 导航终点分组标识。
    int endGroupId;
    // 导航终点坐标。
    FMMapCoord endCoord;
    // 导航终点楼层方向描述。
    String endDirection;
    // 距离
    float distance;

    /**
     * Package-private. FMNaviAnalyser.getNaviDescriptionData fills the fields directly, so outside
     * code can only read them.
     */
    FMNaviDescriptionData(){}

    /**
     * 获取导航起点分组标识
     * @return 导航起点分组标识
     */
    public int getStartGroupId() {
        return startGroupId;
    }

    /**
     * 获取导航起点坐标
     * @return 导航起点坐标
     */
    public FMMapCoord getStartCoord() {
        return startCoord;
    }

    /**
     * 获取导航起点楼层方向描述
     * @return 导航起点楼层方向描述
     */
    public String getStartDirection() {
        return startDirection;
    }

    /**
     * 获取导航终点分组标识
     * @return 导航终点分组标识
     */
    public int getEndGroupId() {
        return endGroupId;
    }

    /**
     * 获取导航终点坐标
     * @return 导航终点坐标
     */
    public FMMapCoord getEndCoord() {
        return endCoord;
    }

    /**
     * 获取导航终点楼层方向描述
     * @return  导航终点楼层方向描述
     */
    public String getEndDirection() {
        // Holds the instruction's facility name, set in getNaviDescriptionData.
        return endDirection;
    }

    /**
     * 获取两坐标间距离
     * @return 返回距离
     */
    public float getDistance() {
        return distance;
    }
}
