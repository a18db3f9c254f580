/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniSearch: opens the
 * engine stand-in's map file (com.norbetor.android.standin.MapFile) and answers from it: lookups and
 * searches over its elements (by fid, type, keyword, circle, polygon, eid), one row per element. The
 * licence is checked here: refused keys get no handle.
 */
package com.norbetor.android.analysis.search;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.MapFile;
import com.norbetor.android.standin.Marker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Predicate;

@Implements(className = "com.norbetor.android.analysis.search.JniSearch")
public class ShadowJniSearch {

    @Implementation
    protected static long initRC(String rcFilePath, String skdKey, String authCode, int vectorQueryMode) {
        MapFile map = Engine.mapFile(rcFilePath);
        if (!Engine.licenceAccepted() || map == null) {
            return 0;
        }
        return Engine.register(map);
    }

    @Implementation
    protected static void closeRC(long dbHandle) {
        Engine.release(dbHandle);
    }

    /** A row as the SDK reads it: fid, eid, name, ename, type and the position (mapCoord). */
    static HashMap<Object, Object> row(MapFile.Element e) {
        HashMap<Object, Object> row = new HashMap<>();
        row.put("fid", e.fid);
        row.put("eid", e.eid);
        row.put("name", e.name);
        row.put("ename", e.ename);
        row.put("type", e.type);
        row.put("mapCoord", new FMMapCoord(e.x, e.y, e.z));
        return row;
    }

    /** The rows of the group's elements of one kind that pass the test; empty for an unknown handle or group. */
    static ArrayList<HashMap<Object, Object>> rows(long dbHandle, int groupId, String kind, Predicate<MapFile.Element> test) {
        ArrayList<HashMap<Object, Object>> rows = new ArrayList<>();
        MapFile map = Engine.get(dbHandle, MapFile.class);
        MapFile.Group group = map == null ? null : map.group(groupId);
        for (MapFile.Element e : group == null ? new ArrayList<MapFile.Element>() : group.elements(kind)) {
            if (test.test(e)) {
                rows.add(row(e));
            }
        }
        return rows;
    }

    static FMMapCoord coord(long dbHandle, int groupId, String kind, int eid) {
        ArrayList<HashMap<Object, Object>> rows = rows(dbHandle, groupId, kind, e -> e.eid == eid);
        return rows.isEmpty() ? null : (FMMapCoord) rows.get(0).get("mapCoord");
    }

    static boolean within(MapFile.Element e, FMMapCoord center, float radius) {
        return Math.hypot(e.x - center.x, e.y - center.y) <= radius;
    }

    static boolean contains(String text, String keyword, boolean ignoreCase) {
        return text != null && (ignoreCase ? text.toLowerCase().contains(keyword.toLowerCase()) : text.contains(keyword));
    }

    @Implementation
    protected static String queryGroupName(long dbHandle, int groupId) {
        MapFile map = Engine.get(dbHandle, MapFile.class);
        MapFile.Group group = map == null ? null : map.group(groupId);
        return group == null ? null : group.name;
    }

    @Implementation
    protected static boolean queryNaviData(long dbHandle, int groupId) {
        MapFile map = Engine.get(dbHandle, MapFile.class);
        return map != null && map.group(groupId) != null;
    }

    @Implementation
    protected static FMMapCoord getModelCoord(long dbHandle, int groupId, int eid) {
        return coord(dbHandle, groupId, "models", eid);
    }

    @Implementation
    protected static ArrayList<HashMap<Object, Object>> analyzeModelByFid(long dbHandle, int groupId, String fid) {
        return rows(dbHandle, groupId, "models", e -> e.fid.equals(fid));
    }

    @Implementation
    protected static ArrayList<HashMap<Object, Object>> analyzeModelType(long dbHandle, int groupId, long type) {
        return rows(dbHandle, groupId, "models", e -> e.type == type);
    }

    /** The keyword in the name, or in the English name when isNaivate (the ENAME label field). */
    @Implementation
    protected static ArrayList<HashMap<Object, Object>> analyzeModelByKeyword(long dbHandle, int groupId, String keyword,
                                                                           boolean icAllCaseQuery, boolean isNaivate) {
        return rows(dbHandle, groupId, "models", e -> contains(isNaivate ? e.ename : e.name, keyword, icAllCaseQuery));
    }

    @Implementation
    protected static ArrayList<HashMap<Object, Object>> analyzeModelByCircle(long dbHandle, int groupId, FMMapCoord centerCoord, float radius) {
        return rows(dbHandle, groupId, "models", e -> within(e, centerCoord, radius));
    }

    @Implementation
    protected static ArrayList<HashMap<Object, Object>> getAllModel(long dbHandle, int groupId) {
        return rows(dbHandle, groupId, "models", e -> true);
    }

    @Implementation
    protected static FMMapCoord getExternalModelCoord(long dbHandle, int groupId, int eid) {
        return coord(dbHandle, groupId, "externalModels", eid);
    }

    @Implementation
    protected static ArrayList<HashMap<Object, Object>> analyzeExternalModelByFID(long dbHandle, int groupId, String fid) {
        return rows(dbHandle, groupId, "externalModels", e -> e.fid.equals(fid));
    }

    @Implementation
    protected static ArrayList<HashMap<Object, Object>> analyzeExternalModelByType(long dbHandle, int groupId, long type) {
        return rows(dbHandle, groupId, "externalModels", e -> e.type == type);
    }

    @Implementation
    protected static ArrayList<HashMap<Object, Object>> analyzeExternalModelByKeyword(long dbHandle, int groupId, String keyword) {
        return rows(dbHandle, groupId, "externalModels", e -> contains(e.name, keyword, false) || contains(e.ename, keyword, false));
    }

    @Implementation
    protected static ArrayList<HashMap<Object, Object>> getAllExternalModel(long dbHandle, int groupId) {
        return rows(dbHandle, groupId, "externalModels", e -> true);
    }

    /** The external models whose position lies inside the polygon (even-odd rule). */
    @Implementation
    protected static ArrayList<HashMap<Object, Object>> queryExternalModelInfoByPolygon(long dbHandle, int groupId, ArrayList<FMMapCoord> points) {
        return rows(dbHandle, groupId, "externalModels", e -> Marker.inside(points, new FMMapCoord(e.x, e.y, 0)));
    }

    @Implementation
    protected static ArrayList<HashMap<Object, Object>> analyzeFacilityByType(long dbHandle, int groupId, long type) {
        return rows(dbHandle, groupId, "facilities", e -> e.type == type);
    }

    @Implementation
    protected static FMMapCoord getFacilityCoord(long dbHandle, int groupId, int eid) {
        return coord(dbHandle, groupId, "facilities", eid);
    }

    @Implementation
    protected static ArrayList<HashMap<Object, Object>> getAllFacility(long dbHandle, int groupId) {
        return rows(dbHandle, groupId, "facilities", e -> true);
    }

    @Implementation
    protected static ArrayList<HashMap<Object, Object>> analyzeFacilityByCircle(long dbHandle, int groupId, FMMapCoord centerCoord, float radius) {
        return rows(dbHandle, groupId, "facilities", e -> within(e, centerCoord, radius));
    }
}
