/*
 * Describes a search for models at one map coordinate within a group, aimed at the model analysis
 * table through the superclass constructor. The coordinate can be replaced after construction.
 */
package com.norbetor.android.analysis.search.model;

import com.norbetor.android.analysis.search.FMSearchAnalysisTable;
import com.norbetor.android.analysis.search.FMSearchRequest;
import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 通过坐标查询建筑
 */
public class FMSearchModelByMapCoordRequest extends FMSearchRequest {

	private FMMapCoord mapCoord;

	public FMSearchModelByMapCoordRequest(int groupId, FMMapCoord pMapCoord) {
		super(FMSearchAnalysisTable.FMMODEL);
		this.groupId = groupId;
		this.mapCoord = pMapCoord;
	}

	public void setMapCoord(FMMapCoord pMapCoord) {
		this.mapCoord = pMapCoord;
	}

	public FMMapCoord getMapCoord() {
		return mapCoord;
	}
}
