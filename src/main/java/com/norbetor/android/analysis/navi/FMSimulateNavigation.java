/*
 * Drives a simulated walk along the planned route. simulate smooths and resamples each group's
 * part of the route into evenly spaced points, one per frame at the given speed, each with its own
 * heading. start then schedules a Timer whose task moves currentIndex forward one point per frame.
 * Each tick reports group changes and walking info, turns the map view, and updates the navi line.
 * After the last point it stops and fires onComplete. pause cancels the timer but keeps the index,
 * so resume continues from the same point, while clear resets everything. start, pause, clear and
 * every tick lock on mMap, so the timer thread and callers never change the state at the same
 * time.
 */
package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.OnFMAnimationEvent;
import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 模拟导航对象，供开发者使用的接口复用{@link FMNavigation}
 */
public class FMSimulateNavigation extends FMNavigation {

    /**
     * 模拟行走的任务
     */
    private TimerTask simulationTask;

    /**
     * 控制线程
     */
    private Timer timer;

    /**
     * 每帧长度,单位毫秒，默认为30毫秒
     */
    private long framePeriod = 30L;

    /**
     * 首次启动延迟时间，单位毫秒
     */
    private long startDelay = 50;

    /**
     * 是否运行了
     */
    private volatile boolean running;

    /**
     * 当前模拟点的下标
     */
    private volatile int currentIndex;

    /**
     * 模拟真实运行点
     */
    private List<FMGeoCoord> routePoints;

    /**
     * 行走点的角度
     */
    private List<Double> angles;

    /**
     * The lists start empty; a route must be planned before simulate can build points from it.
     */
    public FMSimulateNavigation(FMMap map) {
        super(map);
        this.routePoints = new ArrayList<FMGeoCoord>();
        this.angles = new ArrayList<Double>();
    }

    /**
     * 开始模拟导航（不带随机偏移）
     * @param speed 模拟点的速度，单位米每秒
     */
    public void simulate(float speed) {
        // Uses a 30 ms frame and a sideways jitter of zero, so every point lies on the smoothed
        // route.
        prepareAndStart(30L, speed, 0f);
    }

    /**
     * 开始模拟导航（不带随机偏移）
     * @param framePeriod 每帧所用时间，单位毫秒
     * @param speed 模拟点的速度，单位米每秒
     */
    public void simulate(long framePeriod, float speed) {
        prepareAndStart(framePeriod, speed, 0f);
    }

    /**
     * Runs under the mMap lock, so a second simulate during a run only logs a warning. framePeriod
     * is stored before building the path because the step length depends on it. If no points come
     * out (no route, or the line was cleared), start is never called and running stays false.
     */
    private void prepareAndStart(long framePeriod, float speed, float radiusMove) {
        synchronized (mMap) {
            if (running) {
                FMLog.lw("FMSimulateNavigation#simulate", "The navigation is running...");
                return;
            }
            this.framePeriod = framePeriod;
            //生成模拟点
            buildSimulatedPath(speed, radiusMove);
            if (routePoints.isEmpty()) {
                return;
            }
            currentIndex = 0;
            //开始模拟
            start();
        }
    }

    /**
     * 生成模拟路径
     */
    private void buildSimulatedPath(float speed, float radiusMove) {
        currentIndex = 0;
        routePoints.clear();
        angles.clear();
        // Distance walked in one frame: period in ms × speed in m/s ÷ 1000. For example, 30 ms at
        // 2 m/s gives 30 × 0.002 = 0.06 per frame.
        float oneFrame = this.framePeriod * (speed / 1000);
        // Holds one coordinate list per route part, indexed in step with groupIdList, which
        // supplies each part's group id below.
        ArrayList<ArrayList<FMMapCoord>> coordsList = getNaviPoints();
        if (coordsList.size() == 0) {
            FMLog.le("FMSimulateNavigation simulate Error", "Route Planning is not implemented or success");
            return;
        }
        for (int i = 0; i < coordsList.size(); i++) {
            ArrayList<FMMapCoord> coords = coordsList.get(i);
            // If the navi line marker is gone, every point gathered so far is dropped. The empty
            // list then stops prepareAndStart from starting.
            if (mLineMarker == null) {
                //在进行模拟导航时清除导航线
                routePoints.clear();
                FMLog.le("FMSimulateNavigation simulate Error", "Route is cleared");
                return;
            }
            // The line width serves as the Bezier smoothing radius. Its result is not assigned, so
            // smoothPath receives coords as that call leaves them.
            float radius = mLineMarker.getLineWidth();
            FMMath.makeBezierSmooth(coords, radius);
            ArrayList<FMMapCoord> smoothPath = PathSmoothing.smoothPath(coords, oneFrame, radiusMove);
            // Each tick reads angles.get(currentIndex) for every routePoints index, so this array
            // must hold exactly one entry per point of smoothPath to keep the two lists aligned.
            double[] pointAngles = FMMath.getAnglesBetweenCoords(smoothPath);
            angles.addAll(toDoubleList(pointAngles));
            routePoints.addAll(toGeoCoords(smoothPath, groupIdList.get(i)));
        }
    }

    @Override
    public void resume() {
        if (running) {
            return;
        }
        start();
    }

    @Override
    public void pause() {
        synchronized (mMap) {
            if (!running) {
                return;
            }
            // A cancelled java.util.Timer cannot be rescheduled, so the field is nulled. start
            // then creates a new Timer, and the animation callback's timer != null check sees the
            // pause.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            this.running = false;
            // Turns gestures back on only under the same option that made start turn them off.
            if (mNaviOption.isDisableGesture()) {
                mMap.getFMMapGestureEnableController().setEnableMapGesture(true);
            }
            super.pause();
        }
    }

    @Override
    public void stop() {
        FMLog.li("FMSimulateNavigation-stop-0");
        pause();
        FMLog.li("FMSimulateNavigation-stop-1");
    }

    @Override
    public synchronized void clear() {
        synchronized (mMap) {
            FMLog.li("FMSimulateNavigation-clear-0");
            pause();
            if (simulationTask != null) {
                simulationTask.cancel();
                simulationTask = null;
            }
            currentIndex = 0;
            routePoints.clear();
            angles.clear();
            super.clear();
            FMLog.li("FMSimulateNavigation-clear-1");
        }
    }

    @Override
    public void drawNaviLine() {
        super.drawNaviLine();
    }

    @Override
    protected void start() {
        synchronized (mMap) {
            FMLog.li("FMSimulatNavigation-start-0");
            if (running) {
                return;
            }
            super.start();
            int focusGroupId = mMap.getFocusGroupId();
            //起点不在当前楼层时，设置起点所在楼层为聚焦
            if (focusGroupId != startPoint.getGroupId()) {
                mMap.setFocusByGroupId(startPoint.getGroupId(), null);
            }
            running = true;
            if (mNaviOption.isDisableGesture()) {
                mMap.getFMMapGestureEnableController().setEnableMapGesture(false);
            }
            float mapZoomLevel = mNaviOption.getZoomLevel();
            if (mapZoomLevel > 0) {
                // 动画缩放
                animateZoomAndMove(mNaviOption.getZoomLevel(), routePoints.get(currentIndex).getCoord(), mMap.getMapCenter(), new OnFMAnimationEvent() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        synchronized (mMap) {
                            // The animation can end after pause or after another start has already
                            // made a timer. Running and timer are checked again here so that a
                            // paused walk stays paused and no second timer is created.
                            if (!running || timer != null) {
                                return;
                            }
                            simulationTask = new SimulationTask();
                            timer = new Timer();
                            FMLog.li("\u5e26\u52a8\u753b\u5f00\u59cb\u6a21\u62df\u5bfc\u822a");
                            // The first tick runs after startDelay (50 ms), then one tick every
                            // framePeriod ms.
                            timer.schedule(simulationTask, startDelay, framePeriod);
                        }
                    }
                });
            } else {
                FMLog.li("\u4e0d\u5e26\u52a8\u753b\u5f00\u59cb\u6a21\u62df\u5bfc\u822a");
                simulationTask = new SimulationTask();
                timer = new Timer();
                timer.schedule(simulationTask, startDelay, framePeriod);
            }

        }
        FMLog.li("FMSimulatNavigation-start-1");
    }


    /**
     * Runs one frame per Timer tick on the timer thread and advances currentIndex by one each
     * time.
     */
    private class SimulationTask extends TimerTask {

        @Override
        public void run() {
            synchronized (mMap) {
                if (!running) {
                    return;
                }
                int routeSize = routePoints.size();
                // routeSize小于等于currentIndex，导航完成
                if (currentIndex > routeSize - 1) {
                    stop();
                    if (mOnNavigationListener != null) {
                        mOnNavigationListener.onComplete();
                        //恢复地图缩放级别
                        if (mNaviOption.isKeepZoomLevel() && mNaviOption.getZoomLevel() > 0 && mOriginZoomLevel > 0) {
                            // 动画缩放
                            animateZoomLevel(mOriginZoomLevel, null);
                        }
                        //恢复倾斜角度
                        if (mNaviOption.isKeep2DMode() && mNaviOption.getTiltAngle() > 0 && mOriginTiltAngle > 0) {
                            mMap.setTiltAngle(mOriginTiltAngle);
                        }

                        //导航结束时擦除导航线
                        if (mNaviAcrossChange) {
                            // Captures the marker now, so the runnable, which runs later on the GL
                            // thread, uses this marker even if the field is reassigned.
                            final FMNaviLineMarker lineMarker = mLineMarker;
                            mMap.batchExecuteInGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    lineMarker.updateNaviLineByLocation(null, true);
                                    mMap.updateMap();
                                }
                            });
                        }
                    }
                    return;
                }

                // 设置上一个点 和当前点
                FMGeoCoord pre = null, cur = routePoints.get(currentIndex);
                if (currentIndex == 0 || cur == null) {
                    int mapGroupId = mMap.getFocusGroupId();
                    if (cur != null && cur.getGroupId() != mapGroupId) {
                        if (mOnNavigationListener != null) {
                            mOnNavigationListener.onCrossGroupId(mapGroupId, cur.getGroupId());
                        }
                    }
                } else {
                    // 设置上一点,当前点
                    pre = routePoints.get(currentIndex - 1);
                    int fromGroupId = pre.getGroupId();
                    int toGroupId = cur.getGroupId();
                    if (fromGroupId != toGroupId) {
                        if (mOnNavigationListener != null) {
                            mOnNavigationListener.onCrossGroupId(fromGroupId, toGroupId);
                        }
                    }
                }

                //回调模拟行走信息
                if (!routePoints.isEmpty() && currentIndex < routePoints.size()) {
                    if (mOnNavigationListener != null) {
                        // real time route angle
                        float naviWalkAngle = angles.get(currentIndex).floatValue();
                        // On the first point pre is null. If no info comes back, the point passes
                        // with no onWalking call but is still shown and advanced.
                        FMNavigationInfo navigationInfo = createNavigationInfo(pre, cur, naviWalkAngle);
                        // call back; a point without navigation info is walked past silently
                        if (navigationInfo != null) {
                            mOnNavigationListener.onWalking(navigationInfo);
                        }
                    }
                    // 控制地图视角
                    if (!routePoints.isEmpty() && currentIndex < routePoints.size()) {
                        FMGeoCoord pCoord = routePoints.get(currentIndex);
                        Double angle = angles.get(currentIndex);
                        controlMapView(pCoord, -angle.floatValue());
                    }
                    // The current point is captured, and the line update is posted to the GL
                    // thread so the line tracks the walker.
                    if (mNaviAcrossChange) {
                        FMGeoCoord coord = null;
                        if (currentIndex < routePoints.size() && routePoints.size() > 0) {
                            coord = routePoints.get(currentIndex);
                        }
                        final FMGeoCoord locatedCoord = coord;
                        final FMNaviLineMarker naviLine = mLineMarker;
                        mMap.batchExecuteInGLThread(new Runnable() {
                            @Override
                            public void run() {
                                naviLine.updateNaviLineByLocation(locatedCoord, false);
                                mMap.updateMap();
                            }
                        });
                    }
                }
                // Advances even without a listener, so timing depends only on the point count. For
                // example, 100 points at 30 ms reach the completing tick at 50 + 100 × 30 = 3050
                // ms after scheduling.
                currentIndex++;
            }
        }
    }

    /**
     * Tags every point of one route part with that part's group id.
     */
    private List<FMGeoCoord> toGeoCoords(ArrayList<FMMapCoord> coords, int groupId) {
        List<FMGeoCoord> geoCoords = new ArrayList<FMGeoCoord>();
        for (FMMapCoord coord : coords) {
            geoCoords.add(new FMGeoCoord(groupId, coord));
        }
        return geoCoords;
    }


    /**
     * Boxes each heading so it can be appended to the angles list.
     */
    private List<Double> toDoubleList(double[] array) {
        List<Double> list = new ArrayList<Double>();
        for (double value : array) {
            list.add(value);
        }
        return list;
    }

}
