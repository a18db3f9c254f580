/*
 * Wraps the array of model-to-map relations; the package-private constructor keeps code outside
 * this package from calling new.
 */
package com.norbetor.android.wrapmv.entity;

/**
 * 索引搜索外置模型与场景ID映射的实体对象
 */
public class FMExternalModelMapping {

	/**所有映射关系*/
	private FMExternalModelRelation[] indoormaps;
	
	FMExternalModelMapping(){};
	
	public FMExternalModelRelation[] getMapping(){
		return indoormaps;
	}
}
