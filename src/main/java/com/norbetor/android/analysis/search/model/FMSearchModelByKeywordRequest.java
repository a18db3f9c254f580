package com.norbetor.android.analysis.search.model;

import com.norbetor.android.analysis.search.FMSearchAnalysisTable;
import com.norbetor.android.analysis.search.FMSearchRequest;

public class FMSearchModelByKeywordRequest extends FMSearchRequest {

    private String keyword;
    /**
     * The -1 default is always replaced by the constructor argument.
     */
    private int groupId = -1;

    public FMSearchModelByKeywordRequest(int groupId, String keyword) {
        // The FMMODEL table sends this request to the model branch, which passes keyword unchanged
        // to analyzeModelByKeyword.
        super(FMSearchAnalysisTable.FMMODEL);
        this.groupId = groupId;
        this.keyword = keyword;
    }


    public void setGroupId(int groupId) {
        this.groupId = groupId;    }

    public int getGroupId() {
        return groupId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;    }

    public String getKeyword() {
        return keyword;
    }
}
