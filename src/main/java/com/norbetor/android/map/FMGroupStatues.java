/*
 * Package-internal holder for an alpha value and a map coordinate.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

/** 描述楼层和楼层组的状态
 */
class FMGroupStatues {

	protected float alpha;
	protected FMMapCoord position;

}
