package com.norbetor.android.data;

/**
 * 数据下载任务接口
 */
interface FMSocketTaskHandle {

	/**
	 * 清除下载
	 */
	void destroy();
}
