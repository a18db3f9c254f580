/*
 * Info window bound to a map element, taking its group, coordinate, projection height and offset
 * from that element each time it opens. openOnTarget sets the target and then opens; open always
 * follows the map, and open(boolean) reads the target's position before the base class registers
 * the listener and shows the view. Line markers are rejected as targets.
 */
package com.norbetor.android.widget;

import android.view.View;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapCoordZType;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.FMTextureView;
import com.norbetor.android.map.marker.FMFacility;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.map.marker.FMLocationMarker;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.map.marker.FMNode;
import com.norbetor.android.map.marker.FMTextMarker;

/**
 * 地图元素点信息窗口
 */
public class FMNodeInfoWindow extends FMInfoWindow {

    /**
     * 信息窗口绑定的地图元素
     */
    protected FMNode mTarget;

    /**
     * 构造函数
     *
     * @param textureView 自定义纹理类对象
     */
    public FMNodeInfoWindow(FMTextureView textureView) {
        super(textureView);
    }

    /**
     * 构造函数
     *
     * @param mapView 地图摄像机
     */
    public FMNodeInfoWindow(FMMapView mapView) {
        super(mapView);
    }

    /**
     * 构造函数
     *
     * @param textureView 自定义纹理类对象
     * @param layoutResID 自定义信息窗口
     */
    public FMNodeInfoWindow(FMTextureView textureView, int layoutResID) {
        super(textureView, layoutResID);
    }

    /**
     * 构造函数
     *
     * @param mapView     地图摄像机
     * @param customerRes 自定义窗口布局文件
     */
    public FMNodeInfoWindow(FMMapView mapView, int customerRes) {
        super(mapView, customerRes);
    }

    /**
     * 构造函数
     *
     * @param mapView     地图摄像机
     * @param customerRes 自定义窗口控件
     */
    public FMNodeInfoWindow(FMMapView mapView, View customerRes) {
        super(mapView, customerRes);
    }

    /**
     * 构造函数
     *
     * @param textureView 地图摄像机
     * @param customerRes 自定义窗口控件
     */
    public FMNodeInfoWindow(FMTextureView textureView, View customerRes) {
        super(textureView, customerRes);
    }

    /**
     * 获取信息窗口绑定的地图元素
     *
     * @return FMNode
     */
    public FMNode getTarget() {
        return mTarget;
    }

    /**
     * 设置信息窗口绑定的地图元素
     *
     * @param target FMNode
     */
    public void setTarget(FMNode target) {
        // Line markers are refused; null is accepted here but makes open() throw.
        if (target instanceof FMLineMarker) {
            throw new IllegalArgumentException("the target can't be this type");
        }
        mTarget = target;
    }

    /**
     * 打开绑定到事件对象的InfoWindow
     *
     * @param node FMNode的派生对象
     */
    public void openOnTarget(FMNode node) {
        setTarget(node);
        // Goes through the override below, so the window always follows the map.
        open();
    }

    /**
     * 打开默认显示的窗口
     */
    @Override
    public void open() {
        if (null == mTarget) {
            throw new RuntimeException("node is null...");
        }
        // Ignores the base class's stored follow flag and always follows.
        open(true);
    }

    /**
     * 打开窗口
     *
     * @param isFollow 是否跟随地图
     */
    @Override
    public void open(boolean isFollow) {
        // Fills group, position, height and offset from the target before the base open
        // repositions and shows the window.
        setPosition();
        super.open(isFollow);
    }

    /**
     * 设置当前窗口显示的位置
     */
    private void setPosition() {
        // Picks fields by the target's runtime type; a target matching none of these branches
        // leaves the previous values in place.
        if (mTarget instanceof FMImageMarker) {
            FMImageMarker tmp = (FMImageMarker) mTarget;
            mGroupId = tmp.getGroupId();
            mPosition = tmp.getPosition();
            // Image markers are always lifted by their marker height in screen y, and only the
            // projection height varies with the offset mode; e.g. height 48 gives offset (0, -48),
            // so the window's bottom sits 48px above the projected point.
            if (tmp.getFMImageMarkerOffsetMode() == FMImageMarker.FMImageMarkerOffsetMode.FMNODE_MODEL_ABOVE) {
                mZValue = FMMap.getZValueByZType(FMMapCoordZType.MAPCOORDZ_MARKER_MODEL);
                setOffset(0, -tmp.getMarkerHeight());
            } else if (tmp.getFMImageMarkerOffsetMode() == FMImageMarker.FMImageMarkerOffsetMode.FMNODE_EXTENT_ABOVE) {
                mZValue = FMMap.getZValueByZType(FMMapCoordZType.MAPCOORDZ_MARKER_EXTENT);
                setOffset(0, -tmp.getMarkerHeight());
            } else {
                // Other modes use the marker's own z coordinate.
                mZValue = tmp.getPosition().z;
                setOffset(0, -tmp.getMarkerHeight());
            }
        } else if (mTarget instanceof FMLocationMarker) {
            FMLocationMarker tmp = (FMLocationMarker) (mTarget);
            mGroupId = tmp.getGroupId();
            mPosition = tmp.getPosition();
            // Location, model and facility targets use a fixed height per type and keep whatever
            // offset is already set.
            mZValue = FMMap.getZValueByZType(FMMapCoordZType.MAPCOORDZ_LOCATION);
        } else if (mTarget instanceof FMModel) {
            FMModel tmp = (FMModel) mTarget;
            mGroupId = tmp.getGroupId();
            // Models are anchored at their center coordinate.
            mPosition = tmp.getCenterMapCoord();
            mZValue = FMMap.getZValueByZType(FMMapCoordZType.MAPCOORDZ_MODEL);
        } else if (mTarget instanceof FMTextMarker) {
            FMTextMarker tmp = (FMTextMarker) mTarget;
            mGroupId = tmp.getGroupId();
            mPosition = tmp.getPosition();
            // Text markers choose the height by offset mode as image markers do, but leave the
            // offset unchanged.
            if (tmp.getFMTextMarkerOffsetMode() == FMTextMarker.FMTextMarkerOffsetMode.FMNODE_MODEL_ABOVE) {
                mZValue = FMMap.getZValueByZType(FMMapCoordZType.MAPCOORDZ_MARKER_MODEL);
            } else if (tmp.getFMTextMarkerOffsetMode() == FMTextMarker.FMTextMarkerOffsetMode.FMNODE_EXTENT_ABOVE) {
                mZValue = FMMap.getZValueByZType(FMMapCoordZType.MAPCOORDZ_MARKER_EXTENT);
            } else {
                mZValue = tmp.getPosition().z;
            }
        } else if (mTarget instanceof FMFacility) {
            FMFacility tmp = (FMFacility) mTarget;
            mGroupId = tmp.getGroupId();
            mPosition = tmp.getPosition();
            mZValue = FMMap.getZValueByZType(FMMapCoordZType.MAPCOORDZ_FACILITY);
        }
        // Repositions now; the base open then updates once more because mPosition is set.
        update();
    }
}
