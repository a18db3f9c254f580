/*
 * Names the data table a search runs against; getTable returns its number, from 0 for NONE to 3
 * for FMEXTERNALMODEL, and executeFMSearchRequest refuses NONE.
 */
package com.norbetor.android.analysis.search;

/**
 * 搜索数据表类型
 */
public enum FMSearchAnalysisTable {
    /**
     * 无类型
     */
    NONE(0),
    /**
     * 模型数据
     */
    FMMODEL(1),
    /**
     * 设施数据
     */
    FMFACILITY(2),
    /**
     * 外单体模型数据
     */
    FMEXTERNALMODEL(3);

    private int value;

    FMSearchAnalysisTable(int type) {
        value = type;
    }

    public int getTable() {
        return value;
    }
}
