package com.norbetor.android.map;

/**
 * 热力图标准因子，其中value为热力因子的权重，radius热力点的半径。
 * 
 */
public class FMHeatStandardFactor {
	
	/**
	 * 热力因子半径
	 */
	public float radius;
	/**
	 *热力因子的权重  
	 */
	public float value;
	
	public FMHeatStandardFactor(){
		this(3,1);
	}
	
	/**
	 * @param pRadius 热力因子半径
	 * @param pValue 热力因子的权重
	 */
	public FMHeatStandardFactor(float pRadius,float pValue){
		this.radius = pRadius;
		this.value = pValue;
	}
}
