/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniNavi: plain route
 * analysis on the engine stand-in's map file (com.norbetor.android.standin.MapFile). A route is one
 * result per floor. When the floors differ it goes through a stair or lift: a facility that stands at the
 * same place (within 1 m) on both floors, the one nearest the way. Two maps join the same way, at a
 * facility standing at the same place in both (a shared door). A floor's navigation network is the
 * group's optional "roads" in the map file: [{"id": 1, "rank": 3, "points": [[x, y], ...]}]. On a floor
 * with roads a leg goes from its start onto the nearest road, along the roads the shortest way through
 * the points they share (a Dijkstra), and off to its end; on a floor without roads it is straight. The
 * roads also serve pathConstraintWithRoad and showAllPath; a navigation line's walked part is kept on
 * its engine lines (Marker.walked).
 */
package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.Layer;
import com.norbetor.android.standin.MapFile;
import com.norbetor.android.standin.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Implements(className = "com.norbetor.android.analysis.navi.JniNavi")
public class ShadowJniNavi {

    /** Result codes of FMNaviAnalyser.FMRouteCalcuResult and FMNaviMultiAnalyer.FMNaviMultiRouteResult. */
    static final int PARAM_ERROR = 0, SUCCESS = 1, NO_KERNEL = 2, TOO_CLOSE = 3, NO_START = 4, NO_END = 5,
            NO_STAIR = 6, CANNOT_ARRIVE = 9, MULTI_SUCCESS = 0, MULTI_PARAM = 1, MULTI_NO_DATA = 2, MULTI_CANNOT_ARRIVE = 3;
    /** Start and end closer than this (metres, same floor) are the same point. */
    static final double SAME_POINT = 0.5;
    /** Points of the roads closer than this (metres) are one point of the network. */
    static final double ON_ROAD = 1e-3;

    /** One analyser (what initDIJ gives both handles for): its map, its roads and its last route. */
    static final class Route {
        final MapFile map;
        final Map<Integer, List<double[][]>> roads = new HashMap<>();
        final ArrayList<FMNaviResult> legs = new ArrayList<>();

        Route(MapFile map) throws Exception {
            this.map = map;
            JSONArray groups = new JSONObject(new String(Files.readAllBytes(Paths.get(map.path)), StandardCharsets.UTF_8)).getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONArray rs = groups.getJSONObject(i).optJSONArray("roads");
                List<double[][]> list = new ArrayList<>();
                for (int j = 0; rs != null && j < rs.length(); j++) {
                    JSONObject r = rs.getJSONObject(j);
                    JSONArray ps = r.getJSONArray("points");
                    double[][] road = new double[ps.length() + 1][];
                    road[0] = new double[]{r.getInt("id"), r.getInt("rank")};
                    for (int k = 0; k < ps.length(); k++) {
                        road[k + 1] = new double[]{ps.getJSONArray(k).getDouble(0), ps.getJSONArray(k).getDouble(1)};
                    }
                    list.add(road);
                }
                roads.put(groups.getJSONObject(i).getInt("id"), list);
            }
        }

        /** Appends the legs from (g1, p1) to (g2, p2); a leg on the floor of the last one extends it. */
        int add(int g1, FMMapCoord p1, int g2, FMMapCoord p2) {
            if (map.group(g1) == null) {
                return NO_START;
            }
            if (map.group(g2) == null) {
                return NO_END;
            }
            Map<Integer, Integer> reachedFrom = new HashMap<>();
            reachedFrom.put(g1, g1);
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(g1);
            while (!queue.isEmpty()) {
                int g = queue.poll();
                for (MapFile.Group next : map.groups) {
                    if (!reachedFrom.containsKey(next.id) && !links(map.group(g), next).isEmpty()) {
                        reachedFrom.put(next.id, g);
                        queue.add(next.id);
                    }
                }
            }
            if (!reachedFrom.containsKey(g2)) {
                return map.groups.stream().anyMatch(g -> g.id != g1 && !links(map.group(g1), g).isEmpty()) ? CANNOT_ARRIVE : NO_STAIR;
            }
            LinkedList<Integer> floors = new LinkedList<>();
            for (int g = g2; g != g1; g = reachedFrom.get(g)) {
                floors.addFirst(g);
            }
            floors.addFirst(g1);
            FMMapCoord at = p1;
            for (int i = 0; i + 1 < floors.size(); i++) {
                MapFile.Element via = nearest(links(map.group(floors.get(i)), map.group(floors.get(i + 1))), at, p2);
                FMMapCoord stair = new FMMapCoord(via.x, via.y, via.z);
                if (!addLeg(floors.get(i), at, stair)) {
                    return CANNOT_ARRIVE;
                }
                at = stair;
            }
            return addLeg(g2, at, p2) ? SUCCESS : CANNOT_ARRIVE;
        }

        /** Appends the way from `from` to `to` on the floor; false when its roads do not join them. */
        boolean addLeg(int groupId, FMMapCoord from, FMMapCoord to) {
            List<FMMapCoord> way = way(groupId, from, to);
            if (way == null) {
                return false;
            }
            FMNaviResult last = legs.isEmpty() ? null : legs.get(legs.size() - 1);
            ArrayList<FMMapCoord> points = new ArrayList<>();
            double length = polylineLength(way);
            if (last != null && last.getGroupId() == groupId) {
                points.addAll(last.getPointList());
                legs.remove(last);
                length += last.getLength();
                way.remove(0);
            }
            points.addAll(way);
            legs.add(new FMNaviResult(groupId, length, points));
            return true;
        }

        /**
         * [a, b] on a floor without roads; else a, its nearest point on the roads, the points of the
         * network on the shortest way, the nearest point to b, and b. Null when no road way joins them.
         */
        List<FMMapCoord> way(int groupId, FMMapCoord a, FMMapCoord b) {
            List<FMMapCoord> way = new ArrayList<>(), nodes = new ArrayList<>();
            List<List<FMMapCoord>> lines = new ArrayList<>();
            roads.getOrDefault(groupId, new ArrayList<>()).forEach(r -> lines.add(line(r)));
            way.add(a.clone());
            if (!lines.isEmpty()) {
                lines.forEach(line -> line.forEach(p -> node(nodes, p)));
                int from = node(nodes, onRoad(lines, a)), to = node(nodes, onRoad(lines, b)), n = nodes.size();
                // each piece of a road joins the neighbouring points of the network that lie on it
                double[][] edges = new double[n][n];
                for (List<FMMapCoord> line : lines) {
                    for (int i = 0; i + 1 < line.size(); i++) {
                        List<FMMapCoord> piece = line.subList(i, i + 2);
                        List<Integer> on = new ArrayList<>();
                        for (int k = 0; k < n; k++) {
                            if (snap(piece, nodes.get(k))[0] < ON_ROAD) {
                                on.add(k);
                            }
                        }
                        on.sort(Comparator.comparingDouble(k -> FMMapCoord.length(piece.get(0), nodes.get(k))));
                        for (int k = 0; k + 1 < on.size(); k++) {
                            edges[on.get(k)][on.get(k + 1)] = edges[on.get(k + 1)][on.get(k)] =
                                    FMMapCoord.length(nodes.get(on.get(k)), nodes.get(on.get(k + 1)));
                        }
                    }
                }
                double[] dist = new double[n];
                int[] previous = new int[n];
                boolean[] done = new boolean[n];
                Arrays.fill(dist, Double.MAX_VALUE);
                dist[from] = 0;
                for (int u = from; u >= 0 && !done[to]; ) {
                    done[u] = true;
                    for (int v = 0; v < n; v++) {
                        if (edges[u][v] > 0 && dist[u] + edges[u][v] < dist[v]) {
                            dist[v] = dist[u] + edges[u][v];
                            previous[v] = u;
                        }
                    }
                    u = -1;
                    for (int v = 0; v < n; v++) {
                        if (!done[v] && dist[v] < Double.MAX_VALUE && (u < 0 || dist[v] < dist[u])) {
                            u = v;
                        }
                    }
                }
                if (!done[to]) {
                    return null;
                }
                LinkedList<FMMapCoord> path = new LinkedList<>();
                for (int v = to; ; v = previous[v]) {
                    path.addFirst(nodes.get(v).clone());
                    if (v == from) {
                        break;
                    }
                }
                way.addAll(path);
            }
            way.add(b.clone());
            return way;
        }

        double length() {
            return legs.stream().mapToDouble(FMNaviResult::getLength).sum();
        }
    }

    /** The facilities of floor a that stand within 1 m of a facility of floor (or map) b. */
    static List<MapFile.Element> links(MapFile.Group a, MapFile.Group b) {
        List<MapFile.Element> result = new ArrayList<>();
        for (MapFile.Element e : a.elements("facilities")) {
            if (a != b && b.elements("facilities").stream().anyMatch(f -> Math.hypot(f.x - e.x, f.y - e.y) <= 1)) {
                result.add(e);
            }
        }
        return result;
    }

    /** The element with the shortest way from a through it to b. */
    static MapFile.Element nearest(List<MapFile.Element> elements, FMMapCoord a, FMMapCoord b) {
        MapFile.Element best = null;
        double min = Double.MAX_VALUE;
        for (MapFile.Element e : elements) {
            double way = Math.hypot(e.x - a.x, e.y - a.y) + Math.hypot(e.x - b.x, e.y - b.y);
            if (way < min) {
                min = way;
                best = e;
            }
        }
        return best;
    }

    /** {distance, index of the leg, x, y} of the point of the polyline nearest to p; null without points. */
    static double[] snap(List<FMMapCoord> line, FMMapCoord p) {
        double[] best = null;
        for (int i = 0; i < line.size(); i++) {
            FMMapCoord a = line.get(i), b = line.get(Math.min(i + 1, line.size() - 1));
            double dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2));
            double x = a.x + t * dx, y = a.y + t * dy, d = Math.hypot(p.x - x, p.y - y);
            if (best == null || d < best[0]) {
                best = new double[]{d, i, x, y};
            }
        }
        return best;
    }

    /** A road's points (its first row is its id and rank). */
    static List<FMMapCoord> line(double[][] road) {
        List<FMMapCoord> line = new ArrayList<>();
        for (int k = 1; k < road.length; k++) {
            line.add(new FMMapCoord(road[k][0], road[k][1], 0));
        }
        return line;
    }

    /** The index of the network's point at p; p is added when there is none. */
    static int node(List<FMMapCoord> nodes, FMMapCoord p) {
        for (int k = 0; k < nodes.size(); k++) {
            if (FMMapCoord.length(nodes.get(k), p) < ON_ROAD) {
                return k;
            }
        }
        nodes.add(p);
        return nodes.size() - 1;
    }

    /** The point of the roads nearest to p. */
    static FMMapCoord onRoad(List<List<FMMapCoord>> lines, FMMapCoord p) {
        double[] best = null;
        for (List<FMMapCoord> line : lines) {
            double[] s = snap(line, p);
            if (best == null || s[0] < best[0]) {
                best = s;
            }
        }
        return new FMMapCoord(best[2], best[3], 0);
    }

    static double polylineLength(List<FMMapCoord> line) {
        double length = 0;
        for (int i = 1; i < line.size(); i++) {
            length += FMMapCoord.length(line.get(i - 1), line.get(i));
        }
        return length;
    }

    @Implementation
    protected static long[] initDIJ(String path) {
        MapFile map = Engine.mapFile(path);
        try {
            Route route = new Route(map);
            return new long[]{Engine.register(route), Engine.register(route)};
        } catch (Exception e) {
            return new long[]{0, 0};
        }
    }

    @Implementation
    protected static void closeRC(long handle, long otherHandle) {
        Engine.release(handle);
        Engine.release(otherHandle);
    }

    @Implementation
    protected static int calcuMixRouteEx(long handle, int groupId1, FMMapCoord pos1, int groupId2, FMMapCoord pos2,
                                         int crossGroupPriority, int naviModule, boolean naviToDoor) {
        Route route = Engine.get(handle, Route.class);
        if (route == null) {
            return NO_KERNEL;
        }
        route.legs.clear();
        if (groupId1 == groupId2 && FMMapCoord.length(pos1, pos2) < SAME_POINT && route.map.group(groupId1) != null) {
            return TOO_CLOSE;
        }
        int code = route.add(groupId1, pos1, groupId2, pos2);
        if (code != SUCCESS) {
            route.legs.clear();
        }
        return code;
    }

    /** A route through the caller's points in order (floor changes through a stair or lift). */
    @Implementation
    protected static int calcuRouteByCoords(long handle, ArrayList<FMNaviResult> coords) {
        Route route = Engine.get(handle, Route.class);
        if (route == null) {
            return NO_KERNEL;
        }
        route.legs.clear();
        int code = PARAM_ERROR, groupId = 0;
        FMMapCoord at = null;
        for (FMNaviResult part : coords) {
            for (FMMapCoord p : part.getPointList()) {
                if (at != null && (code = route.add(groupId, at, part.getGroupId(), p)) != SUCCESS) {
                    route.legs.clear();
                    return code;
                }
                groupId = part.getGroupId();
                at = p;
            }
        }
        return code;
    }

    @Implementation
    protected static ArrayList<FMNaviResult> getNaviResults(long handle) {
        ArrayList<FMNaviResult> results = new ArrayList<>();
        Route route = Engine.get(handle, Route.class);
        for (FMNaviResult leg : route == null ? new ArrayList<FMNaviResult>() : route.legs) {
            ArrayList<FMMapCoord> points = new ArrayList<>();
            leg.getPointList().forEach(p -> points.add(p.clone()));
            results.add(new FMNaviResult(leg.getGroupId(), leg.getLength(), points));
        }
        return results;
    }

    @Implementation
    protected static int[] getNaviGroups(long handle) {
        Route route = Engine.get(handle, Route.class);
        return route == null ? new int[0] : route.legs.stream().mapToInt(FMNaviResult::getGroupId).toArray();
    }

    @Implementation
    protected static double getRouteLengthEx(long handle) {
        Route route = Engine.get(handle, Route.class);
        return route == null ? 0 : route.length();
    }

    @Implementation
    protected static double[] naviConstraint(long handle, ArrayList<FMMapCoord> coords, int fromGroupId,
                                             FMMapCoord fromCoord, FMMapCoord toCoord) {
        return snap(coords, toCoord);
    }

    /** The point of the route's legs on the floor nearest to toCoord; null without a leg there. */
    @Implementation
    protected static FMMapCoord pathConstraint(long handle, int groupId, FMMapCoord fromCoord, FMMapCoord toCoord) {
        Route route = Engine.get(handle, Route.class);
        double[] best = null;
        for (FMNaviResult leg : route == null ? new ArrayList<FMNaviResult>() : route.legs) {
            double[] s = leg.getGroupId() == groupId ? snap(leg.getPointList(), toCoord) : null;
            if (s != null && (best == null || s[0] < best[0])) {
                best = s;
            }
        }
        return best == null ? null : new FMMapCoord(best[2], best[3], toCoord.z);
    }

    /** {x, y, road id, road length, rank} of the nearest point on the floor's roads; null without roads. */
    @Implementation
    protected static double[] pathConstraintWithRoad(long handle, int groupId, FMMapCoord lastCoord, FMMapCoord currentCoord) {
        Route route = Engine.get(handle, Route.class);
        double[] best = null, road = null;
        List<FMMapCoord> bestLine = null;
        for (double[][] r : route == null ? new ArrayList<double[][]>() : route.roads.getOrDefault(groupId, new ArrayList<>())) {
            List<FMMapCoord> line = line(r);
            double[] s = snap(line, currentCoord);
            if (s != null && (best == null || s[0] < best[0])) {
                best = s;
                road = r[0];
                bestLine = line;
            }
        }
        return best == null ? null : new double[]{best[2], best[3], road[0], polylineLength(bestLine), road[1]};
    }

    /**
     * As FMNaviLineMarker passes them: the line's engine segments, the located floor and point, the
     * index of the segment, whether the route goes up, and whether the segment is on a floor already
     * left (walked whole); else it is walked up to the located point.
     */
    @Implementation
    protected static void updateNaviLineByLocation(long[] handles, int groupId, FMMapCoord coord, int index, boolean up, boolean left) {
        Marker line = index < handles.length ? Marker.get(handles[index]) : null;
        if (line == null || line.shape.isEmpty()) {
            return;
        }
        line.walked.clear();
        if (left) {
            line.walked.addAll(line.shape);
            return;
        }
        double[] at = snap(line.shape, coord);
        line.walked.addAll(line.shape.subList(0, (int) at[1] + 1));
        line.walked.add(new FMMapCoord(at[2], at[3], coord.z));
    }

    @Implementation
    protected static void finishNaviLine(long[] handles) {
        for (long handle : handles) {
            Marker line = Marker.get(handle);
            if (line != null) {
                line.walked.clear();
                line.walked.addAll(line.shape);
            }
        }
    }

    /** Draws the roads of the floor of the map file at the path, one line each, on the line layer. */
    @Implementation
    protected static void showAllPath(long view, String path, long layer, int groupId) {
        MapFile map = path == null ? null : Engine.mapFile(path);
        if (map == null || Layer.get(layer) == null) {
            return;
        }
        try {
            for (double[][] road : new Route(map).roads.getOrDefault(groupId, new ArrayList<>())) {
                Marker line = new Marker(layer, null);
                line.groupId = groupId;
                line.shape.addAll(line(road));
                Layer.get(layer).add(line);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static long initMultiDIJ() {
        return Engine.register(new ArrayList<FMNaviResult>());
    }

    /**
     * The start map's part runs from the start to the door both maps share, the end map's part from
     * that door to the end; each analyser keeps its part as its route.
     */
    @Implementation
    protected static int routeCalculate(long multiHandle, long startHandle, int startGroupId, FMMapCoord startPos, int startUseEntrance,
                                        long endHandle, int endGroupId, FMMapCoord endPos, int endUseEntrance, int module) {
        Route start = Engine.get(startHandle, Route.class), end = Engine.get(endHandle, Route.class);
        if (start == null || end == null || Engine.get(multiHandle, ArrayList.class) == null) {
            return MULTI_NO_DATA;
        }
        start.legs.clear();
        end.legs.clear();
        if (start.map.group(startGroupId) == null || end.map.group(endGroupId) == null) {
            return MULTI_PARAM;
        }
        if (start == end) {
            return start.add(startGroupId, startPos, endGroupId, endPos) == SUCCESS ? MULTI_SUCCESS : MULTI_CANNOT_ARRIVE;
        }
        MapFile.Element door = null, otherDoor = null;
        int doorGroup = 0, otherGroup = 0;
        double min = Double.MAX_VALUE;
        for (MapFile.Group a : start.map.groups) {
            for (MapFile.Group b : end.map.groups) {
                for (MapFile.Element e : links(a, b)) {
                    MapFile.Element f = nearest(links(b, a), new FMMapCoord(e.x, e.y, 0), new FMMapCoord(e.x, e.y, 0));
                    double way = Math.hypot(e.x - startPos.x, e.y - startPos.y) + Math.hypot(e.x - endPos.x, e.y - endPos.y);
                    if (way < min) {
                        min = way;
                        door = e;
                        otherDoor = f;
                        doorGroup = a.id;
                        otherGroup = b.id;
                    }
                }
            }
        }
        if (door == null || start.add(startGroupId, startPos, doorGroup, new FMMapCoord(door.x, door.y, 0)) != SUCCESS
                || end.add(otherGroup, new FMMapCoord(otherDoor.x, otherDoor.y, 0), endGroupId, endPos) != SUCCESS) {
            start.legs.clear();
            end.legs.clear();
            return MULTI_CANNOT_ARRIVE;
        }
        return MULTI_SUCCESS;
    }
}
