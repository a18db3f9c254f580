package com.norbetor.android.wrapmv.entity;

/**
 * Activity中各个元素对应的实体对象
 */
public class FMActivity {
	/**子元素结构：唯一标示*/
	private String activity_code;

	/**子元素结构：关联场景Group元素唯一标示*/
	private String zone_code;

	/**子元素结构：关联场景元素唯一标示*/
	private String fmap_fid;

	/**子元素结构：名称*/
	private String activity_name;

	/**子元素结构：站点位置坐标 双精度浮点型数组*/
	private double[] fmap_position;

	/**
	 * @param pCode 子元素结构：唯一标示
	 */
	public void setActivityCode(String pCode) {
		// Stored as given, with no check for null, empty or duplicate codes.
		activity_code = pCode;
	}

	public String getActivityCode() {
		return activity_code;
	}

	/**
	 * @param pZoneCode 子元素结构：关联场景Group元素唯一标示
	 */
	public void setZoneCode(String pZoneCode) {
		zone_code = pZoneCode;
	}

	public String getZoneCode() {
		return zone_code;
	}

	/**
	 * @param pFid 子元素结构：关联场景元素唯一标示
	 */
	public void setFid(String pFid) {
		fmap_fid = pFid;
	}

	public String getFid() {
		return fmap_fid;
	}

	/**
	 * @param pName 子元素结构：名称
	 */
	public void setActivityName(String pName) {
		activity_name = pName;
	}

	public String getActivityName() {
		return activity_name;
	}

	/**
	 * @param position 子元素结构：站点位置坐标 双精度浮点型数组
	 */
	public void setActivityPosition(double[] position) {
		// The array is kept by reference, not copied, so later edits by the caller show through
		// getActivityPosition.
		fmap_position = position;
	}

	public double[] getActivityPosition() {
		return fmap_position;
	}
}
