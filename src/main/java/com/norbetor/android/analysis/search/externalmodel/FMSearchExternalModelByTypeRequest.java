/*
 * Search request against the external-model table that carries one group id and a numeric model
 * type.
 */
package com.norbetor.android.analysis.search.externalmodel;

import com.norbetor.android.analysis.search.FMSearchAnalysisTable;
import com.norbetor.android.analysis.search.FMSearchRequest;

/**
 * 传入类型，搜索外部模型
 */
public class FMSearchExternalModelByTypeRequest extends FMSearchRequest {
    private long type;

    /**
     * 传入类型，搜索外部模型
     *
     * @param groupId  分组ID
     * @param type     外部模型类型
     */
    public FMSearchExternalModelByTypeRequest(int groupId, long type) {
        // Same table as the keyword request; only the filter value differs.
        super(FMSearchAnalysisTable.FMEXTERNALMODEL);
        this.groupId = groupId;
        this.type = type;
    }

    /**
     * 查询分组，即构造时传入的groupId
     */
    public int[] getGroupIds() {
        // Builds a fresh one-element array per call, so a caller cannot alter groupId through it.
        return new int[]{groupId};
    }

    public long getType() {
        return type;
    }
}
