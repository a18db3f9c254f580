/*
 * Extends the map view with helpers that show, hide and highlight activities, routes and zones.
 * For activities and zones, each external model is looked up by fid, and the nodes associated with
 * it plus its own handle go to setMasked: 0 shows them and 1 hides them. Showing an activity also
 * records its code in the activity manager's list, so showAllOnMap can show them all again.
 * setManager must be called before these helpers and setRouteLayers before the route methods,
 * since those fields start null.
 */
package com.norbetor.android.wrapmv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.FMNodeAssociation;
import com.norbetor.android.map.layer.FMImageLayer;
import com.norbetor.android.map.layer.FMLayerProxy;
import com.norbetor.android.map.layer.FMLineLayer;
import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.wrapmv.entity.FMActivity;
import com.norbetor.android.wrapmv.entity.FMActivityGroup;
import com.norbetor.android.wrapmv.entity.FMLineWithImageMarker;
import com.norbetor.android.wrapmv.entity.FMRoute;
import com.norbetor.android.wrapmv.entity.FMZone;

import java.util.ArrayList;

/**
 * 地图工程管理器VIEW
 */
public class FMMangroveMapView extends FMMapView {
    private FMActivityManager mActivityManager;
    private FMRouteManager mRouteManager;
    private FMWaterBitmapFactory mBitmapFactory;
    private FMLineLayer mLineLayer;
    private FMImageLayer mImageLayer;
    private FMZoneManager mZoneManager;
    private FMNodeAssociation mAssociation = null;

    public static final String CALL_SERVER_LOCATE_LAYER = "CALL_SERVER_LOCATE_LAYER";

    /**
     * FMMangroveMapView构造函数，请勿自行实例化
     *
     * @param context  上下文
     */
    public FMMangroveMapView(Context context) {
        this(context, null);
    }

    /**
     * FMMangroveMapView构造函数，请勿自行实例化
     *
     * @param context 上下文
     * @param attrs   属性集合信息
     */
    public FMMangroveMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBitmapFactory = new FMWaterBitmapFactory();
        Bitmap bmp = null;
        // If the water bitmap can't be loaded, the error is logged and the factory still receives
        // a null background.
        try {
            bmp = FMMapSDK.getFMResourceManager().getBitmap("pic/water.png");
        } catch (Exception e) {
            FMLog.le("FMMangroveMapView#init", "Can not find the bitmap file...");
        }
        mBitmapFactory.setBackgroud(bmp);
    }

    /**
     * 配置管理器。
     *
     * @param pActivityManager 活动管理类实例
     * @param pRouteManager    路线管理类实例
     * @param pZoneManager     区域管理类实例
     */
    public void setManager(FMActivityManager pActivityManager, FMRouteManager pRouteManager,
                           FMZoneManager pZoneManager) {
        this.mActivityManager = pActivityManager;
        this.mRouteManager = pRouteManager;
        this.mZoneManager = pZoneManager;
    }

    /**
     * 设置指定模型是否高亮。
     *
     * @param pModel       模型对象
     * @param pNeedHighlight <code>true</code>高亮；<code>false</code>取消高亮
     */
    public void setHighlight(FMExternalModel pModel, boolean pNeedHighlight) {
        // The node association is built on first use. The model's own handle is added to its
        // associated nodes so the whole group changes together: 1 highlights it and 0 clears it.
        ArrayList<Long> nodes = getAssociation().getAssociationNodes(pModel);
        nodes.add(pModel.getHandle());
        if (pNeedHighlight) {
            getFMMap().setHighlight(nodes, 1);
        } else {
            getFMMap().setHighlight(nodes, 0);
        }
    }

    /**
     * 高亮显示中心的POI
     *
     * @param pActivity 活动对象
     */
    public void highlightActivityOnMapCenter(FMActivity pActivity) {
        String fid = pActivity.getFid();
        FMMap fmMap = getFMMap();
        String currentMapId = fmMap.getCurrentMapId();

        FMLayerProxy proxy = fmMap.getFMLayerProxy();
        // When the current map is Tools.OUTSIDE_MAP_ID, the fid names an external model, which is
        // highlighted together with its associated nodes. On any other map, the model found by fid
        // is marked selected instead.
        if (Tools.OUTSIDE_MAP_ID.equals(currentMapId)) {
            FMExternalModel model = proxy.queryFMExternalModelByFid(fid);
            setHighlight(model, true);
        } else {
            proxy.queryFMModelByFid(fid).setSelected(true);
        }
    }

    /**
     * 显示指定活动列表。
     *
     * @param activityCodeList 活动列表
     */
    public void showActivityListOnMap(String[] activityCodeList) {
        for (String activityCode : activityCodeList) {
            // Each code must already be loaded in the activity manager and have a matching
            // external model on the map, because both lookups are used directly.
            FMActivity activity = mActivityManager.getActivity(activityCode);
            mActivityManager.addToMaskedList(activity);
            FMLayerProxy proxy = getFMMap().getFMLayerProxy();
            FMExternalModel model = proxy.queryFMExternalModelByFid(activity.getFid());
            ArrayList<Long> nodes = getAssociation().getAssociationNodes(model);
            nodes.add(model.getHandle());

            getFMMap().setMasked(nodes, 0);
        }
    }

    /**
     * 显示指定活动组
     *
     * @param pGroup 活动组
     */
    public void showActivityGroupOnMap(FMActivityGroup pGroup) {
        String[] codes = pGroup.getActivityCodeList();
        showActivityListOnMap(codes);
    }

    /**
     * 隐藏指定活动列表
     *
     * @param activityCodeList 活动列表
     */
    public void hiddenActivityListOnMap(String[] activityCodeList) {
        for (String activityCode : activityCodeList) {
            FMActivity activity = mActivityManager.getActivity(activityCode);
            // The code leaves the list that showAllOnMap replays, and then the model and its
            // associated nodes are masked with 1.
            mActivityManager.removeFromMaskedList(activityCode);
            FMLayerProxy proxy = getFMMap().getFMLayerProxy();
            FMExternalModel model = proxy.queryFMExternalModelByFid(activity.getFid());
            ArrayList<Long> nodes = getAssociation().getAssociationNodes(model);
            nodes.add(model.getHandle());
            getFMMap().setMasked(nodes, 1);
        }
    }

    /**
     * 隐藏指定活动组
     *
     * @param pGroup 活动组
     */
    public void hiddenActivityGroupOnMap(FMActivityGroup pGroup) {
        String[] codes = pGroup.getActivityCodeList();
        hiddenActivityListOnMap(codes);
    }

    /**
     * 显示指定所有活动
     */
    public void showAllOnMap() {
        // Replays every code in the masked list. These codes are already present, so
        // addToMaskedList adds none of them again and the list does not grow.
        ArrayList<String> list = mActivityManager.getMaskedList();
        if (list.isEmpty()) {
            return;
        }
        // Copied into an array, the form showActivityListOnMap takes.
        String[] codes = new String[list.size()];
        list.toArray(codes);
        showActivityListOnMap(codes);
    }

    /**
     * 路线所在图层
     *
     * @param pLineLayer  路线所在线图层
     * @param pImageLayer 路线所在图片图层
     */
    public void setRouteLayers(FMLineLayer pLineLayer, FMImageLayer pImageLayer) {
        mLineLayer = pLineLayer;
        mImageLayer = pImageLayer;
    }

    /**
     * 显示指定路线
     *
     * @param pRoute 路线对象
     */
    public void showRouteOnMap(FMRoute pRoute) {
        // Has the route manager build a marker for the route from the arrow image, blue and the
        // water bitmap factory. The marker is then added to the line and image layers and the map
        // is redrawn.
        FMLineWithImageMarker marker = mRouteManager.createMarker(mActivityManager, pRoute,
                "pic/full_arrow.png", Color.BLUE, 2.0f, mBitmapFactory, 30, 30, true);
        marker.addToMap(mLineLayer, mImageLayer);
        getFMMap().updateMap();
    }

    /**
     * 隐藏指定路线
     *
     * @param pRoute 路线对象
     */
    public void hiddenRouteOnMap(FMRoute pRoute) {
        // The marker is taken out of the route manager's map, keyed by route code. A route with no
        // stored marker returns early without touching the layers.
        FMLineWithImageMarker marker = mRouteManager.getMarkers().remove(pRoute.getRouteCode());
        if (marker == null) {
            return;
        }
        mLineLayer.removeMarker(marker.getLineMarker());
        // Only this route's line marker is removed, but removeAll clears every image marker in the
        // shared image layer, including those of other routes still shown.
        mImageLayer.removeAll();
        getFMMap().updateMap();
    }

    /**
     * 显示指定区域
     *
     * @param zone 区域对象
     */
    public void showZoneOnMap(FMZone zone) {
        // The zone's model IDs are queried for the currently focused group only. Each model and
        // its associated nodes are then masked with 0 to show them.
        int groupId = getFMMap().getFocusGroupId();
        ArrayList<String> ids = mZoneManager.queryFMExternalModelIDs(this, groupId, zone);
        for (String id : ids) {
            FMLayerProxy proxy = getFMMap().getFMLayerProxy();
            FMExternalModel model = proxy.queryFMExternalModelByFid(id);
            ArrayList<Long> nodes = getAssociation().getAssociationNodes(model);
            nodes.add(model.getHandle());
            getFMMap().setMasked(nodes, 0);
        }
    }

    /**
     * 隐藏指定区域
     *
     * @param zone 区域对象
     */
    public void hiddenZoneOnMap(FMZone zone) {
        // Mirrors showZoneOnMap with mask value 1. Zone visibility is not recorded in any list, so
        // showAllOnMap does not restore zones.
        int groupId = getFMMap().getFocusGroupId();
        ArrayList<String> ids = mZoneManager.queryFMExternalModelIDs(this, groupId, zone);
        for (String id : ids) {
            FMLayerProxy proxy = getFMMap().getFMLayerProxy();
            FMExternalModel model = proxy.queryFMExternalModelByFid(id);
            ArrayList<Long> nodes = getAssociation().getAssociationNodes(model);
            nodes.add(model.getHandle());
            getFMMap().setMasked(nodes, 1);
        }
    }

    /**
     * 获取节点关联关系对象。
     *
     * @return FMNodeAssociation 节点关联对象
     * @see FMNodeAssociation
     */
    public FMNodeAssociation getAssociation() {
        // Created on the first call from the current FMMap and the nodeassociation.json file in
        // the data manager's cache directory, then reused for every later lookup.
        if (null == mAssociation) {
            mAssociation = new FMNodeAssociation(getFMMap(), FMDataManager
                    .getCacheDirectory() + "nodeassociation.json");
        }
        return mAssociation;
    }
}
