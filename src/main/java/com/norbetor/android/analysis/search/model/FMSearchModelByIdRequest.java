/*
 * Asks for the model with a given fid among the listed groups, and the superclass tags it with the
 * FMMODEL table. Unlike the external-model lookup, the fid accessors are spelled setFID and
 * getFID, and both fields can be replaced after construction.
 */
package com.norbetor.android.analysis.search.model;

import com.norbetor.android.analysis.search.FMSearchAnalysisTable;
import com.norbetor.android.analysis.search.FMSearchRequest;

/**
 * 传入模型ID，获取指定模型
 */
public class FMSearchModelByIdRequest extends FMSearchRequest {
    /**
     * Holds the array the caller passed, with no copy; null or empty is stored without a check.
     */
    private int[] groupIds;
    private String fid;

    /**
     * 传入模型ID，获取指定模型
     *
     * @param groupIds 模型分组ID
     * @param modelId  模型的fid
     */
    public FMSearchModelByIdRequest(int[] groupIds, String modelId) {
        super(FMSearchAnalysisTable.FMMODEL);
        this.groupIds = groupIds;
        this.fid = modelId;
    }

    /**
     * 设置模型编号
     *
     * @apiNote 模型编号
     */
    public void setFID(String FID) {
        this.fid = FID;
    }

    /**
     * 获取模型编号
     *
     * @apiNote 模型编号
     */
    public String getFID() {
        return fid;
    }

    /**
     * 设置在具体哪几个群中筛选
     *
     * @apiNote 在具体哪几个群中筛选
     */
    public void setGroupIds(int[] groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * 获取在具体哪几个群中筛选
     */
    public int[] getGroupIds() {
        return groupIds;
    }
}
