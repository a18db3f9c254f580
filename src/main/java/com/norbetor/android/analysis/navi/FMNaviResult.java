package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

/**
 * 导航规划结果类
 */
public class FMNaviResult {
    /**
     * 分组ID
     */
    private int groupId;
    /**
     * 起始点到终点的长度
     */
    private double length;
    /**
     * 规划出来的导航点集合，用于绘制导航线
     */
    private ArrayList<FMMapCoord> pointList = new ArrayList<FMMapCoord>();

    /**
     * 构造导航结果，复制给定的点集合
     *
     * @param groupId   分组id
     * @param length    起始点到终点的长度
     * @param pointList 导航线控制点集合
     */
    public FMNaviResult(int groupId, double length, ArrayList<FMMapCoord> pointList) {
        this.groupId = groupId;
        this.length = length;
        // Copies the entries, so later changes to the caller's list do not reach this result; a
        // null list throws NullPointerException.
        this.pointList.addAll(pointList);
    }

    /**
     * 构造导航结果，直接使用给定的点集合
     *
     * @param mGroupId   分组id
     * @param mPointList 导航线控制点集合
     */
    public FMNaviResult(int mGroupId, ArrayList<FMMapCoord> mPointList) {
        this.groupId = mGroupId;
        // Keeps the caller's list itself, not a copy, and leaves length at 0.
        this.pointList = mPointList;
    }

    /**
     * 得到分组id
     *
     * @return 分组id
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * 返回起始点到终点的长度
     *
     * @return 起始点到终点的长度
     */
    public double getLength() {
        return length;
    }

    /**
     * 用于绘制导航线控制点集合
     *
     * @return 导航线控制点集合
     */
    public ArrayList<FMMapCoord> getPointList() {
        // Returns the internal list, so changes through it alter this result.
        return pointList;
    }

}
