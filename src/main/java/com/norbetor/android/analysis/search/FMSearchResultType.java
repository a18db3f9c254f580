/*
 * Lists the kinds of search result, each carrying a fixed integer code from 0 to 3 through
 * getType.
 */
package com.norbetor.android.analysis.search;

/**
 * 查询返回类型
 */
public enum FMSearchResultType {
	FMNNONE(0),
	FMMODEL(1),
	FMFACILITY(2),
	FMEXTERNALMODEL(3);

	private int type;

	FMSearchResultType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
