/*
 * Runs a route calculation between two points, each tied to its own navigation analyser, through
 * one shared native multi-route instance. getFMNaviMultiAnalyer creates that native instance on
 * first use. analyzeNavi then flattens both points to height 0, hands them to their analysers as
 * start and end, and runs the native calculation. Finally it makes both analysers read their share
 * of the result.
 */
package com.norbetor.android.analysis.navi;

/**
 * 多线路规划接口
 */
public class FMNaviMultiAnalyer {

	public static class FMNaviMultiRouteResult {
		/**
		 * 多线路计算成功
		 */
		public static final int MULTIROUTE_SUCCESS = 0;
		/**
		 * 多线路计算失败：参数错误
		 */
		public static final int MULTIROUTE_FAILED_ERROR_PARA = 1;
		/**
		 * 多线路计算失败：无导航数据
		 */
		public static final int MULTIROUTE_FAILED_NO_NAVIDATAS = 2;
		/**
		 * 多线路计算失败：路由线路无法到达
		 */
		public static final int MULTIROUTE_FAILED_CANNOT_ARRIVE = 3;
	}

	public enum FMNaviMultiModule {
		/**
		 * 最短路线
		 */
		MODULE_SHORTEST(0);

		private int value = 0;

		FMNaviMultiModule(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * 多线路计算实例
	 */
	private long handle = 0;

	/**
	 * Created when the class loads; its native handle stays 0 until the first
	 * getFMNaviMultiAnalyer call.
	 */
	private static FMNaviMultiAnalyer instance = new FMNaviMultiAnalyer();

	FMNaviMultiAnalyer() {
	}

	/**
	 * A handle of 0 means the native instance is not made yet, so every later call reuses the one
	 * made by the first call.
	 */
	public static FMNaviMultiAnalyer getFMNaviMultiAnalyer() {
		if (instance.handle == 0) {
			instance.handle = JniNavi.initMultiDIJ();
		}
		return instance;
	}

	/**
	 * Same as the three-argument form, using the shortest-route module, whose value is 0.
	 */
	public int analyzeNavi(FMNaviMultiPoint startNaviMultiPoint, FMNaviMultiPoint endNaviMultiPoint) {
		return analyzeNavi(startNaviMultiPoint, endNaviMultiPoint, FMNaviMultiModule.MODULE_SHORTEST);
	}

	/**
	 * 多线路计算初始化
	 * 
	 * @param startNaviMultiPoint
	 * @param endNaviMultiPoint
	 * @param module
	 * @return 多线路路由计算多线路路由计算是否成功 0 :计算成功 1 :计算失败，路由线路无效 2 :计算失败，未加载导航数据 3:
	 *         计算失败，路由线路无法到达
	 */
	public int analyzeNavi(FMNaviMultiPoint startNaviMultiPoint, FMNaviMultiPoint endNaviMultiPoint, FMNaviMultiModule module){
		//修改点高度值
		startNaviMultiPoint.getPosition().z = 0;
		// Both positions are changed in place, so the caller's coordinate objects also end up with
		// z set to 0.
		endNaviMultiPoint.getPosition().z = 0;
		
		startNaviMultiPoint.getNaviAnalyser().startCoord = startNaviMultiPoint.getPosition();
		endNaviMultiPoint.getNaviAnalyser().endCoord = endNaviMultiPoint.getPosition();
		
		// Returns one of the FMNaviMultiRouteResult codes. The handle is always the shared
		// instance's. Each analyser then holds its own part of the route as its results.
		int result = JniNavi.routeCalculate(instance.handle, startNaviMultiPoint.getNaviAnalyser().routeHandle.get(), startNaviMultiPoint.getGroupId(), startNaviMultiPoint.getPosition(), startNaviMultiPoint.getUseEntrance(), endNaviMultiPoint.getNaviAnalyser().routeHandle.get(), endNaviMultiPoint.getGroupId(),
				endNaviMultiPoint.getPosition(), endNaviMultiPoint.getUseEntrance(), module.getValue());
		// The flag is true only for MULTIROUTE_SUCCESS, and both analysers are told even when the
		// calculation failed.
		startNaviMultiPoint.getNaviAnalyser().readMultiRouteResults(result == FMNaviMultiRouteResult.MULTIROUTE_SUCCESS);
		endNaviMultiPoint.getNaviAnalyser().readMultiRouteResults(result == FMNaviMultiRouteResult.MULTIROUTE_SUCCESS);
		return result;
	}

	public void destory() {

	}
}
