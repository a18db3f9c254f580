/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniScene: answers from
 * the engine stand-in (com.norbetor.android.standin) and the map file it read. Natives not shadowed
 * here return 0/null/false.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.EngineView;
import com.norbetor.android.standin.HeatMap;
import com.norbetor.android.standin.Kalman;
import com.norbetor.android.standin.Layer;
import com.norbetor.android.standin.MapFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(className = "com.norbetor.android.map.JniScene")
public class ShadowJniScene {

    /** Floor spacing used when the caller gives none (a negative space). */
    static final float DEFAULT_GROUP_SPACE = 10;

    @Implementation
    protected static int getMapDataVersion(long dbHandle, String mapPath) {
        MapFile map = Engine.get(dbHandle, MapFile.class);
        return map == null ? 0 : map.version;
    }

    @Implementation
    protected static FMMapInfo getFMMapInfo(long dbHandle) {
        MapFile map = Engine.get(dbHandle, MapFile.class);
        if (map == null) {
            return null;
        }
        FMMapInfo info = new FMMapInfo();
        ArrayList<FMGroupInfo> groups = new ArrayList<>();
        for (MapFile.Group g : map.groups) {
            FMGroupInfo group = new FMGroupInfo(g.id);
            group.setGroupName(g.name);
            group.setGroupAlias(g.alias);
            group.setGroupHeight(g.height);
            groups.add(group);
        }
        info.setGroups(groups);
        info.setX(map.centerX());
        info.setY(map.centerY());
        info.setMinX(map.minX);
        info.setMinY(map.minY);
        info.setMaxX(map.maxX);
        info.setMaxY(map.maxY);
        info.setDefCenX(map.centerX());
        info.setDefCenY(map.centerY());
        info.setDefGid(groups.isEmpty() ? new int[0] : new int[]{groups.get(0).getGroupId()});
        return info;
    }

    /**
     * Each displayed floor sits at its index distance from the focus floor times the space (z); the
     * focus floor is opaque and the others half transparent.
     */
    @Implementation
    protected static ArrayList<FMGroupStatus> getStatuesForGroups(long view, int[] groupIDs, float space, int focus) {
        ArrayList<FMGroupStatus> statuses = new ArrayList<>();
        float gap = space < 0 ? DEFAULT_GROUP_SPACE : space;
        for (int i = 0; i < groupIDs.length; i++) {
            FMGroupStatus status = new FMGroupStatus();
            status.alpha = i == focus ? 1f : 0.5f;
            status.position = new FMMapCoord(0, 0, (i - focus) * gap);
            statuses.add(status);
        }
        return statuses;
    }

    @Implementation
    protected static FMMapStatus getFMMapStatues(long view) {
        EngineView v = Engine.get(view, EngineView.class);
        FMMapStatus status = new FMMapStatus();
        status.rotateAngle = (float) Math.toDegrees(v.rotation);
        status.tiltAngle = (float) Math.toDegrees(v.tilt);
        status.zoomLevel = (int) v.zoomLevel;
        return status;
    }

    /** FMMap hands the view handle here. */
    @Implementation
    protected static void setMarkerAvoidancePriority(long view, int priority) {
        Engine.get(view, EngineView.class).avoidancePriority = priority;
    }

    /** The floor-switch animation hands a group handle (JniGroup.getFMGroup) to this and alpha. */
    @Implementation
    protected static void groupTranslate(long group, float x, float y, float z) {
        Layer.get(group).z = z;
    }

    @Implementation
    protected static void alpha(long group, float a) {
        Layer.get(group).alpha = a;
    }

    // Heat map and Kalman filter (standin/HeatMap, standin/Kalman).

    @Implementation
    protected static long createHeatMap() {
        return Engine.register(new HeatMap());
    }

    @Implementation
    protected static void addHeatMapBorder(long heatMap, long extentLayer) {
        HeatMap heat = Engine.get(heatMap, HeatMap.class);
        if (heat != null) {
            Layer layer = Layer.get(extentLayer);
            heat.border = layer == null ? null : new HeatMap.Extent(layer.view, layer.view.mapFile.group(layer.groupId));
        }
    }

    @Implementation
    protected static int calcuHeatMap(long view, int groupId, long heatMap, ArrayList<FMHeatFactor> factors,
                                      ArrayList<FMHeatColor> colors) {
        HeatMap heat = Engine.get(heatMap, HeatMap.class);
        return heat == null ? -1 : heat.calculate(Engine.get(view, EngineView.class), groupId, factors, colors);
    }

    @Implementation
    protected static void realseHeatMap(long heatMap) {
        Engine.release(heatMap);
    }

    @Implementation
    protected static long getKalman(int lenObserve, int lenState, double factorQ, double factorR) {
        Kalman kalman = Kalman.create(lenObserve, lenState, factorQ, factorR);
        return kalman == null ? 0 : Engine.register(kalman);
    }

    @Implementation
    protected static FMMapCoord compute(long kalman, FMMapCoord prePoint, FMMapCoord curPoint) {
        Kalman filter = Engine.get(kalman, Kalman.class);
        return filter == null || prePoint == null || curPoint == null ? null : filter.compute(prePoint, curPoint);
    }
}
