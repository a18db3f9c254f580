/*
 * Describes a facility-table search limited to one group and one type value. The constructor fixes
 * the table, and setters can change the group and type afterwards.
 */
package com.norbetor.android.analysis.search.facility;

import com.norbetor.android.analysis.search.FMSearchAnalysisTable;
import com.norbetor.android.analysis.search.FMSearchRequest;

public class FMSearchFacilityByTypeRequest extends FMSearchRequest {

    /**
     * The -1 initializer is always replaced, because the only constructor assigns groupId.
     */
    private int groupId = -1;
    private long type;

    public FMSearchFacilityByTypeRequest(int groupId, long type) {
        super(FMSearchAnalysisTable.FMFACILITY);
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
        // A new one-element array is built on each call, so editing it leaves groupId untouched.
        // It follows setGroupId as well as the constructor.
        return new int[]{groupId};
    }
}
