/*
 * Drives navigation from real position fixes. Once started, each locate call turns the previous
 * and current positions into navigation info, reports progress or completion to the listener,
 * redraws the route line on the GL thread and moves the camera. The active and halted flags gate
 * this: locate does nothing until start has activated navigation, and pause or stop clear it.
 * Route results, the line marker, the listener and the camera helpers come from the FMNavigation
 * superclass.
 */
package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.OnFMAnimationEvent;
import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

/**
 * 实际导航类。 <br>
 * 终点附近定位有效范围默认为3米，可通过FMActualNavigation.setCompleteDistanceToEnd(distance)设置。
 *
 */
public class FMActualNavigation extends FMNavigation {

    /**
     * Completion radius in metres. The comparison is strict, so with the default 3.0 a surplus
     * distance of 2.9 completes and 3.0 keeps walking.
     */
    private double completeDistanceToEnd = 3.0;

    /**
     * 【locate】方法传入的最后一次位置点。
     */
    private FMGeoCoord lastPosition;
    /**
     * 是否开始导航
     */
    private volatile boolean active;
    /**
     * 是否已暂停或停止，此时起点动画结束不开始导航
     */
    private volatile boolean halted;

    /**
     * 构造函数
     *
     * @param map FMMap对象
     */
    public FMActualNavigation(FMMap map) {
        super(map);
    }

    /**
     * 控制相机根据实际位置更新。其中点坐标GroupId需要和最近一次规划的路线的GroupId一致。
     * <br>
     *
     * @param pos       实际点坐标
     * @param direction 图面方向
     */
    public void locate(FMGeoCoord pos, float direction) {
        if (!active) {
            return;
        }
        // 此处判断locate的pos的组ID与NaviAnalyzer分析出的结果组ID是否一致。
        boolean groupIdIsEqual = false;
        // A fix is accepted if its group matches any planned result's group; a fix in any other
        // group is dropped without updating lastPosition.
        ArrayList<FMNaviResult> results = mNaviAnalyser.getNaviResults();
        if (results.size() == 0) {
            FMLog.le("FMActualNavigation locate Error", "Route Planning is not implemented or success");
            return;
        }
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getGroupId() == pos.getGroupId()) {
                groupIdIsEqual = true;
                break;
            }

        }
        if (!groupIdIsEqual) {
            return;
        }
        // lastPosition is null on the first accepted fix; a null result skips all reporting, but
        // pos is still remembered below.
        FMNavigationInfo naviInfo = createNavigationInfo(lastPosition, pos, direction);
        if (naviInfo != null) {
            // 距离终点剩余距离小于completeDistanceToEnd米，立即定位到终点；
            if (naviInfo.getSurplusDistance() < completeDistanceToEnd) {
                // Stops first, then snaps the drawn line, if one is drawn, to the end point.
                stop();
                // The field is copied into a final local so the queued runnable draws on the
                // marker present now, even if the field changes before the GL thread runs it.
                if (mNaviAcrossChange && this.mLineMarker != null) {
                    final FMNaviLineMarker lineMarker = this.mLineMarker;
                    mMap.batchExecuteInGLThread(new Runnable() {
                        @Override
                        public void run() {
                            lineMarker.updateNaviLineByLocation(endPoint, true);
                            mMap.updateMap();
                        }
                    });
                }
                if (mOnNavigationListener != null) {
                    mOnNavigationListener.onComplete();
                    // When a listener is set, completion returns here and skips the floor-change
                    // callback, the camera move and the lastPosition update; without a listener,
                    // those steps still run.
                    return;
                }
            } else {
                if (mOnNavigationListener != null) {
                    mOnNavigationListener.onWalking(naviInfo);
                }
                if (mNaviAcrossChange) {
                    if (pos == null) {
                        FMLog.le("FMActualNavigation Error", "Locate position is null");
                        return;
                    }
                    if (this.mLineMarker == null) {
                        FMLog.le("FMActualNavigation Error", "Route is cleared");
                        return;
                    }
                    final FMNaviLineMarker lineMarker = this.mLineMarker;
                    mMap.batchExecuteInGLThread(new Runnable() {
                        @Override
                        public void run() {
                            lineMarker.updateNaviLineByLocation(pos, false);
                            mMap.updateMap();
                        }
                    });
                }
            }
            // 实际点跨GroupId(楼层)
            if (lastPosition != null
                    && lastPosition.getGroupId() != pos.getGroupId()) {
                if (mOnNavigationListener != null) {
                    mOnNavigationListener.onCrossGroupId(lastPosition.getGroupId(), pos.getGroupId());
                }
            }
            // The camera follows the position from the navigation info rather than the raw fix,
            // and the direction is negated.
            controlMapView(naviInfo.getPosition(), -direction);
        }

        lastPosition = pos;
    }

    /**
     * 设置终点附近定位有效范围，精确到米。进入此范围时停止导航并回调【onComplete】方法。
     *
     * @param distance 范围(单位：米) 默认3米
     */
    public void setCompleteDistanceToEnd(double distance) {
        this.completeDistanceToEnd = distance;
    }

    @Override
    public void start() {
        // Cleared before the base start so that a pause or stop from an earlier run cannot block
        // activation by this run's animation.
        halted = false;
        super.start();
        if (mNaviOption.isDisableGesture()) {
            // 导航过程中，禁用手势操作地图
            mMap.getFMMapGestureEnableController().setEnableMapGesture(false);
        }
        // A zoom level of 0 or below skips the camera animation and activates navigation at once.
        if (mNaviOption.getZoomLevel() > 0) {
            // 将视角定位到起点，以配置比例尺进行移动
            animateZoomAndMove(mNaviOption.getZoomLevel(), startPoint.getCoord(), mMap.getMapCenter(), new OnFMAnimationEvent() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    // locate() stays inactive until the camera reaches the start point, so
                    // positions sent during the animation are ignored. A pause or stop meanwhile
                    // keeps it inactive.
                    if (!halted) {
                        active = true;
                    }
                }
            });
        } else {
            active = true;
        }
    }

    /**
     * 暂停导航
     */
    @Override
    public void pause() {
        halted = true;
        active = false;
        super.pause();
    }

    @Override
    public void resume() {
        halted = false;
        // Activates immediately, even if the start animation is still running, so resuming during
        // it accepts fixes early.
        active = true;
        super.resume();
    }

    /**
     * 停止导航
     */
    @Override
    public void stop() {
        // Setting halted keeps a start animation still in progress from reactivating navigation
        // when it ends.
        halted = true;
        active = false;
        if (mNaviOption.isDisableGesture()) {
            // 导航停止，恢复手势
            mMap.getFMMapGestureEnableController().setEnableMapGesture(true);
        }
    }


    @Override
    public void clear() {
        // 停止手势动画
        mMap.stopGestureAnimation();
        super.clear();
    }
}
