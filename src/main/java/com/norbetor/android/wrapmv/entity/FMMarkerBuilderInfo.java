package com.norbetor.android.wrapmv.entity;

/**
 * marker数据集合类
 */
public class FMMarkerBuilderInfo {
	
	/**mac地址*/
	private String mMacAddress;
	
	/**当前使用的图标*/
	private String mIconName;
	
	/**描述信息*/
	private String mDescription;
	
	/**
	 * 构造函数
	 * @param pMacAddress mac地址
	 * @param pIconName  图标名称
	 */
	public FMMarkerBuilderInfo(String pMacAddress, String pIconName) {
		// The description is not set here and stays null until setDescription is called.
		mMacAddress = pMacAddress;
		mIconName = pIconName;
	}
	
	/**
	 * @return  mac地址
	 */
	public String getMacAddress() {
		return mMacAddress;
	}
	
	/**
	 *@return  图标名称
	 */
	public String getIconName() {
		return mIconName;
	}
	
	/**
	 * @return 描述信息
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * @param pDescription 描述信息
	 */
	public void setDescription(String pDescription) {
		// This is the only field that can change after construction.
		mDescription = pDescription;
	}
}
