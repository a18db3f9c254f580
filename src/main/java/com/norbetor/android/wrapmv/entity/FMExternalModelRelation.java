package com.norbetor.android.wrapmv.entity;

/**
 * 索引搜索外置模型与场景ID映射的实体对象
 */
public class FMExternalModelRelation {

	/**场景ID*/
	private String map_mid;

	/**外置模型fid*/
	private String model_fid;

	/**外置模型名称*/
	private String model_name;

	/**
	 * Package-private with no setters, so the fields are only filled without calling methods here.
	 */
	FMExternalModelRelation() {
	};

	/**
	 * 获取场景ID
	 * @return 场景ID
	 */
	public String getMapId() {
		return map_mid;
	}

	/**
	 * 获取外置模型ID
	 * @return 外置模型ID
	 */
	public String getModelFid() {
		return model_fid;
	}

	/**
	 * 获取外置模型名称
	 * @return 外置模型名称
	 */
	public String getModelName() {
		return model_name;
	}
}
