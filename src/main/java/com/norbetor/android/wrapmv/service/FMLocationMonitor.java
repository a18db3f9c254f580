package com.norbetor.android.wrapmv.service;

import android.content.Context;

/**
 * 位置监听接口
 */
interface FMLocationMonitor {
    /**
     * 执行初始化操作，主要是上下文信息
     * @param pContext 上下文
     */
    public void init(Context pContext);

    /**
     * 开始计算位置
     * @return 是否成功计算位置
     */
    public boolean start();

    /**
     * 停止计算
     */
	void stop();

    /**
     * 释放相关资源
     */
    public void destroy();
}
