/*
 * Describes a model-table search by keyword within one group, with a choice of label field to
 * match and a case flag. The constructor fixes the table and sets the group and keyword. The
 * field, case flag, group and keyword can all be changed through setters afterwards.
 */
package com.norbetor.android.analysis.search.model;

import com.norbetor.android.analysis.search.FMSearchAnalysisTable;
import com.norbetor.android.analysis.search.FMSearchRequest;
import com.norbetor.android.map.FMLableField;

public class FMSearchModelByKeywordRequest extends FMSearchRequest {

    private String keyword;
    /**
     * 按名称(NAME)或英文名称搜索，默认NAME
     */
    private FMLableField lableField = FMLableField.NAME;
    /**
     * Stays false unless setIgnoreCase(true) is called.
     */
    private boolean ignoreCase = false;
    /**
     * The -1 initializer is always replaced, because the only constructor assigns groupId.
     */
    private int groupId = -1;

    public FMSearchModelByKeywordRequest(int groupId, String keyword) {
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

    public void setLableField(FMLableField lableField) {
        this.lableField = lableField;
    }

    public FMLableField getLableField() {
        return lableField;
    }

    /**
     * 设置是否忽略大小写
     */
    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    /**
     * 查询分组，即构造时传入的groupId
     */
    public int[] getGroupIds() {
        // A new one-element array is built on each call and reflects the latest setGroupId, so
        // editing it never changes the request.
        return new int[]{groupId};
    }
}
