/*
 * Carries a circle search for models in one group. The constructor picks the FMMODEL table through
 * the superclass and keeps the center and radius, which are read back only through getters, so the
 * request stays as built.
 */
package com.norbetor.android.analysis.search.model;

import com.norbetor.android.analysis.search.FMSearchAnalysisTable;
import com.norbetor.android.analysis.search.FMSearchRequest;
import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 传入范围，获取指定范围内模型
 * 圆心/半径模式搜索
 */
public class FMSearchModelByCircleRequest extends FMSearchRequest {
    private int groupId;
    /**
     * Holds the caller's coordinate reference with no copy; a null center is stored without a
     * check.
     */
    private FMMapCoord centerCoord;
    private float radius;

    /**
     * 传入范围，获取指定范围内模型
     * 圆心/半径模式搜索
     *
     * @param groupId      模型分组ID
     * @param pCenterCoord 圆心坐标
     * @param pRadius      模型搜索半径
     */
    public FMSearchModelByCircleRequest(int groupId, FMMapCoord pCenterCoord, float pRadius) {
        super(FMSearchAnalysisTable.FMMODEL);
        this.groupId = groupId;
        this.centerCoord = pCenterCoord;
        this.radius = pRadius;
    }

    /**
     * 获取模型分组ID
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * 获取模型搜索半径中心点坐标
     */
    public FMMapCoord getCenterCoord() {
        return centerCoord;
    }

    /**
     * 获取模型搜索半径
     */
    public float getRadius() {
        return radius;
    }
}
