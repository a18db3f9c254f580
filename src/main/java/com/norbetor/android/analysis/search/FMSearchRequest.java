/*
 * Base of every search request: subclasses pass their table through the protected constructor,
 * while the no-argument one leaves NONE, which executeFMSearchRequest refuses.
 */
package com.norbetor.android.analysis.search;

/**
 * 地图数据搜索条件
 */
public abstract class FMSearchRequest {
    protected FMSearchRequest() {}
    protected FMSearchAnalysisTable table = FMSearchAnalysisTable.NONE;
    /**
     * 查询的分组ID
     */
    protected int groupId;
    protected FMSearchRequest(FMSearchAnalysisTable table) {
        this.table = table;
    }

    /**
     * 获取在指定分析图层内进行查询
     *
     * @return 查询分析图层
     */
    public FMSearchAnalysisTable getTable() {
        return table;
    }

}
