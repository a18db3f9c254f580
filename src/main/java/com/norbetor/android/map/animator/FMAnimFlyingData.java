/*
 * Flying animation data: the same twelve coordinate fields as move data, plus vx and vy.
 */
package com.norbetor.android.map.animator;

/**
 * 地图地图飞行的动画数据
 */
class FMAnimFlyingData extends FMAnimData {
	protected FMAnimFlyingData(int animType) {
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
	double vx;
	double vy;
}
