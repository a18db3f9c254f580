package com.norbetor.android.wrapmv.service;

/**
 * 定位监听接口
 */
interface FMCallMonitor {
	/**
	 * 开始计算
	 * @return 是否成功开始
	 */
	public boolean start();

	/**
	 * 停止计算
	 */
	public void stop();

	/**
	 *  释放资源
	 */
	public void destroy();
}
