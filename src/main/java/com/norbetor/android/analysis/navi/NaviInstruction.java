/*
 * Holds one route instruction: its display text plus start and end points, floor ids, distance and
 * a phrase; the builder fills the package-private fields directly and callers read the text.
 */
package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 导航内容
 */
class NaviInstruction {
    // 起点位置
    FMMapCoord startPoint;

    // 上下楼层的方向
    String direction;

    // 目标楼层ID
    int floorId;

    // 指示提示文字
    String text;

    // 起点所在楼层ID
    int groupId;

    // 终点位置
    FMMapCoord endPoint;

    // 设施名称
    String facilityName;

    // 距离
    float distance;

    NaviInstruction() {
    }

    public String getText() {
        return text;
    }
}
