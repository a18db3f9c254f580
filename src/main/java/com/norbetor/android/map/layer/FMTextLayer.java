/*
 * Keeps a Java list of text markers for one group id and mirrors them to a native text layer
 * through JniTextLayer. Adds are validated on the calling thread and the list is updated at once.
 * Native calls are queued on the GL thread, each followed by map.updateMap. While the handle from
 * setLayerHandle is 0, queued native work is skipped but the list still changes. Native removal
 * also calls clear on the removed markers.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.marker.FMTextMarker;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

/**
 * 文本图层，用于添加文本到地图指定位置<br>
 * 注：该类会频繁操作GL线程，不宜放入循环操作
 */
public class FMTextLayer extends FMLayer {

    /**
     * Markers in insertion order. Indices returned by addMarker and taken by getMarker and
     * removeMarker are positions in this list.
     */
    private ArrayList<FMTextMarker> markers = new ArrayList<FMTextMarker>();

    protected FMTextLayer(FMMap map, int groupId) {
        super(map, 0L);
        this.groupId = groupId;
    }

    protected void setLayerHandle(long handle) {
        this.handle = handle;
    }

    /**
     * 向文字图层添加新的文字对象
     *
     * @param marker 文字类
     * @return 文字在图层对应数组中的索引，未添加时为-1
     */
    public int addMarker(FMTextMarker marker) {
        // The marker is found again by identity, so a valid marker added to a layer holding 3
        // markers returns 3.
        ArrayList<FMTextMarker> pList = new ArrayList<FMTextMarker>();
        pList.add(marker);
        addMarker(pList);
        return indexOfMarker(marker);
    }

    /**
     * 向文字图层添加新的文字对象
     *
     * @param markers 文字类对象数组
     */
    public void addMarker(final ArrayList<FMTextMarker> markers) {

        // Null entries are skipped. All markers are checked first: if any is invalid, none is added
        // to the list and no native add is scheduled.
        for (FMTextMarker tm : markers) {
            if (tm == null) {
                continue;
            }
            // A marker needs a position, plus text from either a non-empty multi-text list or a
            // non-empty text. For example, an empty multi-text list with text "A" passes, while
            // both being empty fails.
            if (tm.getPosition() == null) {
                FMLog.le("add TextMarker ERROR", "marker position is NULL!");
                return;
            }

            if (tm.getMultiText() == null || tm.getMultiText().size() <= 0) {
                if (tm.getText() == null || tm.getText().isEmpty()) {
                    FMLog.le("add TextMarker ERROR", "marker text is NULL or empty!");
                    return;
                }
            }
        }
        // This second pass runs only when every marker passed. Each non-null marker takes this
        // layer's group id and map and is appended, and added is the copy sent to native.
        final ArrayList<FMTextMarker> added = new ArrayList<FMTextMarker>();
        for (FMTextMarker tm : markers) {
            if (tm == null) {
                continue;
            }
            tm.setGroupId(groupId);
            tm.setFMMap(map);
            this.markers.add(tm);
            added.add(tm);
        }

        // The task reads handle when it runs, so a handle set before then is still used.
        map.batchExecuteInGLThread(new Runnable() {

            @Override
            public void run() {
                // The non-null markers added here are sent to native; the caller's list is left
                // as it is.
                if (handle == 0) {
                    FMLog.le("addMarker ERROR", "check layer is add");
                } else {
                    JniTextLayer.addTextMarkers(handle, added);
                }
                map.updateMap();
            }
        });
    }

    /**
     * 获取文本图层中文本个数
     *
     * @return 文本个数
     */
    public int getCount() {
        return markers.size();
    }

    /**
     * 根据索引获取文本对象
     *
     * @param index 文本索引
     * @return 文字对象
     */
    public FMTextMarker getMarker(int index) {
        // Indices outside the list, such as the -1 of a marker that was not added, give null.
        if (index < 0 || index >= markers.size()) {
            return null;
        }
        return markers.get(index);
    }

    /**
     * 得到文字图层中所有文本对象
     *
     * @return 文字对象数组
     */
    public ArrayList<FMTextMarker> getAll() {
        // Returns the live list itself, so changes made through it do not reach the native layer.
        return this.markers;
    }


    /**
     * 根据索引移除文本
     *
     * @param index 文本索引
     * @return 被移除的文本对象
     */
    public FMTextMarker removeMarker(int index) {
        // An index equal to or past the size returns null. Otherwise removal goes through
        // removeMarker(marker).
        if (index >= markers.size()) {
            return null;
        }
        FMTextMarker marker = markers.get(index);
        removeMarker(marker);
        return marker;
    }

    /**
     * 移除指定文本
     *
     * @param marker 文本对象
     */
    public void removeMarker(final FMTextMarker marker) {
        if (marker == null) {
            return;
        }
        // The marker leaves the list at once, even if the native step is later skipped.
        markers.remove(marker);
        map.batchExecuteInGLThread(new Runnable() {

            @Override
            public void run() {
                if (handle == 0 || marker.getHandle() == 0) {
                    FMLog.le("removeMarker ERROR", "check layer is add");
                } else {
                    JniTextLayer.removeTextMarker(handle, marker.getHandle());
                    // clear runs only after a native removal, so a marker with handle 0, or one
                    // removed while the layer handle was 0, keeps its state.
                    marker.clear();
                }
                map.updateMap();
            }
        });
    }

    /**
     * 清空文字图层中所有文本对象
     */
    @Override
    public void removeAll() {
        // An empty list queues nothing, not even a map refresh.
        if (markers.isEmpty()) {
            return;
        }
        // The copy keeps the markers reachable for the GL task after the list is cleared below.
        // They are cleared only when the handle is non-zero.
        final ArrayList<FMTextMarker> snapshot = new ArrayList<FMTextMarker>(markers);
        markers.clear();
        map.batchExecuteInGLThread(new Runnable() {

            @Override
            public void run() {
                if (handle != 0) {
                    JniTextLayer.removeAllTextMarkers(handle);
                    for (int i = 0; i < snapshot.size(); i++) {
                        snapshot.get(i).clear();
                    }
                }
                map.updateMap();
            }
        });
    }

    @Override
    public boolean onGesture(FMGesture gesture, Object pickedObject, MotionEvent e1,
            MotionEvent e2, float distanceX, float distanceY, float velocityX, float velocityY) {
        if (listener == null) {
            return false;
        }
        // The picked object is cast to a text marker and matched by handle to a list entry, which
        // may be null. Only single tap and long press reach the listener; other gestures return
        // false.
        FMTextMarker tm = (FMTextMarker) pickedObject;
        FMTextMarker pickedMarker = findMarkerByHandle(tm.getHandle());
        if(gesture == FMGesture.SINGLETAP){
            return listener.onClick(pickedMarker);
        }else if(gesture == FMGesture.LONGPRESS){
            return listener.onLongPress(pickedMarker);
        }
       return false;
    }

    /**
     * Linear search that returns the first list marker with this handle, or null.
     */
    private FMTextMarker findMarkerByHandle(long handle) {
        for (FMTextMarker marker : markers) {
            if (marker.getHandle() == handle) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Compares by identity, not equals, and returns -1 when the marker is absent.
     */
    private int indexOfMarker(FMTextMarker marker) {
        int len = markers.size();
        for (int i = 0; i < len; i++) {
            FMTextMarker m = markers.get(i);
            if (marker == m) {
                return i;
            }
        }
        return -1;
    }
}
