package com.norbetor.android.wrapmv.entity;

/**
 * 业务分组信息对应的实体对象。
 * 
 */
public class FMActivityGroup {
	/**
	 * 分组编码
	 */
	private String activity_list_code;

	/**
	 * 分组名称
	 */
	private String activity_list_name;

	/**
	 * 分组类型
	 */
	private String activity_list_type;

	/**
	 * 分组中已配站点对应编号列表
	 */
	private String[] activity_code_list;

	/**
	 * 获取分组编号编码
	 * 
	 * @return 分组编号编码
	 */
	public String getActivityGroupCode() {
		// This class has no setters or constructor arguments, so these fields stay null unless
		// they are filled without calling its methods.
		return activity_list_code;
	}

	/**
	 * 获取分组名称
	 * 
	 * @return 分组名称
	 */
	public String getActivityGroupName() {
		return activity_list_name;
	}

	/**
	 * 获取分组类型
	 * 
	 * @return 分组类型
	 */
	public String getActivityGroupType() {
		return activity_list_type;
	}

	/**
	 * 获取站点编号列表
	 * 
	 * @return 站点编号列表
	 */
	public String[] getActivityCodeList() {
		// Returns the internal array itself, so changes by the caller alter this group.
		return activity_code_list;
	}
}
