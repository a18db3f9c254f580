/*
 * Carries a search for external models inside a polygon within one group. The constructor picks
 * the FMEXTERNALMODEL table through the superclass and stores the group id and vertex list;
 * neither has a setter, so both stay as built.
 */
package com.norbetor.android.analysis.search.externalmodel;

import com.norbetor.android.analysis.search.FMSearchAnalysisTable;
import com.norbetor.android.analysis.search.FMSearchRequest;
import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

/**
 * 传入范围，获取指定范围内外部模型
 */
public class FMSearchExternalModelByPolygonRequest extends FMSearchRequest {

    private int groupId;
    /**
     * Holds the caller's list itself, with no copy, so edits to that list change this request's
     * area.
     */
    private ArrayList<FMMapCoord> points;

    /**
     * 传入范围，获取指定范围内外部模型
     *
     * @param groupId 外部模型分组ID
     * @param points  外部模型多点范围
     */
    public FMSearchExternalModelByPolygonRequest(int groupId, ArrayList<FMMapCoord> points) {
        super(FMSearchAnalysisTable.FMEXTERNALMODEL);
        this.groupId = groupId;
        this.points = points;
    }

    /**
     * 获取查询分组ID
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * 获取外部模型搜索范围
     *
     * @apiNote 外部模型的多边形边的点
     */
    public ArrayList<FMMapCoord> getPoints() {
        return points;
    }
}
