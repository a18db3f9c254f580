package com.norbetor.android.map;

/**热力图等级颜色对应关系类<br>结合FMHeatFactor类使用来重建热力图的颜色映射关系
 */
 
public class FMHeatColor {
	public float ratio;
	
	public int color;
	
	public FMHeatColor() {
		super();
	}

	/**
	 * @param  ratio 热力图等级
	 * @param  color 热力图等级与对应颜色
	 */
	public FMHeatColor(float ratio, int color) {
		super();
		this.ratio = ratio;
		this.color = color;
	}
	
}
