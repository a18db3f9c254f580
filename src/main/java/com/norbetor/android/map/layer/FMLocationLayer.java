/*
 * Keeps a Java-side list of location markers and mirrors it into a native location layer through
 * tasks queued with map.batchExecuteInGLThread. Additions and removals change the list at once on
 * the calling thread. The queued task then calls JniLocationLayer with the layer handle, or skips
 * native work while that handle is 0. Taps and long presses on native markers are matched to
 * recorded markers by native handle and passed to the layer listener.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.marker.FMLocationMarker;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

/**
 * <b>类名称：</b> FMLocationLayer<br>
 * <b>类描述：</b>定位图层<br>
 */

public final class FMLocationLayer extends FMLayer {

    protected int layerId = 1;
    /**
     * Recorded markers in order; indexOfMarker and findMarkerByHandle search it linearly.
     */
    private ArrayList<FMLocationMarker> markers = new ArrayList<FMLocationMarker>();

    protected FMLocationLayer(long handle) {
        super(null, handle);
    }

    protected FMLocationLayer(long handle, FMMap map, int layerId) {
        super(map, handle);
        this.layerId = layerId;
    }

    /**
     * Creates a layer with handle 0 and layer id 1, so native calls are skipped until
     * setLayerHandle gives it a handle.
     */
    protected static FMLocationLayer getFMLocationLayer(final FMMap map) {
        return new FMLocationLayer(0, map, 1);
    }

    /**
     * 设置图层句柄
     *
     * @param layerHandle 图层句柄
     */
    protected void setLayerHandle(long layerHandle) {
        this.handle = layerHandle;
    }

    /**
     * @return 返回图层ID
     */
    protected int getLayerId() {
        return this.layerId;
    }

    /**
     * 添加定位标注物
     *
     * @param marker 定位标注物
     * @return 返回index
     */
    public int addMarker(FMLocationMarker marker) {
        ArrayList<FMLocationMarker> markers = new ArrayList<FMLocationMarker>();
        markers.add(marker);
        this.addMarker(markers);
        // The index is found by identity, so a marker added twice reports its first position; it
        // is -1 when the marker was null or had no position and so was not recorded.
        return indexOfMarker(marker);
    }

    /**
     * 添加定位标注物串
     *
     * @param markers 定位标注物串
     */
    public void addMarker(final ArrayList<FMLocationMarker> markers) {
        final int start = this.markers.size();
        // Only markers recorded by this call are sent natively, together with layerId, in one
        // call.
        final ArrayList<FMLocationMarker> added = new ArrayList<FMLocationMarker>();
        for (FMLocationMarker locMarker : markers) {
            // Null entries are skipped silently. A marker with a null position ends the call
            // before any GL task is scheduled, and markers recorded before it are taken out again.
            if (locMarker == null) {
                continue;
            }

            if (locMarker.getPosition() == null) {
                FMLog.le("add Location Marker ERROR", "marker position is NULL!");
                this.markers.subList(start, this.markers.size()).clear();
                return;
            }
            locMarker.setFMMap(this.map);

            this.markers.add(locMarker);
            added.add(locMarker);
        }

        /* invoke native method adds location marker elements. */
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                if (handle == 0) {
                    // The layer keeps its record, which is sent natively when the layer is added
                    // to the map; the caller's list is left as it is.
                    FMLog.le("addMarker ERROR", "check layer is add");
                } else {
                    JniLocationLayer.addLoactionMarkers(handle, layerId, added);
                }
                map.updateMap();
            }
        });
    }

    /**
     * 根据索引获取标注物
     *
     * @param index 索引号
     * @return FMLocationMarker对象
     */
    public FMLocationMarker getMarker(int index) {
        if (index < 0 || index >= this.markers.size()) {
            return null;
        }
        return this.markers.get(index);
    }

    /**
     * 获取所有数据串
     *
     * @return ArrayList 标注图串
     */
    public ArrayList<FMLocationMarker> getAll() {
        // Returns the layer's own list, so a caller's changes to it alter the record without any
        // native update.
        return this.markers;
    }

    /**
     * 获取定位图标总数
     *
     * @return int  标注物个数
     */
    public int getCount() {
        // Reports 0 while the layer has no native handle, even with markers recorded, so it can
        // differ from getAll().size().
        if (this.handle == 0) {
            return 0;
        }
        return this.markers.size();
    }

    /**
     * 根据对象删除
     *
     * @param marker 标注图对象
     */
    public void removeMarker(final FMLocationMarker marker) {
        if (marker == null) {
            return;
        }
        // Removal matches by equals, and the GL task is queued whether or not the marker was
        // recorded.
        this.markers.remove(marker);
        /* invoke native method remove location marker elements. */
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                // Native removal is skipped when the layer handle or the marker handle is 0.
                if (handle == 0 || marker.getHandle() == 0) {
                    FMLog.le("removeMarker ERROR", "check layer is add");
                } else {
                    JniLocationLayer.removeMarker(handle, marker.getHandle());
                    marker.clear();
                }
                map.updateMap();
            }
        });
    }

    /**
     * 删除所有定位标注物
     */
    @Override
    public void removeAll() {
        if (this.markers.isEmpty()) {
            return;
        }
        // The snapshot lets the list be emptied now while the GL task still clears those markers
        // later.
        final ArrayList<FMLocationMarker> snapshot = new ArrayList<FMLocationMarker>(this.markers);
        this.markers.clear();

        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                // With handle 0 the list is still emptied, but the markers are not cleared.
                if (handle != 0) {
                    JniLocationLayer.removeAll(handle);
                    for (int i = 0; i < snapshot.size(); i++) {
                        snapshot.get(i).clear();
                    }
                }
                map.updateMap();
            }
        });
    }

    @Override
    public boolean equals(Object obj) {
        // Layers are equal when their native handles match, so any two layers still at handle 0
        // compare equal.
        if (!(obj instanceof FMLocationLayer)) {
            return false;
        }

        FMLocationLayer layer = (FMLocationLayer) obj;
        return (this.handle == layer.getLayerHandle());
    }

    @Override
    public boolean onGesture(FMGesture g, Object obj, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, float velocityX, float velocityY) {
        // Without a listener nothing is looked up and the gesture counts as not handled.
        if (listener == null) {
            return false;
        }

        // obj is cast to a location marker; the recorded marker with the same native handle is
        // passed on, or null when none matches.
        final FMLocationMarker locationMarker = findMarkerByHandle(((FMLocationMarker) obj).getHandle());

        if (g == FMGesture.SINGLETAP) {
            return listener.onClick(locationMarker);
        } else if (g == FMGesture.LONGPRESS) {
            return listener.onLongPress(locationMarker);
        }
        return false;
    }

    private FMLocationMarker findMarkerByHandle(long handle) {
        for (FMLocationMarker marker : markers) {
            if (marker.getHandle() == handle) {
                return marker;
            }
        }
        return null;
    }

    private int indexOfMarker(FMLocationMarker marker) {
        int size = this.markers.size();
        for (int i = 0; i < size; i++) {
            if (marker == this.markers.get(i)) {
                return i;
            }
        }
        return -1;
    }
}
