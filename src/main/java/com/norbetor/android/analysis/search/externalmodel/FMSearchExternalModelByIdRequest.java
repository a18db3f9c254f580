/*
 * Describes a lookup of one external model by its fid, limited to the given group ids. The
 * constructor tags the request with the FMEXTERNALMODEL table through the superclass, and setters
 * let a caller replace the groups or the fid after construction.
 */
package com.norbetor.android.analysis.search.externalmodel;

import com.norbetor.android.analysis.search.FMSearchAnalysisTable;
import com.norbetor.android.analysis.search.FMSearchRequest;

/**
 * 传入模型ID，搜索外部模型
 */
public class FMSearchExternalModelByIdRequest extends FMSearchRequest {
    /**
     * Holds the array the caller passed, with no copy, so later writes to that array show up here;
     * null or empty is stored without a check.
     */
    private int[] groupIds;
    private String fid;

    /**
     * 传入模型ID，搜索外部模型
     *
     * @param groupIds  分组ID
     * @param modelId   模型ID
     */
    public FMSearchExternalModelByIdRequest(int[] groupIds, String modelId) {
        super(FMSearchAnalysisTable.FMEXTERNALMODEL);
        this.groupIds = groupIds;
        this.fid = modelId;
    }

    /**
     * 设置查询分组ID
     *
     * @param groupIds  外部模型分组数据Id
     */
    public void setGroupIds(int[] groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * 获取查询分组ID
     */
    public int[] getGroupIds() {
        return groupIds;
    }

    /**
     * 设置模型ID
     *
     * @apiNote 需查询的模型FID
     */
    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * 获取模型ID
     *
     * @apiNote 需查询的模型FID
     */
    public String getFid() {
        return fid;
    }
}
