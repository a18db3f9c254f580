/*
 * Converts planar coordinates tied to an image id into full map coordinates, using a native
 * transformer loaded from a transform file in the data cache directory. getInstance loads it once
 * and then returns the cached instance.
 */
package com.norbetor.android.map;

import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.map.geometry.FMTotalMapCoord;

import java.io.File;

/**
 * 有偏坐标系转换器
 */
public class FMYPTransformer {

	long handle;

	/**
	 * 默认构造函数
	 * 
	 * @param handle
	 *            句柄
	 */
	protected FMYPTransformer(long handle) {
		this.handle = handle;
	}

	private static FMYPTransformer instance;

	/**
	 * 获取实例对象，缓存目录中没有转换数据时返回null
	 * 
	 * @return FMYPTransformer实例
	 */
	public static synchronized FMYPTransformer getInstance() {
		if (instance != null) {
			return instance;
		}

		// The cache directory is joined directly to the file name, so it must end with a
		// separator. A missing file or a zero handle returns null without caching anything, so the
		// next call tries again.
		String filePath = FMDataManager.getCacheDirectory()
				+ "coord_transform.json";
		File file = new File(filePath);
		if (file.exists()) {
			long yppHandle = JniView.loadYPLocationInfoData(filePath);
			if (yppHandle != 0) {
				instance = new FMYPTransformer(yppHandle);
				return instance;
			}
		}

		return null;
	}

	/**
	 * 进行有偏坐标转换，传入有偏坐标的id和平面坐标
	 * 
	 * @param id
	 *            ypimage 的id
	 * @param x
	 *            平面坐标x
	 * @param y
	 *            平面坐标y
	 * @return {@link com.norbetor.android.map.geometry.FMTotalMapCoord}
	 */
	public FMTotalMapCoord transform(long id, double x, double y) {
		return JniView.transformYP(handle, id, x, y);
	}
}
