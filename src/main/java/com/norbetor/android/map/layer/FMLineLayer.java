/*
 * Keeps a Java-side record of line markers and mirrors it into a native line layer, doing all
 * native work in tasks queued with map.batchExecuteInGLThread. Adding checks and records markers
 * on the calling thread. Then, on the GL thread, each marker's segments are filtered to the
 * displayed group ids, its crossing groups are derived, and it is sent natively. Single removals
 * and updateLine fetch a marker's native line handles by reflection and delete them one by one,
 * while reDelete and reDraw drop and rebuild the native lines of every recorded marker. A handle
 * of 0 makes GL tasks log and skip native calls.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.analysis.navi.FMNaviLineMarker;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.map.marker.FMSegment;
import com.norbetor.android.utils.FMLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * <b>类名称：</b> FMLineLayer<br>
 * <b>类描述：</b>线图层<br>
 */
public final class FMLineLayer extends FMLayer {

    protected int layerId = 1;
    /**
     * The layer's record of markers in the order added; it is changed on the calling thread, while
     * GL tasks work on per-call lists or on snapshots of it.
     */
    private ArrayList<FMLineMarker> lineMarkers = new ArrayList<FMLineMarker>();
    /**
     * Scratch list for crossing groups. It is cleared and refilled for each marker computed, then
     * handed to that marker as its own copy through setAcrosses.
     */
    private ArrayList<FMNaviLineMarker.Across> acrosses = new ArrayList<FMNaviLineMarker.Across>();

    protected FMLineLayer(long handle) {
        super(null, handle);
    }

    /**
     * Binds the layer to a map and a native handle and stores layerId; a handle of 0 leaves native
     * calls skipped until setLayerHandle supplies one.
     */
    protected FMLineLayer(long handle, FMMap map, int layerId) {
        super(map, handle);
        this.layerId = layerId;
    }

    protected FMLineLayer(long handle, final FMMap norbeTor) {
        super(norbeTor, handle);
    }

    /**
     * Queued GL tasks read this field when they run, not when they are queued, so a handle set in
     * between is the one they use.
     */
    protected void setLayerHandle(long layerHandle) {
        this.handle = layerHandle;
    }

    /**
     * 添加标注物，
     *
     * @param marker 单个线
     */
    public void addMarker(FMLineMarker marker) {
        // Wraps the single marker in a list so checking, rollback and GL work follow the list
        // overload; a null marker is logged there and nothing is drawn.
        ArrayList<FMLineMarker> lines = new ArrayList<FMLineMarker>();
        lines.add(marker);
        addMarker(lines);
    }

    /**
     * 添加标注物，
     *
     * @param markers 线条对象集合
     */
    public void addMarker(final ArrayList<FMLineMarker> markers) {

        //添加线,先记录数据
        final int start = this.lineMarkers.size();
        // Holds only the markers recorded by this call, so the GL task computes and draws these
        // and not markers already on the layer.
        final ArrayList<FMLineMarker> added = new ArrayList<FMLineMarker>();
        for (FMLineMarker lineMarker : markers) {
            // A marker must be non-null and have at least one segment. checkLineMode can throw
            // IllegalArgumentException before the marker is recorded. The first invalid marker
            // ends the call: markers recorded before it are taken out again and nothing is drawn.
            if (lineMarker != null && lineMarker.getSegments().size() >= 1) {
                checkLineMode(lineMarker);
                lineMarker.setFMMap(map);
                this.lineMarkers.add(lineMarker);
                added.add(lineMarker);
            } else {
                FMLog.le("add Line Marker ERROR", "FMLineMarker no have segments");
                this.lineMarkers.subList(start, this.lineMarkers.size()).clear();
                return;
            }
        }

        //操作地图
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                FMLog.li("FMLineLayer-addMarker-0");
                /* compute draw segments. */
                if (handle == 0) {
                    // With no native layer the markers stay recorded but get no draw segments or
                    // native lines; the map is still refreshed.
                    FMLog.le("addMarker ERROR", "check layer is add");
                } else {
                    // Each marker's draw segments and crossings are rebuilt and sent natively one
                    // marker at a time.
                    for (FMLineMarker marker : added) {
                        computeDrawSegments(marker);
                    }
                }
                map.updateMap();
                FMLog.li("FMLineLayer-addMarker-1");
            }
        });
    }

    /**
     * Replaces a marker's segments and rebuilds its native lines on the GL thread: old lines are
     * deleted by handle, the new segments stored, and draw segments recomputed. The layer's record
     * is left unchanged, so the marker need not be in it, and checkLineMode is not run here.
     */
    public void updateLine(final FMLineMarker marker, final ArrayList<FMSegment> fmSegments) {

        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                //先删除原有的线
                long[] handles = new long[0];
                try {
                    // getDeclaredMethod looks only at the marker's runtime class; any failure is
                    // logged and leaves handles empty, so no old line is deleted but the new
                    // segments are still drawn.
                    Method method = marker.getClass().getDeclaredMethod("getHandlesInGaodeMarker");
                    method.setAccessible(true);
                    handles = (long[]) method.invoke(marker);
                } catch (Exception e) {
                    FMLog.le("add LineMarker ERROR", e.toString());
                }
                if (handles != null && handles.length != 0) {
                    // The loop runs over a copy of the handle array taken before any deleteLine or
                    // clear call, so it does not read the marker's own array while those run.
                    long[] handlesCopy = new long[handles.length];
                    System.arraycopy(handles, 0, handlesCopy, 0, handlesCopy.length);
                    for (long h : handlesCopy) {
                        JniLineLayer.deleteLine(handle, h);
                    }
                    // marker.clear() runs only when there were native handles to delete.
                    marker.clear();
                }
                //再按新的线段添加
                marker.setmSegments(fmSegments);
                ArrayList<FMLineMarker> markers = new ArrayList<>();
                markers.add(marker);
                /* compute draw segments. */
                if (handle == 0) {
                    FMLog.le("addMarker ERROR", "check layer is add");
                } else {
                    for (FMLineMarker marker : markers) {
                        computeDrawSegments(marker);
                    }
                }
                map.updateMap();
            }
        });
    }

    /**
     * 删除单个标注物
     *
     * @param index 索引号
     * @return 返回删除的对象
     */
    public FMLineMarker removeMarker(int index) {
        // Only an index at or past the count yields null; otherwise the marker is removed through
        // removeMarker(FMLineMarker) and returned while its native deletion is still queued.
        if (index >= this.lineMarkers.size()) {
            return null;
        }
        FMLineMarker marker = this.lineMarkers.get(index);
        this.removeMarker(marker);
        return marker;
    }

    /**
     * 删除单个标注物
     *
     * @param marker 线条对象
     */
    public void removeMarker(final FMLineMarker marker) {
        if (marker == null) {
            return;
        }
        // ArrayList.remove matches by equals and drops only the first match; a marker not in the
        // record ends the call here and no GL task is queued.
        if (!this.lineMarkers.remove(marker)) {
            FMLog.le("removeLineMarker ERROR", "marker is null");
            return;
        }
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                // With no native layer the task returns before updateMap, so the map is not
                // refreshed for this removal.
                if (handle == 0) {
                    FMLog.le("removeLineMarker ERROR", "check layer is add");
                    return;
                } else {
                    // As in updateLine, handles come from the marker by reflection; a failure
                    // leaves the array empty, which is only logged, and the marker is then not
                    // cleared.
                    long[] handles = new long[0];
                    try {
                        Method method = marker.getClass().getDeclaredMethod("getHandlesInGaodeMarker");
                        method.setAccessible(true);
                        handles = (long[]) method.invoke(marker);

                    } catch (Exception e) {
                        FMLog.le("remove LineMarker Error", e.toString());
                    }
                    if (handles == null || handles.length == 0) {
                        FMLog.le("handles.leng", "\u7b49\u4e8e0");
                    } else {
                        long[] handlesCopy = new long[handles.length];
                        System.arraycopy(handles, 0, handlesCopy, 0, handlesCopy.length);
                        FMLog.li("FMLineLayer-removeMarker-0");
                        for (long h : handlesCopy) {
                            JniLineLayer.deleteLine(handle, h);
                        }
                        marker.clear();
                        FMLog.li("FMLineLayer-removeMarker-1");
                    }
                }
                map.updateMap();
            }
        });
    }

    @Override
    public void removeAll() {
        if (this.lineMarkers.isEmpty()) {
            return;
        }
        // The snapshot lets the record be emptied now on the calling thread, while the GL task
        // still clears each removed marker later.
        final ArrayList<FMLineMarker> snapshot = new ArrayList<FMLineMarker>(this.lineMarkers);
        this.lineMarkers.clear();
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                if (handle != 0) {
                    // remove all data in MapView.
                    FMLog.li("FMLineLayer-removeAll-0");
                    // One native call drops every line of the layer, so per-marker handles are not
                    // needed here.
                    JniLineLayer.removeAll(handle);
                    for (FMLineMarker marker : snapshot) {
                        marker.clear();
                    }
                    FMLog.li("FMLineLayer-removeAll-1");
                } else {
                    // With handle 0 the record is still emptied, but the markers are not cleared.
                    FMLog.le("remove Line Marker all ERROR", "handle is 0");
                }
                map.updateMap();
            }
        });
    }

    /**
     * 获取线条个数
     *
     * @return int
     */
    public int getCount() {
        return this.lineMarkers.size();
    }

    /**
     * 根据索引获取线条对象
     *
     * @param index 索引
     * @return 线条对象
     */
    public FMLineMarker getMarker(int index) {
        if (index >= this.lineMarkers.size()) {
            return null;
        }
        return this.lineMarkers.get(index);
    }

    /**
     * @return ArrayList 线条对象合集
     */
    public ArrayList<FMLineMarker> getAll() {
        // Returns the layer's own list, so a caller's changes to it alter the record without any
        // native update.
        return this.lineMarkers;
    }

    @Override
    public boolean onGesture(FMGesture g, Object obj, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, float velocityX, float velocityY) {
        // Line gestures are not handled; every gesture returns false.
        return false;
    }

    /**
     * Drops every native line but keeps the Java record, so reDraw can rebuild the lines later;
     * synchronized covers only queuing the task, not its run on the GL thread.
     */
    public synchronized void reDelete() {
        if (lineMarkers.size() == 0) {
            return;
        }

        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                JniLineLayer.removeAll(handle);
                map.updateMap();
            }
        });

    }

    /**
     * Rebuilds the native lines of every recorded marker from the currently displayed group ids.
     * It iterates, on the GL thread, a copy of lineMarkers taken on the calling thread.
     */
    public synchronized void reDraw() {
        if (lineMarkers.size() == 0) {
            return;
        }
        final ArrayList<FMLineMarker> snapshot = new ArrayList<FMLineMarker>(lineMarkers);

        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                /* compute draw segments. */
                for (FMLineMarker marker : snapshot) {
                    /*
                    * clear draw segments.
                    */
                    if (marker == null) {
                        // Returning here ends the whole task: markers after a null one are not
                        // redrawn and updateMap is not called.
                        return;
                    }
                    Class<?> klass = marker.getClass();
                    Method getDrawSegments = null;
                    try {
                        // Same reflective lookup as computeDrawSegments; the returned list is
                        // cleared and refilled in place.
                        getDrawSegments = klass.getDeclaredMethod("getDrawSegments");
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    getDrawSegments.setAccessible(true);
                    ArrayList<FMSegment> drawSegments = null;

                    try {
                        drawSegments = (ArrayList<FMSegment>) getDrawSegments.invoke(marker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    drawSegments.clear();
                    //只保留显示楼层中的线段
                    int[] visibleGroupIds = map.getDisplayGroupIds();

                    int segmentCount = marker.getSegments().size();
                    int groupId, segGroupId, lastIndex = -1;
                    boolean doneFlag;
                    for (int segIndex = 0; segIndex < segmentCount; segIndex++) {
                        FMSegment segment = marker.getSegments().get(segIndex);
                        doneFlag = false;
                        segGroupId = segment.getGroupId();
                        groupId = 0;
                        int groupIdCount = visibleGroupIds.length;
                        while (!doneFlag && groupId < groupIdCount) {
                            if (visibleGroupIds[groupId] == segGroupId) {
                                // Non-adjacent visible segments get an empty placeholder between
                                // them, as traced in computeDrawSegments.
                                if (lastIndex != -1 && Math.abs(segIndex - lastIndex) > 1) {
                                    drawSegments.add(new FMSegment(segGroupId, new ArrayList<>()));
                                }
                                doneFlag = true;
                                drawSegments.add(segment);
                                lastIndex = segIndex;
                            }
                            groupId++;
                        }
                    }

                    //穿越组
                    int lastGroupId = 0;
                    marker.getAcrosses().clear();
                    acrosses.clear();
                    for (int i = 0; i < drawSegments.size(); i++) {
                        if (map.getDisplayGroupIds().length == 1) {
                            FMSegment markerMSegment = drawSegments.get(i);
                            if (markerMSegment.getPoints().size() > 1) {
                                acrosses.add(new FMNaviLineMarker.Across(markerMSegment.getGroupId(), markerMSegment.getGroupId()));
                            }
                            continue;
                        }
                        FMSegment fmSegment = drawSegments.get(i);
                        if (drawSegments.get(i).getPoints().size() > 1) {
                            acrosses.add(new FMNaviLineMarker.Across(fmSegment.getGroupId(), fmSegment.getGroupId()));
                        } else {
                            if (lastGroupId == 0) {
                                lastGroupId = fmSegment.getGroupId();
                            } else {
                                acrosses.add(new FMNaviLineMarker.Across(lastGroupId, fmSegment.getGroupId()));
                                lastGroupId = 0;
                            }
                        }
                    }
                    marker.setAcrosses(new ArrayList<>(acrosses));
                    marker.setFMMap(map);
                    // checkLineMode runs on the GL thread here, so an invalid mode and type pair
                    // throws there, after the marker's draw segments and crossings are already
                    // replaced.
                    checkLineMode(marker);

                    // A handle of 0 also ends the whole task, before any native line is added and
                    // before updateMap.
                    if (handle == 0) {
                        return;
                    }

                    // Same dispatch as addToNativeLayer; existing native lines are not deleted
                    // here, and reDelete is the method that drops them all.
                    if (marker instanceof FMNaviLineMarker) {
                        ArrayList<FMNaviLineMarker> markers = new ArrayList<>(1);
                        markers.add((FMNaviLineMarker) marker);
                        JniLineLayer.addNaviLines(map.getViewHandle(), handle, markers);
                        markers.clear();
                    } else {
                        ArrayList<FMLineMarker> markers = new ArrayList<>(1);
                        markers.add(marker);
                        JniLineLayer.addLines(map.getViewHandle(), handle, markers);
                        markers.clear();
                    }
                }

                map.updateMap();
            }
        });

    }

    /**
     * compute draw segments.
     */
    private void computeDrawSegments(FMLineMarker marker) {
        // Runs on the GL thread: reads the marker's draw-segment list by reflection, refills it
        // with the segments whose group id is displayed, derives the crossing groups and sends the
        // marker natively. getDeclaredMethod looks only at the marker's runtime class, not its
        // superclasses.
        Class<?> klass = marker.getClass();
        Method getDrawSegments = null;
        try {
            getDrawSegments = klass.getDeclaredMethod("getDrawSegments");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        getDrawSegments.setAccessible(true);

        ArrayList<FMSegment> drawSegments = null;

        try {
            drawSegments = (ArrayList<FMSegment>) getDrawSegments.invoke(marker);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Clearing first means no segment from an earlier computation survives, even when a check
        // below ends the method early.
        drawSegments.clear();

        //只保留显示楼层中的线段
        int[] visibleGroupIds = map.getDisplayGroupIds();

        // This check comes after the clear, so a marker without a segment list is left with an
        // empty draw list and no native lines.
        if (marker.getSegments() == null) {
            FMLog.le("add Line Marker ERROR", "marker getSegments() is NULL!");
            return;
        }

        int segmentCount = marker.getSegments().size();
        int groupId, segGroupId, lastIndex = -1;
        boolean doneFlag;
        for (int segIndex = 0; segIndex < segmentCount; ++segIndex) {
            FMSegment segment = marker.getSegments().get(segIndex);
            // A segment with a null point or no points ends the method: draw segments gathered so
            // far stay in the list, but crossings are not set and nothing is sent natively.
            if (segment.getPoints().contains(null)) {
                FMLog.le("add Line Marker ERROR", "marker segment contains null position!");
                return;
            }
            if (segment.getPoints().size() <= 0) {
                FMLog.le("add Line Marker ERROR", "marker segment no contains position!");
                return;
            }
            doneFlag = false;
            segGroupId = segment.getGroupId();
            groupId = 0;
            int groupIdCount = visibleGroupIds.length;
            // doneFlag stops the linear search at the first matching displayed id, so each segment
            // is added at most once.
            while (!doneFlag && groupId < groupIdCount) {
                if (visibleGroupIds[groupId] == segGroupId) {
                    // When visible segments are not adjacent in the marker, an empty placeholder
                    // with the new segment's group id goes between them. Example: segments 0, 1, 2
                    // in groups 1, 2, 1 with only group 1 displayed give [seg0, empty(1), seg2],
                    // since 2 minus 0 is greater than 1.
                    if (lastIndex != -1 && Math.abs(segIndex - lastIndex) > 1) {
                        drawSegments.add(new FMSegment(segGroupId, new ArrayList<>()));
                    }
                    doneFlag = true;
                    drawSegments.add(segment);
                    lastIndex = segIndex;
                }
                groupId++;
            }
        }

        //穿越组
        int lastGroupId = 0;
        // The marker's crossings are emptied before the scratch list is rebuilt and copied back
        // below.
        marker.getAcrosses().clear();
        acrosses.clear();
        for (int i = 0; i < drawSegments.size(); i++) {
            // With exactly one displayed group, each draw segment with more than one point yields
            // a crossing from its group to itself, and single points and placeholders are skipped;
            // in the example above, with multi-point seg0 and seg2, that gives (1,1) and (1,1).
            if (map.getDisplayGroupIds().length == 1) {
                FMSegment markerMSegment = drawSegments.get(i);
                if (markerMSegment.getPoints().size() > 1) {
                    acrosses.add(new FMNaviLineMarker.Across(markerMSegment.getGroupId(), markerMSegment.getGroupId()));
                }
                continue;
            }
            FMSegment fmSegment = drawSegments.get(i);
            // With several displayed groups, multi-point segments also yield (g,g), while
            // single-point or empty segments pair up in order: the first stores its group in
            // lastGroupId and the second closes (lastGroupId, g). Example with groups [1,2]: group
            // 1 with 5 points, group 1 with 1, group 2 with 1, group 2 with 4 give (1,1), (1,2),
            // (2,2). A group id of 0 reads as no pending group.
            if (drawSegments.get(i).getPoints().size() > 1) {
                acrosses.add(new FMNaviLineMarker.Across(fmSegment.getGroupId(), fmSegment.getGroupId()));
            } else {
                if (lastGroupId == 0) {
                    lastGroupId = fmSegment.getGroupId();
                } else {
                    acrosses.add(new FMNaviLineMarker.Across(lastGroupId, fmSegment.getGroupId()));
                    lastGroupId = 0;
                }
            }
        }
        marker.setAcrosses(new ArrayList<>(acrosses));

        addToNativeLayer(marker);
    }

    /**
     * Sends one marker natively in a one-element list, navigation markers through addNaviLines and
     * others through addLines; it does not test the handle, and its call here is reached only
     * after handle is checked against 0.
     */
    void addToNativeLayer(FMLineMarker marker) {
        if (marker instanceof FMNaviLineMarker) {
            ArrayList<FMNaviLineMarker> markers = new ArrayList<>(1);
            markers.add((FMNaviLineMarker) marker);
            JniLineLayer.addNaviLines(map.getViewHandle(), handle, markers);
            markers.clear();
        } else {
            ArrayList<FMLineMarker> markers = new ArrayList<>(1);
            markers.add(marker);
            JniLineLayer.addLines(map.getViewHandle(), handle, markers);
            markers.clear();
        }
    }

    /**
     * Logs and throws IllegalArgumentException for line types the mode cannot draw: pixel mode
     * refuses both texture types, circle mode refuses only FMLINE_TEXTURE_DEFAULT, and any other
     * mode passes.
     */
    private void checkLineMode(FMLineMarker marker) {
        if (marker.getLineMode() == FMLineMarker.FMLineMode.FMLINE_PIXEL) {
            if (marker.getLineType() == FMLineMarker.FMLineType.FMLINE_TEXTURE
                    || marker.getLineType() == FMLineMarker.FMLineType.FMLINE_TEXTURE_DEFAULT) {
                FMLog.le("FMLineLayer#addMarker", "FMLineMode.FMLINE_PIXEL can't use FMLineType.FMLINE_TEXTURE*");
                throw new IllegalArgumentException("FMLineMode#FMLINE_PIXEL can't use FMLineType.FMLINE_TEXTURE*");
            }
        } else if (marker.getLineMode() == FMLineMarker.FMLineMode.FMLINE_CIRCLE) {
            if (marker.getLineType() == FMLineMarker.FMLineType.FMLINE_TEXTURE_DEFAULT) {
                FMLog.le("FMLineLayer#addMarker", "FMLineMode.FMLINE_CIRCLE can't use FMLineType.FMLINE_TEXTURE_DEFAULT");
                throw new IllegalArgumentException("FMLineMode#FMLINE_PIXEL can't use FMLineType.FMLINE_TEXTURE_DEFAULT");
            }
        }
    }
}
