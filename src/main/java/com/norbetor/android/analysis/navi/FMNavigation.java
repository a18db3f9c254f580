/*
 * Plans a route between a start and an end coordinate through FMNaviAnalyser, draws the resulting
 * path and the start and end image markers on an FMMap, and turns a current position into an
 * FMNavigationInfo with its route segment, text and remaining distance. Callers set the points
 * first, then the marker options, which place markers at those points. Next comes analyseRoute.
 * After it, drawNaviLine, getNaviPoints, getNaviGroupIds and createNavigationInfo all read the
 * analyser's latest results. Each analysis resets the cached description text. Camera moves are
 * posted to a main-thread Handler, and release drops pending posts before releasing the analyser.
 */
package com.norbetor.android.analysis.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.OnFMAnimationEvent;
import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.layer.FMImageLayer;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMSegment;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 导航核心类<br>
 */
public class FMNavigation {
    /**
     * Bound to the main looper, so the Runnables posted by setMapCenter, animateZoomLevel and
     * animateZoomAndMove run on the UI thread whatever thread calls them. release removes any that
     * are still pending.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected FMMap mMap;

    protected OnFMNavigationListener mOnNavigationListener;//监听接口

    protected FMGeoCoord startPoint, endPoint;//路径分析起点和终点的FMGeoCoord

    protected FMImageMarker mStartMarker, mEndMarker;

    protected FMNaviLineMarker mLineMarker;

    protected FMNaviAnalyser mNaviAnalyser;

    protected FMLineOption mLineOption = new FMLineOption();

    /**
     * When null, buildNaviLineMarker styles the across-floor part of the line from mLineOption
     * with a gray fill instead.
     */
    protected FMLineOption mNaviAcrossLineOption = null;

    protected FMNaviOption mNaviOption = new FMNaviOption();

    protected ArrayList<FMNaviDescriptionData> mNaviDatas;

    //跨层线路开关，默认为true
    protected boolean mNaviAcrossChange = true;

    /**
     * Written by start() from the map's zoom level at that moment.
     */
    protected float mOriginZoomLevel;

    protected float mOriginTiltAngle;

    /**
     * Filled by getNaviPoints in step with the lists it returns: entry k is the group id of point
     * list k.
     */
    protected ArrayList<Integer> groupIdList;

    /**
     * If initByPath throws, the error is only logged and mNaviAnalyser stays null. The null checks
     * in later methods then make them return 0, -1, null or empty results.
     */
    protected FMNavigation(FMMap map) {
        mMap = map;
        try {
            mNaviAnalyser = FMNaviAnalyser.initByPath(mMap.getCurrentMapPath());
        } catch (Exception e) {
            FMLog.le("FMNavigation 初始化失败", "请检查地图文件是否存在或前往地图编辑器查看路网数据是否正确");
        }
    }

    /**
     * <ul>设置分析路线语言
     * <li>“CH”：中文</li>
     * <li>“EN”：英文</li>
     * <li>以上两种语言最多只能选取一种作为设置语言</li>
     * </ul>
     *
     * @param language String
     * @return boolean true:成功，false：未成功
     */
    public boolean setNaviLanguage(Context context, String language) {
        // The check ignores case, so "ch" or "En" pass, while the analyser is handed language
        // exactly as given rather than upperCase.
        String upperCase = language.toUpperCase();
        if (!upperCase.equals("CH") && !upperCase.equals("EN")) {
            FMLog.le("FMNavigation setNaviLanguage ERROR", "language must equals 'CH' or 'EN'");
            return false;
        }
        if (mNaviAnalyser != null) {
            return mNaviAnalyser.setNaviLanguage(context, language);
        } else {
            FMLog.le("setNaviLanguage 错误", "FMNavigation 初始化失败，错误原因请查看log");
        }
        return false;
    }

    /**
     * 设置导航配置
     *
     * @param option FMNaviOption
     */
    public synchronized void setNaviOption(FMNaviOption option) {
        mNaviOption = option;
    }

    /**
     * 取得导航配置
     */
    public synchronized FMNaviOption getNaviOption() {
        return mNaviOption;
    }

    /**
     * 设置起点坐标
     *
     * @param start FMGeoCoord
     */
    public void setStartPoint(FMGeoCoord start) {
        this.startPoint = start;
    }

    /**
     * 设置终点坐标
     *
     * @param end FMGeoCoord
     */
    public void setEndPoint(FMGeoCoord end) {
        this.endPoint = end;
    }

    /**
     * 设置起点图标
     *
     * @param start FMPointOption
     */
    public void setStartOption(FMPointOption start) {
        // Reads the current startPoint, so setStartPoint must be called first. With startPoint
        // null the helper returns null and mStartMarker becomes null.
        mStartMarker = getOrCreateImageMarker(mStartMarker, start, startPoint);
    }

    /**
     * 设置终点图标
     *
     * @param end FMPointOption
     */
    public void setEndOption(FMPointOption end) {
        // Reads the current endPoint, so setEndPoint must come first. A null endPoint leaves
        // mEndMarker null.
        mEndMarker = getOrCreateImageMarker(mEndMarker, end, endPoint);
    }

    /**
     * 设置本层线路样式
     *
     * @param lineOption FMLineOption
     */
    public void setLineOption(FMLineOption lineOption) {
        mLineOption = lineOption;
    }

    /**
     * 设置跨层线路样式
     *
     * @param lineOption FMLineOption
     */
    public void setNaviAcrossLineOption(FMLineOption lineOption) {
        this.mNaviAcrossLineOption = lineOption;
    }

    /**
     * 设置跨层线路开关<br/>
     *
     * @param acrossChange boolean
     */
    public void setNaviAcrossChange(boolean acrossChange) {
        mNaviAcrossChange = acrossChange;
    }

    /**
     * 路径分析
     *
     * @return <ul>
     * <li>0：无起始点或终点数据</li>
     * <li>-1：导航分析器未初始化</li>
     * <li>其他：导航分析器返回的结果</li>
     * </ul>
     */
    public int analyseRoute(FMRouteSetting setting) {
        // A missing endpoint, or one without a coordinate, yields 0 before the analyser is
        // touched.
        if (startPoint == null || startPoint.getCoord() == null) {
            return 0;
        }
        if (endPoint == null || endPoint.getCoord() == null) {
            return 0;
        }
        // Resets the cached description text so the next getNaviDescription call fetches it from
        // the new analysis.
        mNaviDatas = null;
        mNaviDescs = null;
        if (mNaviAnalyser != null) {
            return mNaviAnalyser.analyzeNavi(startPoint.getGroupId(), startPoint.getCoord(),
                    endPoint.getGroupId(), endPoint.getCoord(), setting);
        } else {
            return -1;
        }
    }

    /**
     * 路径分析
     *
     * @return <ul>
     * <li>0：无起始点或终点数据</li>
     * <li>-1：导航分析器未初始化</li>
     * <li>其他：导航分析器返回的结果</li>
     * </ul>
     */
    public int analyseRoute(FMNaviAnalyser.FMNaviModule type) {
        // Same flow as the FMRouteSetting overload. Only the argument passed to analyzeNavi
        // differs.
        if (startPoint == null || startPoint.getCoord() == null) {
            return 0;
        }
        if (endPoint == null || endPoint.getCoord() == null) {
            return 0;
        }
        mNaviDatas = null;
        mNaviDescs = null;
        if (mNaviAnalyser != null) {
            return mNaviAnalyser.analyzeNavi(startPoint.getGroupId(), startPoint.getCoord(),
                    endPoint.getGroupId(), endPoint.getCoord(), type);
        } else {
            return -1;
        }
    }

    /**
     * 以自定义的分析结果列表进行导航
     *
     * @param naviResults 自定义导航分布结果{@link FMNaviResult}
     * @return 列表为空返回0，导航分析器未初始化返回-1，否则返回导航分析器的结果
     */
    public int analyseRoute(ArrayList<FMNaviResult> naviResults, FMPointOption start, FMPointOption end) {
        // Only a null or empty list is checked. The first point of the first result becomes the
        // start, and the last point of the last result becomes the end, so those point lists need
        // at least one entry.
        if (naviResults == null || naviResults.isEmpty()) {
            return 0;
        }

        setStartPoint(new FMGeoCoord(naviResults.get(0).getGroupId(), naviResults.get(0).getPointList().get(0)));
        setEndPoint(new FMGeoCoord(naviResults.get(naviResults.size() - 1).getGroupId(), naviResults.get(naviResults.size() - 1).getPointList().get(naviResults.get(naviResults.size() - 1).getPointList().size() - 1)));

        // Markers are built only after both points are set, since getOrCreateImageMarker places
        // them at startPoint and endPoint.
        setStartOption(start);
        setEndOption(end);

        mNaviDatas = null;
        mNaviDescs = null;
        if (mNaviAnalyser != null) {
            return mNaviAnalyser.analyzeNavi(naviResults);
        } else {
            return -1;
        }
    }

    /**
     * 绘制与导航相关的本层线路
     */
    public synchronized void drawNaviLine() {
        // A null line style means nothing is drawn and no line marker is created.
        if (mLineOption == null) {
            return;
        }
        // A marker whose getHandle() is 0 is treated like a missing one and is rebuilt from the
        // current segments. Otherwise only its geometry is replaced through updateLine, and it
        // keeps the styles it was built with.
        if (mLineMarker == null || mLineMarker.getHandle() == 0) {
            mLineMarker = buildNaviLineMarker(getNaviSegments());
            //加到线图层
            mMap.getFMLayerProxy().getFMLineLayer().addMarker(mLineMarker);
        } else {
            mMap.getFMLayerProxy().getFMLineLayer().updateLine(mLineMarker, getNaviSegments());
        }
    }

    /**
     * <ul>获取地图场景导航路径分析的总路径长度。
     * </ul>
     *
     * @return double 总路径长度
     */
    public double getSceneRouteLength() {
        // Returns 0 when the analyser failed to initialize, which callers cannot tell apart from a
        // zero-length route.
        if (mNaviAnalyser != null) {
            return mNaviAnalyser.getSceneRouteLength();
        }
        FMLog.le("getSceneRouteLength 错误", "FMNavigation 初始化失败，错误原因请查看log");
        return 0;
    }

    /**
     * 设置导航事件监听器
     *
     * @param listener 导航事件监听器.
     */
    public void setOnNavigationListener(OnFMNavigationListener listener) {
        mOnNavigationListener = listener;
    }

    /**
     * 释放内存
     */
    public void release() {
        FMLog.li("FMNavigation-release-0");
        // Pending camera Runnables are dropped first, so none of them runs against the map after
        // the analyser is released.
        mHandler.removeCallbacksAndMessages(null);
        if (mNaviAnalyser != null) {
            mNaviAnalyser.release();
        } else {
            FMLog.le("FMNavigation release 错误", "FMNavigation 初始化失败，错误原因请查看log");
        }
        FMLog.li("FMNavigation-release-1");
    }

    /**
     * 构建导航线Marker
     */
    private FMNaviLineMarker buildNaviLineMarker(ArrayList<FMSegment> segments) {
        // Plain setters take the same-floor style from mLineOption. Setters prefixed Navi take the
        // across-floor style.
        FMNaviLineMarker lineMarker = new FMNaviLineMarker(segments);
        // 线颜色
        lineMarker.setLineFillColor(mLineOption.getLineFillColor());
        // 线模式
        lineMarker.setLineMode(mLineOption.getLineMode());
        // 线形状
        lineMarker.setLineType(mLineOption.getLineType());
        // 线宽
        lineMarker.setLineWidth(mLineOption.getLineWidth());
        // 深度模式
        lineMarker.setDepthMode(mLineOption.getDepthMode());

        // With no separate across-floor option, the across-floor line copies width, depth, mode,
        // type and texture from mLineOption, but its fill is Color.GRAY.
        if (mNaviAcrossLineOption == null) {
            lineMarker.setNaviLineFillColor(Color.GRAY);
            lineMarker.setNaviLineWidth(mLineOption.getLineWidth());
            lineMarker.setNaviDepthMode(mLineOption.getDepthMode());
            lineMarker.setNaviLineMode(mLineOption.getLineMode());
            lineMarker.setNaviLineType(mLineOption.getLineType());
            lineMarker.setNaviDepthMode(mLineOption.getDepthMode());
            // Texture source 0, 1 and 2 select the sdcard, assets and resource setters. For 2 the
            // path string must parse as an int resource id. Any other value leaves the
            // across-floor texture unset.
            switch (mLineOption.getTextureImageSource()) {
                case 0:
                    lineMarker.setNaviTextureImageFromSdcard(mLineOption.getTextureImagePath());
                    break;
                case 1:
                    lineMarker.setNaviTextureImageFromAssets(mLineOption.getTextureImagePath());
                    break;
                case 2:
                    lineMarker.setNaviTextureImageFromRes(Integer.parseInt(mLineOption.getTextureImagePath()));
                    break;
            }
        } else {
            lineMarker.setNaviLineWidth(mNaviAcrossLineOption.getLineWidth());
            lineMarker.setNaviDepthMode(mNaviAcrossLineOption.getDepthMode());

            lineMarker.setNaviLineFillColor(mNaviAcrossLineOption.getLineFillColor());
            lineMarker.setNaviLineMode(mNaviAcrossLineOption.getLineMode());
            lineMarker.setNaviLineType(mNaviAcrossLineOption.getLineType());
            lineMarker.setNaviDepthMode(mNaviAcrossLineOption.getDepthMode());
            switch (mNaviAcrossLineOption.getTextureImageSource()) {
                case 0:
                    lineMarker.setNaviTextureImageFromSdcard(mNaviAcrossLineOption.getTextureImagePath());
                    break;
                case 1:
                    lineMarker.setNaviTextureImageFromAssets(mNaviAcrossLineOption.getTextureImagePath());
                    break;
                case 2:
                    lineMarker.setNaviTextureImageFromRes(Integer.parseInt(mNaviAcrossLineOption.getTextureImagePath()));
                    break;
            }
        }

        // The same-floor texture is applied after the across-floor branch, and it always comes
        // from mLineOption.
        switch (mLineOption.getTextureImageSource()) {
            case 0:
                lineMarker.setTextureImageFromSdcard(mLineOption.getTextureImagePath());
                break;
            case 1:
                lineMarker.setTextureImageFromAssets(mLineOption.getTextureImagePath());
                break;
            case 2:
                lineMarker.setTextureImageFromRes(Integer.parseInt(mLineOption.getTextureImagePath()));
                break;
        }

        return lineMarker;
    }

    /**
     * 创建/更新图标图层
     */
    private FMImageMarker getOrCreateImageMarker(FMImageMarker marker, FMPointOption markerOption, FMGeoCoord coord) {
        // With no coordinate there is nothing to place, and the caller's marker field becomes
        // null.
        if (coord == null) {
            return null;
        }
        if (marker == null) {
            //创建
            if (markerOption.getImageId() == -1) {
                marker = new FMImageMarker(coord.getCoord(), markerOption.getBitmap());
            } else {
                marker = new FMImageMarker(coord.getCoord(), markerOption.getImageId());
            }
            applyMarkerOption(marker, markerOption);
            //加到图标图层
            FMImageLayer imageLayer = mMap.getFMLayerProxy().getFMImageLayer(coord.getGroupId());
            if (imageLayer != null) {
                imageLayer.addMarker(marker);
            } else {
                FMLog.le("FMNavigation getOrCreateImageMarker ERROR", "检查地图是否包含起终点楼层");
            }
        } else {
            //修改marker
            int groupId = marker.getGroupId();
            int startGroupId = coord.getGroupId();
            applyMarkerOption(marker, markerOption);
            // On the same floor the existing marker object is kept and moved. On a different floor
            // it is removed from its old floor's layer, and a fresh marker is created, styled and
            // added, so the returned reference differs from the argument.
            if (groupId == startGroupId) {
                //若楼层一致，直接更新位置
                marker.updatePosition(coord.getCoord());
            } else {
                //若楼层不一致
                //先从原楼层删除
                mMap.getFMLayerProxy().getFMImageLayer(marker.getGroupId()).removeMarker(marker);
                //后添加到当前楼层图层
                if (markerOption.getImageId() == -1) {
                    marker = new FMImageMarker(coord.getCoord(), markerOption.getBitmap());
                } else {
                    marker = new FMImageMarker(coord.getCoord(), markerOption.getImageId());
                }
                applyMarkerOption(marker, markerOption);
                FMImageLayer imageLayer = mMap.getFMLayerProxy().getFMImageLayer(coord.getGroupId());
                if (imageLayer != null) {
                    imageLayer.addMarker(marker);
                } else {
                    FMLog.le("FMNavigation getOrCreateImageMarker ERROR", "检查地图是否包含起终点楼层");
                }
            }
        }
        return marker;
    }

    /**
     * 设置图标样式
     */
    private void applyMarkerOption(FMImageMarker marker, FMPointOption markerOption) {
        try {
            Class<FMImageMarker> clz = FMImageMarker.class;
            // setBitmap is looked up by name through reflection and made accessible before it is
            // invoked. Any exception, whether from reflection or from a setter after it, is caught
            // silently, so the remaining style setters are skipped once one of them fails.
            Method setBitmap = clz.getDeclaredMethod("setBitmap", Bitmap.class);
            setBitmap.setAccessible(true);
            setBitmap.invoke(marker, markerOption.getBitmap());
            // 宽度
            marker.setMarkerWidth(markerOption.getWidth());
            // 高度
            marker.setMarkerHeight(markerOption.getHeight());

            // 设置偏移方式
            marker.setFMImageMarkerOffsetMode(markerOption.getFMImageMarkerOffsetMode());
            // 自定义偏移方式时设置高度偏移
            if (markerOption.getFMImageMarkerOffsetMode().getValue() == 2) {
                marker.setCustomOffsetHeight(markerOption.getCustomHeightOffset());
            }

            // 设置锚点模式
            marker.setAnchorMode(markerOption.getAnchorMode());

            // 设置渲染模式
            marker.setRenderMode(markerOption.getRenderMode());

        } catch (Exception e) {
        }
    }

    /**
     * 获取经过起始点所在楼层的导航结果点集列表
     *
     * @param groupId GroupId
     * @return ArrayList
     */
    protected ArrayList<ArrayList<FMMapCoord>> getNaviPointsByGroupId(int groupId) {
        // Returns an empty list when the analyser is missing or when no result on that floor has
        // at least two points.
        ArrayList<ArrayList<FMMapCoord>> pointsLists = new ArrayList<>();
        if (mNaviAnalyser != null) {
            ArrayList<FMNaviResult> naviResults = mNaviAnalyser.getNaviResults();
            for (int i = 0; i < naviResults.size(); i++) {
                FMNaviResult naviResult = naviResults.get(i);
                // Lists with fewer than two points are dropped, because findNearestNaviPoints
                // measures distances over consecutive point pairs.
                if (groupId == naviResult.getGroupId() && naviResult.getPointList().size() >= 2) {
                    pointsLists.add(naviResult.getPointList());
                }
            }
        } else {
            FMLog.le("getNaviPointsByGroupId 错误", "FMNavigation 初始化失败，错误原因请查看log");
        }
        return pointsLists;
    }

    /**
     * 获得导航的线坐标集合
     */
    private ArrayList<FMMapCoord> findNearestNaviPoints(FMGeoCoord coord) {
        // 该起点所在楼层有导航点集列表
        ArrayList<ArrayList<FMMapCoord>> listLists = getNaviPointsByGroupId(coord.getGroupId());
        // Defaults to 0, so a single candidate list is returned without measuring any distances.
        int minIndex = 0;//最近点列表索引
        if (listLists.size() > 0) {
            int size = listLists.size();
            if (size == 1) {
                minIndex = 0;
            } else {
                double minDistance = Double.MAX_VALUE;
                for (int i = 0; i < size; i++) {
                    //导航点列表
                    ArrayList<FMMapCoord> pointsList = listLists.get(i);
                    // The label belongs to the inner loop, so a zero distance stops scanning only
                    // the current list and the outer loop continues. Later lists cannot beat 0
                    // with a positive distance, but a later list that also gives 0 takes minIndex
                    // through the same branch. Example: the position lies on a segment of both
                    // list A and list B: B is returned.
                    loop:
                    for (int j = 0; j < pointsList.size() - 1; j++) {//每一对点，求点到线的距离
                        FMMapCoord startPoint = pointsList.get(j);
                        FMMapCoord endPoint = pointsList.get(j + 1);
                        //计算点到与点对形成的线的距离
                        double distance = PointLineDistance.distanceToLine(startPoint, endPoint, coord.getCoord());
                        if (distance == 0) {//在线上，跳出当前点列表
                            minDistance = 0;
                            minIndex = i;
                            break loop;
                        }
                        //判断距离是否是最小
                        if (distance < minDistance) {
                            minDistance = distance;
                            minIndex = i;
                        }
                    }
                }
            }
            return listLists.get(minIndex);
        } else {
            // When the floor has no usable list, the empty result makes createNavigationInfo
            // return null.
            FMLog.le("FMNavigation", "thought coord not find points");
            return new ArrayList<>();
        }
    }


    /**
     * 获取导航结果里的所有楼层Id
     *
     * @return int[]
     */
    public int[] getNaviGroupIds() {
        // Starts empty, so an uninitialized analyser yields a zero-length array.
        int[] resultIds = new int[0];
        if (mNaviAnalyser != null) {
            int[] allIds = mNaviAnalyser.getNaviGroupIds();
            List<Integer> groupIdList = new ArrayList<>();
            //先添加一个groupId
            groupIdList.add(allIds[0]);
            //保存前后两个不同的groupId，过滤掉重复的groupId
            for (int i = 1; i < allIds.length; i++) {
                if (allIds[i] != allIds[i - 1]) {
                    groupIdList.add(allIds[i]);
                }
            }
            resultIds = new int[groupIdList.size()];
            for (int i = 0; i < resultIds.length; i++) {
                resultIds[i] = groupIdList.get(i);
            }
        } else {
            FMLog.le("getNaviGroupIds 错误", "FMNavigation 初始化失败，错误原因请查看log");
        }
        return resultIds;
    }

    /**
     * 获取导航分析结果点<br>
     *
     * @return ArrayList
     */
    public ArrayList<ArrayList<FMMapCoord>> getNaviPoints() {
        ArrayList<ArrayList<FMMapCoord>> resultPointLists = new ArrayList<>();
        ArrayList<com.norbetor.android.analysis.navi.FMNaviResult> results = new ArrayList<>();
        if (mNaviAnalyser != null) {
            results = mNaviAnalyser.getNaviResults();
        } else {
            FMLog.le("getNaviPoints 错误", "FMNavigation 初始化失败，错误原因请查看log");
        }
        // With no results, groupIdList keeps whatever an earlier call left in it.
        if (results == null || results.size() == 0) {
            return resultPointLists;
        }
        // Rebuilt on every call that has results, index by index with resultPointLists.
        groupIdList = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            ArrayList<FMMapCoord> coordList = results.get(i).getPointList();
            // Single-point lists are skipped in both lists, so their indexes stay aligned. Each
            // kept list is an ArrayList clone, which is shallow: the list is new but the
            // FMMapCoord objects are shared.
            if (coordList.size() > 1) {
                resultPointLists.add((ArrayList<FMMapCoord>) coordList.clone());
                groupIdList.add(results.get(i).getGroupId());
            }
        }
        return resultPointLists;
    }

    /**
     * 获得导航分析结果点集<br/>
     *
     * @return ArrayList
     */
    public ArrayList<FMNaviResult> getNaviResult() {
        // Returns whatever the analyser returns, and null when it failed to initialize, where
        // getNaviPoints would return an empty list.
        if (mNaviAnalyser != null) {
            return mNaviAnalyser.getNaviResults();
        } else {
            FMLog.le("getNaviResult 错误", "FMNavigation 初始化失败，错误原因请查看log");
            return null;
        }
    }

    /**
     * 获得参照去创建FMNavigationInfo
     *
     * @return FMNavigationInfo
     */
    protected FMNavigationInfo createNavigationInfo(FMGeoCoord referKeyPoint, FMGeoCoord keyGeoCoord,
                                                    float pathAngle) {
        // offset and the adsorbed coordinates stay 0 on the path that does not snap.
        float offset = 0;
        double adsorbX = 0, adsorbY = 0;
        if (keyGeoCoord == null) {
            return null;
        }
        //实际导航
        if (this instanceof FMActualNavigation) {
            //可矫直导航：记录上一个矫直点，算出当前关键点的矫直点
            if (referKeyPoint == null) {
                return null;
            }
            ArrayList<FMMapCoord> coordList = findNearestNaviPoints(keyGeoCoord);
            if (coordList.size() > 0) {
                double[] adsorbPoint = mNaviAnalyser.naviConstraint(keyGeoCoord.getGroupId(), coordList,
                        referKeyPoint.getCoord(), keyGeoCoord.getCoord());
                // adsorbPoint[0]：偏移距离，adsorbPoint[2]、[3]：吸附点坐标
                offset = (float) adsorbPoint[0];
                adsorbX = adsorbPoint[2];
                adsorbY = adsorbPoint[3];
                return buildNavigationInfo(keyGeoCoord, new FMGeoCoord(
                        keyGeoCoord.getGroupId(), new FMMapCoord(adsorbX, adsorbY)), offset, pathAngle);
            } else {
                return null;
            }
        }
        //其他导航：不矫直
        else {
            // Other navigation types use the key point as both the raw and the snapped position,
            // with zero offset.
            return buildNavigationInfo(keyGeoCoord, keyGeoCoord, offset, pathAngle);
        }
    }


    /**
     * 构建FMNavigationInfo对象<br/>
     *
     * @param gpsCoord       原始坐标
     * @param mapCoord       矫直后坐标
     * @param offsetDistance 偏移距离
     * @param angle          角度
     * @return FMNavigationInfo
     */
    private FMNavigationInfo buildNavigationInfo(FMGeoCoord gpsCoord, FMGeoCoord mapCoord,
                                                 float offsetDistance, float angle) {
        FMNavigationInfo naviInfo = new FMNavigationInfo();
        //原始坐标数据
        naviInfo.setRealPosition(gpsCoord);
        //矫直后数据
        naviInfo.setPosition(mapCoord);
        naviInfo.setAngle(angle);
        naviInfo.setOffsetDistance(offsetDistance);

        // The descriptor is chosen from the snapped position, not the raw one.
        int descIndex = findNearestDescriptionIndex(mapCoord);
        // findNearestDescriptionIndex returns -1 only when description data is missing. This check
        // and the next one both drop the whole info object.
        if (descIndex == -1) {
            return null;
        }
        ArrayList<FMNaviDescriptionData> descriptionDatas = getNaviDescriptionData();
        if (descriptionDatas == null || descriptionDatas.size() == 0) {
            return null;
        }
        FMNaviDescriptionData descriptionData = descriptionDatas.get(descIndex);
        //路段信息
        naviInfo.setDescData(descriptionData);

        ArrayList<String> descriptions = mNaviAnalyser.getNaviDescription();
        String naviText = "";
        // The text stays empty when the description list is missing or has no entry at descIndex,
        // while the descriptor data is still set.
        if (descriptions != null && !descriptions.isEmpty() && descIndex < descriptions.size()) {
            naviText = descriptions.get(descIndex);
        }
        naviInfo.setNaviText(naviText);

        //计算剩余距离
        naviInfo.setSurplusDistance(
                computeRemainingDistance(descIndex, mapCoord, descriptionDatas));
        return naviInfo;
    }

    /**
     * 求离当前导航点最近的描述组索引
     *
     * @param navCoord    当前导航点
     * @return 最近点索引 ，如果无描述数据，返回-1
     */
    private int findNearestDescriptionIndex(FMGeoCoord navCoord) {
        // Only descriptors whose start floor equals the position's floor are measured. If none
        // matches, minIndex keeps its initial 0, so descriptor 0 is returned even when it starts
        // on another floor.
        ArrayList<FMNaviDescriptionData> descriptionDatas = getNaviDescriptionData();
        if (descriptionDatas == null || descriptionDatas.size() == 0) {
            return -1;
        }
        double minDistance = Double.MAX_VALUE;
        int minIndex = 0;
        for (int i = 0; i < descriptionDatas.size(); i++) {
            FMNaviDescriptionData data = descriptionDatas.get(i);
            if (navCoord.getGroupId() == data.getStartGroupId()) {
                double distance = PointLineDistance.distanceToLine(data.getStartCoord(),
                        data.getEndCoord(), navCoord.getCoord());
                // The first descriptor at distance 0 wins, and later ones are not examined.
                if (distance == 0) {//在线上，立即跳出
                    minIndex = i;
                    break;
                }
                //判断距离是否是最小
                if (distance < minDistance) {
                    minDistance = distance;
                    minIndex = i;
                }
            }
        }
        return minIndex;
    }

    /**
     * 获取导航描述数据<br>
     *
     * @return ArrayList
     */
    public ArrayList<FMNaviDescriptionData> getNaviDescriptionData() {
        return mNaviAnalyser.getNaviDescriptionData();
    }

    /**
     * 导航描述文本
     */
    protected ArrayList<String> mNaviDescs;

    /**
     * Fetches once and caches the result in mNaviDescs. Every analyseRoute overload resets the
     * cache, so text for a new route is fetched again.
     */
    public ArrayList<String> getNaviDescription() {
        if (mNaviDescs == null) {
            mNaviDescs = mNaviAnalyser.getNaviDescription();
        }
        return mNaviDescs;
    }

    /**
     * 计算剩余路程<br>
     *
     * @param index,           datas,
     *                         nearestPoint <p>index：导航过程中距当前导航点最近的“导航点描述符索引”
     *                         <p>datas：导航描述数据组
     *                         <p>nearestPoint：最近导航点
     * @return int 剩余距离
     */
    private int computeRemainingDistance(int index, FMGeoCoord nearestPoint,
                                         ArrayList<FMNaviDescriptionData> datas) {
        // Adds the full length of every descriptor after index to the straight distance from
        // nearestPoint to the end of descriptor index, then truncates to int. Example: distances
        // 10, 20 and 30, index 1, a point 5 from descriptor 1's end: 30 + 5 = 35. index must be a
        // valid position in datas.
        FMNaviDescriptionData matchedData = datas.get(index);
        double err = 0;
        for (int i = index + 1; i < datas.size(); i++) {
            FMNaviDescriptionData residueData = datas.get(i);
            err += residueData.distance;
        }
        err += FMMapCoord.length(nearestPoint.getCoord(), matchedData.getEndCoord());
        return (int) err;
    }

    /**
     * 获取导航线段对象列表
     *
     * @return ArrayList
     */
    private ArrayList<FMSegment> getNaviSegments() {
        // Makes one FMSegment per analyser result, keeping its floor and point list. Results with
        // fewer than two points are included here, unlike in getNaviPoints.
        ArrayList<FMNaviResult> points = mNaviAnalyser.getNaviResults();
        ArrayList<FMSegment> segments = new ArrayList<>();
        for (FMNaviResult r : points) {
            int groupId = r.getGroupId();
            segments.add(new FMSegment(groupId, r.getPointList()));
        }
        return segments;
    }

    protected void setRotateAngle(final float angle) {
        // A change of 2 or less leaves the map as it is. Example: map at 90 and angle 91.5: no
        // change; angle 93: rotated. This runs on the calling thread, not through mHandler.
        if (Math.abs(mMap.getRotateAngle() - angle) > 2) {
            mMap.setRotateAngle(angle);
        }
    }

    protected void setMapCenter(final FMMapCoord mapCoord) {
        // Recenters only when the distance from the current center exceeds
        // getNeedMoveToCenterMaxDistance(). The animated move is posted to the main thread.
        if (FMMapCoord.length(mMap.getMapCenter(), mapCoord) > mNaviOption.getNeedMoveToCenterMaxDistance()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMap.moveToCenter(mapCoord, true);
                }
            });
        }
    }

    /**
     * Posted to the main thread. The listener is handed to the map's zoom animation unchanged.
     */
    protected void animateZoomLevel(final float zoomLevel, final OnFMAnimationEvent listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMap.animateZoomLevel(zoomLevel, listener);
            }
        });
    }

    protected void animateZoomAndMove(final float zoomLevel, final FMMapCoord startPoint,
                                      final FMMapCoord endPoint, final OnFMAnimationEvent listener) {
        // If either point is null, the animation is skipped without any log.
        if (startPoint == null || endPoint == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMap.animateZoomAndMove(zoomLevel, startPoint, endPoint, listener);
            }
        });
    }

    protected void controlMapView(FMGeoCoord geoCoord, float angle) {
        // A null coordinate skips only the recentering. The rotation below still follows angle.
        if (geoCoord != null) {
            if (mNaviOption.isFollowPosition()) {
                setMapCenter(geoCoord.getCoord());
            }
        } else {
            FMLog.lw("navi coord error","navi coord is null, can`t move map to coord");
        }
        // Following angle and following position are separate options, each checked on its own.
        if (mNaviOption.isFollowAngle()) {
            setRotateAngle(angle);
        }

        // The tilt is applied only when the configured tilt is above 0. A value of 0 or below
        // leaves the map's current tilt as it is.
        if (mNaviOption.getTiltAngle() > 0) {
            mMap.setTiltAngle((float) mNaviOption.getTiltAngle());
        }
    }

    /**
     * 清空导航的起终点图标和导航线
     */
    public void clear() {
        // Locks on mMap rather than on this instance.
        synchronized (mMap) {
            FMLog.li("FMNavigation-clear-0");
            if (mStartMarker != null) {
                // Each marker is removed from the layer of its own recorded group. A missing layer
                // skips the removal, but the field is still cleared.
                FMImageLayer startImageLayer = mMap.getFMLayerProxy().getFMImageLayer(mStartMarker.getGroupId());
                if (startImageLayer != null) {
                    startImageLayer.removeMarker(mStartMarker);
                }
                mStartMarker = null;
            }
            if (mEndMarker != null) {
                FMImageLayer endImageLayer = mMap.getFMLayerProxy().getFMImageLayer(mEndMarker.getGroupId());
                if (endImageLayer != null) {
                    endImageLayer.removeMarker(mEndMarker);
                }
                mEndMarker = null;
            }
            if (mMap.getFMLayerProxy().getFMLineLayer() != null && mLineMarker != null) {
                mMap.getFMLayerProxy().getFMLineLayer().removeMarker(mLineMarker);
            }
            // Cleared even when the line layer was absent, so the next drawNaviLine builds a new
            // marker.
            mLineMarker = null;
            FMLog.li("FMNavigation-clear-1");
        }
    }


    /**
     * 记录开始导航时的地图缩放级别和倾斜角度
     */
    protected void start() {
        // Captures the camera's current zoom and tilt into the origin fields.
        mOriginZoomLevel = mMap.getZoomLevel();
        mOriginTiltAngle = mMap.getTiltAngle();
    }

    /**
     * 暂停
     */
    public void pause() {

    }

    /**
     * 重新开始
     */
    public void resume() {
    }

    /**
     * 停止
     */
    public void stop() {
    }

}
