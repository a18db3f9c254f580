/*
 * Describes a model-table search limited to one group and one type value. The constructor fixes
 * the table, and setters can change the group and type afterwards.
 */
package com.norbetor.android.analysis.search.model;

import com.norbetor.android.analysis.search.FMSearchAnalysisTable;
import com.norbetor.android.analysis.search.FMSearchRequest;

public class FMSearchModelByTypeRequest extends FMSearchRequest {
    private int groupId = -1;
    private long type;

    public FMSearchModelByTypeRequest(int groupId, long type) {
        super(FMSearchAnalysisTable.FMMODEL);
        this.groupId = groupId;
        this.type = type;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    /**
     * 查询分组，即构造时传入的groupId
     */
    public int[] getGroupIds() {
        // A fresh one-element array is built on each call, so editing it never changes groupId,
        // which may have come from setGroupId.
        return new int[]{groupId};
    }
}
