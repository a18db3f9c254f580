/*
 * Keeps a Java list of polygon markers for one group id and mirrors adds and removals to a native
 * layer through JniSurfaceLayer. The list changes at once on the calling thread. Each native call
 * is queued with map.batchExecuteInGLThread and followed by map.updateMap. If the layer handle,
 * set by setLayerHandle, is still 0 when that native work runs, the work is skipped, but the list
 * keeps the change. Taps and long presses on a picked polygon reach the listener as the matching
 * list entry.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.marker.FMPolygonMarker;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

public class FMPolygonLayer extends FMLayer {
    /**
     * Markers in insertion order. Indices returned by addMarker and taken by getMarker and
     * removeMarker are positions in this list, so they shift after a removal.
     */
    private ArrayList<FMPolygonMarker> markers = new ArrayList<FMPolygonMarker>();

    /**
     * The layer starts with handle 0, so nothing reaches native until setLayerHandle supplies one.
     */
    protected FMPolygonLayer(FMMap map, int groupId) {
        super(map, 0L);
        this.groupId = groupId;
    }

    protected void setLayerHandle(long handle) {
        this.handle = handle;
    }

    /**
     * 添加多边形
     *
     * @param marker 多边形类
     * @return 多边形所在图层对应数组中的索引
     */
    public int addMarker(FMPolygonMarker marker) {
        // The marker is found again by identity, so a valid marker added to a layer holding 3
        // markers returns 3, and a null or rejected marker returns -1.
        ArrayList<FMPolygonMarker> pList = new ArrayList<FMPolygonMarker>();
        pList.add(marker);
        addMarker(pList);
        return indexOfMarker(marker);
    }

    /**
     * 批量添加多边形
     *
     * @param markers 多边形类对象
     */
    public void addMarker(final ArrayList<FMPolygonMarker> markers) {
        // Null entries are skipped. The first invalid marker ends the loop: markers added before it
        // are taken out of the list again and no native add is scheduled.
        final int start = this.markers.size();
        // added is the copy handed to native, and start lets a rejection undo only this call's
        // appends.
        final ArrayList<FMPolygonMarker> added = new ArrayList<FMPolygonMarker>();
        for (FMPolygonMarker marker : markers) {
            if (marker == null) {
                continue;
            }
            // With a rect, a marker fails only when all three shapes fail together: a null rect
            // entry, a point list with a null or fewer than 2 points, and no circle center. For
            // example, rect {p, null} with one point and no center fails, while adding a second
            // point makes it pass. Without a rect, only a point list holding null with no circle
            // center fails.
            if (marker.getRect() != null){
                if ((marker.getRect()[0] == null || marker.getRect()[1] == null)
                        && (marker.getPositionList().contains(null) || marker.getPositionList().size() < 2)
                        && marker.getCircleCenter() == null){
                    FMLog.le("FMPolygonLayer addMarker ERROR","查看log，检查marker的参数是否包含null");
                    this.markers.subList(start, this.markers.size()).clear();
                    return;
                }
            }else if (marker.getPositionList().contains(null)){
                if (marker.getCircleCenter() == null) {
                    FMLog.le("FMPolygonLayer addMarker ERROR", "查看log，检查marker的参数是否包含null");
                    this.markers.subList(start, this.markers.size()).clear();
                    return;
                }

            }
            // Each accepted marker takes this layer's group id and map before it is stored.
            marker.setGroupId(groupId);
            marker.setFMMap(map);
            this.markers.add(marker);
            added.add(marker);
        }
        // The task reads handle when it runs, so a handle set before then is used. Even a call
        // whose entries are all null still queues the task.
        map.batchExecuteInGLThread(new Runnable() {

            @Override
            public void run() {
                // Native receives the non-null markers added here. Without a handle nothing is
                // sent, and the caller's list is left as it is.
                if (handle == 0) {
                    FMLog.le("addMarker ERROR", "check layer is add");
                } else {
                    JniSurfaceLayer.addMarkers(handle, added);
                }
                map.updateMap();
            }
        });
    }

    /**
     * 根据索引获取对应的多边形对象
     *
     * @param index 多边形索引
     * @return 多边形对象
     */
    public FMPolygonMarker getMarker(int index) {
        // Indices outside the list, such as the -1 of a marker that was not added, give null.
        if (index < 0 || index >= markers.size()) {
            return null;
        }
        return markers.get(index);
    }

    /**
     * 获取该图层所有多边形
     *
     * @return 表示图层中所有多边形的数组
     */
    public ArrayList<FMPolygonMarker> getAll() {
        // Returns the live list itself, so changes made through it do not reach the native layer.
        return this.markers;
    }


    /**
     * 返回当前Layer中Marker的数量
     *
     * @return Marker数量值
     */
    public int getCount() {
        return markers.size();
    }


    /**
     * 根据索引下标删除多边形
     *
     * @param index 多边形索引
     * @return 被删除的多边形对象
     */
    public FMPolygonMarker removeMarker(int index) {
        // An index equal to or past the size returns null. Otherwise the marker goes through
        // removeMarker(marker), which also queues the native removal.
        if (index >= markers.size()) {
            return null;
        }
        FMPolygonMarker marker = markers.get(index);
        removeMarker(marker);
        return marker;
    }

    /**
     * 删除指定多边形
     *
     * @param marker 多边形
     */
    public void removeMarker(final FMPolygonMarker marker) {
        if (marker == null) {
            return;
        }
        // The marker leaves the list at once, even if the native removal is later skipped.
        markers.remove(marker);
        map.batchExecuteInGLThread(new Runnable() {

            @Override
            public void run() {
                if (handle == 0 || marker.getHandle() == 0) {
                    FMLog.le("removeMarker ERROR", "check layer is add");
                } else {
                    JniSurfaceLayer.removeMarker(handle, marker.getHandle());
                }
                map.updateMap();
            }
        });
    }

    /**
     * 删除所有多边形
     */
    @Override
    public void removeAll() {
        // An empty list queues nothing, not even a map refresh.
        if (markers.isEmpty()) {
            return;
        }
        markers.clear();
        map.batchExecuteInGLThread(new Runnable() {

            @Override
            public void run() {
                if (handle != 0) {
                    JniSurfaceLayer.removeAll(handle);
                }
                map.updateMap();
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Layers are equal when their handles match, so two layers both still at handle 0 are
        // equal.
        return (o instanceof FMPolygonLayer) && (handle == ((FMPolygonLayer) o)
                .getLayerHandle());
    }

    /**
     * 根据marker的Handle，查找其java类marker
     *
     * @param handle marker的handle
     * @return marker java类
     */
    private FMPolygonMarker findMarkerByHandle(long handle) {
        // Linear search that returns the first list marker with this handle, or null when none has
        // it.
        for (FMPolygonMarker marker : markers) {
            if (marker.getHandle() == handle) {
                return marker;
            }
        }
        return null;
    }

    private int indexOfMarker(FMPolygonMarker marker) {
        int len = markers.size();
        for (int i = 0; i < len; i++) {
            FMPolygonMarker m = markers.get(i);
            if (marker == m) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onGesture(FMGesture gesture, Object pickedObject, MotionEvent e1,
            MotionEvent e2, float distanceX, float distanceY, float velocityX, float velocityY) {
        if (listener == null) {
            return false;
        }
        // The picked object is cast to a polygon marker, and the listener gets the list entry with
        // the same handle, or null. Only single tap and long press reach the listener; other
        // gestures return false.
        FMPolygonMarker polygonMarker = (FMPolygonMarker) pickedObject;
        FMPolygonMarker pickedMarker = findMarkerByHandle(polygonMarker.getHandle());
        if (gesture == FMGesture.SINGLETAP) {
            return listener.onClick(pickedMarker);
        } else if (gesture == FMGesture.LONGPRESS) {
            return listener.onLongPress(pickedMarker);
        }
        return false;
    }

}
