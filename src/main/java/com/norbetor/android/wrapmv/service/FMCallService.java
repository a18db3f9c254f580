/*
 * Exposes one shared instance that forwards starting, stopping, position uploads, listener
 * registration and MAC monitoring to its own FMPositionClient. init must supply a Context before
 * start, since both start overloads pass the stored context on. It also answers whether two
 * positions lie within a route distance by asking the shared FMNaviAnalysisHelper for a route
 * between them. The MAC-address form reads both positions from the client first, and requires it
 * to be running.
 */
package com.norbetor.android.wrapmv.service;

import android.content.Context;

import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.wrapmv.FMNaviAnalysisHelper;
import com.norbetor.android.wrapmv.Tools;

/**
 * 服务管理类，能够与服务建立连接，上传位置坐标
 */
public class FMCallService implements FMCallMonitor {

	/**调试信息TAG*/
	private static final String TAG = "FMCallService#";

	/**服务单例*/
	private static volatile FMCallService mCallService = null;

	/**上下文引用*/
	private Context mContext;

	/**用于与服务进行连接的客户端*/
	private FMPositionClient mPositionClient = new FMPositionClient();

	/**
	 * 禁止外部构造实例对象
	 */
	private FMCallService() {

	}

	/**
	 * 初始化
	 * @param pContext 上下文
	 */
	public void init(Context pContext) {
		mContext = pContext;
	}

	/**
	 * 单例构造实例对象
	 * @return 服务单例
	 */
	public static FMCallService instance() {
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner check stops two threads that both saw null from each creating one.
		if (mCallService == null) {
			synchronized (FMCallService.class) {
				if (mCallService == null) {
					// The field is volatile, so other threads see a fully constructed object once
					// it is assigned.
					mCallService = new FMCallService();
				}
			}
		}
		return mCallService;
	}

	/**
	 * 开始服务
	 */
	public boolean start() {
		// Passes the Context stored by init; before init it is null.
		return mPositionClient.start(mContext);
	}

	/**
	 * 开始服务
	 * @param configuration 配置文件
	 * @return 是否成功开始服务
	 */
	public boolean start(FMCallServiceConfiguration configuration) {
		return mPositionClient.start(mContext, configuration);
	}

	/**
	 * 停止服务
	 */
	public void stop() {
		mPositionClient.stop();
	}

	/**
	 * 释放资源
	 */
	public void destroy() {
		mPositionClient.destroy();
	}

	/**
	 * 上传mac地址和位置数据
	 * @param pMacAddress mac地址
	 * @param pTotalMapCoord 位置数据
	 */
	public void uploadPosition(String pMacAddress, FMTotalMapCoord pTotalMapCoord) {
		mPositionClient.putToUploadPool(pMacAddress, pTotalMapCoord);
	}

	/**
	 * 添加服务监听器
	 * @param pListener 服务监听器
	 */
	public void registerCallServiceListener(OnFMReceivePositionInCallServiceListener pListener) {
		mPositionClient.registerOnFMReceivePositionInCallServiceListener(pListener);
	}

	/**
	 * 退出监听器
	 * @param pListener 服务监听器
	 */
	public void unregisterCallServiceListener(OnFMReceivePositionInCallServiceListener pListener) {
		mPositionClient.unregisterOnFMReceivePositionInCallServiceListener(pListener);
	}

	/**
	 * 添加需要监听的mac地址
	 * @param pMacAddress mac地址
	 */
	public void addMonitoredMacAddress(String pMacAddress) {
		mPositionClient.addMonitoredMacAddress(pMacAddress);
	}

	/**
	 * 测试两点间路径距离是否在给定距离内
	 * @param pStartTotalMapCoord 起始位置
	 * @param pEndTotalMapCoord 终点位置
	 * @param minDistance 最小距离
	 * @return 是否小于最小距离
	 */
	public boolean testDistance(FMTotalMapCoord pStartTotalMapCoord, FMTotalMapCoord pEndTotalMapCoord, final float minDistance) {
		// A missing position on either side counts as not within distance.
		if(pStartTotalMapCoord == null || pEndTotalMapCoord == null) {
			return false;
		}

		// The helper is a shared instance, so start and end must both be set before
		// calculateRoute, and each call overwrites the points left by the previous one.
		FMNaviAnalysisHelper.instance()
				.setStartNaviMultiPoint(pStartTotalMapCoord.getGroupId(),
						Tools.getFMNaviAnalyserByMapId(pStartTotalMapCoord.getMapId()),
						pStartTotalMapCoord.getMapCoord());

		FMNaviAnalysisHelper.instance()
				.setEndNaviMultiPoint(pEndTotalMapCoord.getGroupId(),
						Tools.getFMNaviAnalyserByMapId(pEndTotalMapCoord.getMapId()),
						pEndTotalMapCoord.getMapCoord());
		int[] availableGroups = FMNaviAnalysisHelper.instance().calculateRoute();

		// calculateRoute returns the groups the route passes through; getPathSportValues uses them
		// to give path values, and the first entry is read as the distance.
		float[] floats = FMNaviAnalysisHelper.instance().getPathSportValues(availableGroups);

		FMLog.le(TAG + "testDistance", "distance: " + floats[0]);

		// 计算距离有可能失败
		if(floats[0] > 0) {
			// Example: a distance of 12.5 with minDistance 20 gives true, and 25 gives false; a
			// value of 0 or below is treated as a failed calculation and gives false.
			return floats[0] <= minDistance;
		}
		return false;
	}

	/**
	 * test distance every task
	 * @param pStartMacAddress Start Mac Address
	 * @param pEndMacAddress End Mac Address
	 * @param minDistance 最小距离
	 * @return 是否小于最小距离
	 */
	public boolean testDistance(String pStartMacAddress, final String pEndMacAddress,
								final float minDistance) {
		// Positions come from the running client, so calling this while it is stopped throws a
		// RuntimeException rather than returning false.
		if(!isRunning()) {
			throw new RuntimeException("server is closed...");
		}
		FMTotalMapCoord startTotalMapCoord = mPositionClient.getPosition(pStartMacAddress);
		FMTotalMapCoord endTotalMapCoord = mPositionClient.getPosition(pEndMacAddress);
		// If either lookup yields null, the coordinate overload returns false.
		return testDistance(startTotalMapCoord, endTotalMapCoord, minDistance);
	}

	public boolean isRunning() {
		return mPositionClient.isRunning();
	}

	public FMTotalMapCoord getPosition(String mac) {
		return mPositionClient.getPosition(mac);
	}
}
