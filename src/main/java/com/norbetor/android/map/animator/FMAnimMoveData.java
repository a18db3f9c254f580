/*
 * Move animation data: adds twelve double coordinate fields, all starting at 0, to FMAnimData.
 */
package com.norbetor.android.map.animator;

/**
 * 地图移动动画数据
 */
class FMAnimMoveData extends FMAnimData {
	protected FMAnimMoveData(int animType) {
		super(animType);
	}

	double otx;
	double oty;
	double otz;
	double ofx;
	double ofy;
	double ofz;
	double ctx;
	double cty;
	double ctz;
	double cfx;
	double cfy;
	double cfz;
}
