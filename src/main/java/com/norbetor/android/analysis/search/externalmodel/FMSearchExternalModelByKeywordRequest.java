/*
 * Search request against the external-model table that carries one group id and a keyword.
 */
package com.norbetor.android.analysis.search.externalmodel;

import com.norbetor.android.analysis.search.FMSearchAnalysisTable;
import com.norbetor.android.analysis.search.FMSearchRequest;

/**
 * 传入关键字，搜索外部模型
 */
public class FMSearchExternalModelByKeywordRequest extends FMSearchRequest {
    private String keyword;

    /**
     * 传入关键字，搜索外部模型
     *
     * @param groupId  分组ID
     * @param keyword  关键字
     */
    public FMSearchExternalModelByKeywordRequest(int groupId, String keyword) {
        // The table is fixed to FMEXTERNALMODEL; groupId is a field inherited from
        // FMSearchRequest.
        super(FMSearchAnalysisTable.FMEXTERNALMODEL);
        this.groupId = groupId;
        this.keyword = keyword;
    }

    /**
     * 查询分组，即构造时传入的groupId
     */
    public int[] getGroupIds() {
        // Builds a new one-element array on each call, so writing into the result cannot change
        // groupId.
        return new int[]{groupId};
    }

    public String getKeyword() {
        return keyword;
    }
}
