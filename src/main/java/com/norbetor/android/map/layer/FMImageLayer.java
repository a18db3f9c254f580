/*
 * Keeps a Java list of image markers for one layer and mirrors each change into native code. The
 * list is updated at once on the caller's thread, while the matching native call is queued with
 * batchExecuteInGLThread and followed by a map update. The layer starts with handle 0 until
 * setLayerHandle gives it one. Queued work checks the handle when it runs, so a change queued
 * before the handle is set is logged or skipped rather than sent. Gestures are answered with the
 * list's own marker object, found by handle.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

/**
 * 加载外部图片标识层，显示业务类标注或可视化
 */
public final class FMImageLayer extends FMLayer {
    private ArrayList<FMImageMarker> markers = new ArrayList<FMImageMarker>();

    protected FMImageLayer(FMMap map, int groupId) {
        super(map, 0);
        this.groupId = groupId;
    }

    /**
     * Queued runnables read this when they run, so they see the handle current at that time, not
     * the one at queue time.
     */
    protected void setLayerHandle(long handle) {
        this.handle = handle;
    }

    /**
     * 添加图片标注
     *
     * @param marker 图片标注
     */
    public void addMarker(final FMImageMarker marker) {
        FMLog.li("FMImageLayer--addmarker-0");
        // A marker with no position is logged and dropped before anything is stored or queued.
        // Otherwise it is bound to this layer's group and map.
        if (marker != null) {
            if (marker.getPosition() == null) {
                FMLog.le("add ImageMarker ERROR", "marker getPosition() is NULL!");
                return;
            } else {
                marker.setGroupId(groupId);
                marker.setFMMap(this.map);
            }
        }
        if (marker != null) {
            markers.add(marker);
        }
        // A null marker still queues this runnable, which returns at once without a map update.
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                if (marker == null) {
                    return;
                }
                if (handle == 0) {
                    FMLog.le("addImageMarker ERROR", "check layer is add");
                } else {
                    FMLog.li("FMImageLayer-addmarker-"+marker.hashCode()+"-0");
                    // The native call takes a list, so the single marker is wrapped in a new one.
                    ArrayList<FMImageMarker> markers = new ArrayList<FMImageMarker>();
                    markers.add(marker);
                    JniImageMarkerLayer.addImageMarkersWithImages(handle, markers);
                    FMLog.li("FMImageLayer-addmarker-"+marker.hashCode()+"-1");
                }
                map.updateMap();
            }
        });
        FMLog.li("FMImageLayer--addmarker-1");
    }

    /**
     * 批量添加图片标注
     *
     * @param markers 图片标注数组
     */
    public void addMarker(final ArrayList<FMImageMarker> markers) {
        // Null entries are skipped. A marker without position ends the method: markers before it
        // are taken out of the list again, and nothing is sent to native code.
        final int start = this.markers.size();
        final ArrayList<FMImageMarker> added = new ArrayList<FMImageMarker>();
        for (FMImageMarker marker : markers) {
            if (marker == null) {
                continue;
            }
            if (marker.getPosition() == null) {
                FMLog.le("addMarker ERROR", "marker position is NULL!");
                this.markers.subList(start, this.markers.size()).clear();
                return;
            }
            marker.setGroupId(groupId);
            marker.setFMMap(map);
            this.markers.add(marker);
            added.add(marker);
        }
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                if (handle == 0) {
                    return;
                }
                // The non-null markers taken from the list passed in are sent in one native call.
                JniImageMarkerLayer.addImageMarkersWithImages(handle, added);
                map.updateMap();
            }
        });
    }

    /**
     * 根据索引移除指定标注
     *
     * @param index 图片标注的索引值
     */
    public FMImageMarker removeMarker(int index) {
        // Only the upper bound is checked: with 3 markers, an index of 3 or more returns null.
        if (index >= markers.size()) {
            return null;
        }
        FMImageMarker marker = markers.get(index);
        // Goes through the object overload so that the native removal is queued too.
        removeMarker(marker);
        return marker;
    }

    /**
     * 移除指定标注
     *
     * @param marker 图片标注
     */
    public void removeMarker(final FMImageMarker marker) {
        if (marker == null) {
            return;
        }
        // The list entry is removed now. The native removal waits for the GL thread and needs both
        // the layer and the marker to have non-zero handles; otherwise it only logs.
        markers.remove(marker);
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                if (handle != 0 && marker.getHandle() != 0) {
                    JniImageMarkerLayer.removeImageMarker(handle, marker.getHandle());
                    marker.clear();
                } else {
                    FMLog.le("removeMarker ERROR", "check layer is add");
                }
                map.updateMap();
            }
        });
    }

    /**
     * 移除所有标注点信息
     */
    @Override
    public void removeAll() {
        // The list is emptied at once, and the native markers are removed when the runnable runs.
        markers.clear();
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                if (handle == 0) {
                    FMLog.le("removeAll ERROR", "check layer is add");
                } else {
                    FMLog.li("FMImageLayer-removeAll-0");
                    JniImageMarkerLayer.removeAll(handle);
                    FMLog.li("FMImageLayer-removeAll-1");
                }
                map.updateMap();
            }
        });
    }

    /**
     * 根据索引获取图片标注
     *
     * @param index 图片标注的索引值
     * @return FMImageMarker
     */
    public FMImageMarker getMarker(int index) {
        // Uses the same upper-bound check as removeMarker.
        if (index >= markers.size()) {
            return null;
        }
        return markers.get(index);
    }

    /**
     * 获取所有图片标注的集合
     *
     * @return ArrayList&lt;FMImageMarker&gt;
     */
    public ArrayList<FMImageMarker> getAll() {
        // The live list is returned, so changes made through it bypass the native calls.
        return markers;
    }

    /**
     * 获取图片标注的数量
     *
     * @return int
     */
    public int getCount() {
        return markers.size();
    }

    public boolean contains(FMImageMarker imageMarker) {
        return markers.contains(imageMarker);
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FMImageLayer)) {
            return false;
        }
        // Layers are equal when their native handles match, so two layers both still at handle 0
        // are equal.
        if (handle == ((FMImageLayer) obj).getLayerHandle()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onGesture(FMGesture reason, Object object, MotionEvent event1, MotionEvent event2, float distanceX, float distanceY, float velocityX, float velocityY) {
        if (listener == null) {
            return false;
        }
        FMImageMarker imageMarker = (FMImageMarker) object;
        // The picked object is matched by handle against the list, so the listener gets the stored
        // marker, or null if none matches.
        FMImageMarker fmImageMarker = findMarkerByHandle(imageMarker.getHandle());
        if (reason == FMGesture.SINGLETAP) {
            return listener.onClick(fmImageMarker);
        }
        if (reason == FMGesture.LONGPRESS) {
            return listener.onLongPress(fmImageMarker);
        }
        return false;
    }

    private FMImageMarker findMarkerByHandle(long handle) {
        for (FMImageMarker fmImageMarker : markers) {
            if (fmImageMarker.getHandle() == handle) {
                return fmImageMarker;
            }
        }
        return null;
    }
}
