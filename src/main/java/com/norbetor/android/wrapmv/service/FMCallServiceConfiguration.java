package com.norbetor.android.wrapmv.service;

/**
 * 配置文件
 */
public class FMCallServiceConfiguration {

	/**数据池大小*/
	public int POOL_SIZE = 250;

	/**数据上传频率ms*/
	public long UPLOAD_RATE = 1000;

	/**获取数据频率ms*/
	public long ACQUIRE_RATE = 800;

	/**位置服务地址*/
	public String SERVER_HOST = "203.0.113.121";

	/**位置服务端口*/
	public int SERVER_PORT = 18989;

}
