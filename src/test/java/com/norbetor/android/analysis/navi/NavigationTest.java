/*
 * Tests route analysis, turn-by-turn navigation and prediction on the test map opened by
 * MapTestCase, plus other installed map files reached through analyser. Each test runs routes
 * through an FMNaviAnalyser and checks point lists, lengths and descriptions. The navigation tests
 * first draw the route through navigation, which attaches a listener that writes into heard. They
 * then drive the walk with simulate or with locate calls, idling the main looper so the drawn line
 * and the callbacks catch up before assertions read them. Simulated walks are recorded once per
 * floor run, located ones once per report.
 */
package com.norbetor.android.analysis.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norbetor.android.MapTestCase;
import com.norbetor.android.analysis.navi.FMNaviAnalyser.FMNaviModule;
import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.layer.FMLineLayer;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.map.marker.FMSegment;
import com.norbetor.android.standin.Layer;
import com.norbetor.android.standin.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NavigationTest extends MapTestCase {

    /** The test map file with that id at the SDK's path for it; an analyser on it. */
    private FMNaviAnalyser analyser(String mapId) throws Exception {
        // Copies the resource map file to the SDK path so that initById can find it; the returned
        // path is not needed here.
        installMap(mapId);
        // Opens by id from the SDK path alone; an id with no file there throws
        // FileNotFoundException, which routeErrorCodesLeaveNoRoute relies on.
        return FMNaviAnalyser.initById(mapId);
    }

    /** What a navigation reports: "walk:<metres left>" (once per floor run), "1>2", "complete". */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    /** The navigation's route analysed and drawn; it follows the heading, not the position; heard records it. */
    private <T extends FMNavigation> T navigation(T navigation, int startGroup, FMMapCoord start, int endGroup, FMMapCoord end) {
        navigation.setStartPoint(new FMGeoCoord(startGroup, start));
        navigation.setEndPoint(new FMGeoCoord(endGroup, end));
        // A single-map analysis returns 1 when it finds a route; any other code fails the test
        // before anything is drawn.
        assertEquals(1, navigation.analyseRoute(FMNaviModule.MODULE_SHORTEST));
        navigation.drawNaviLine();
        // Runs the main looper so the queued line drawing reaches the line layer before the
        // listener is attached and walking starts.
        idle();
        navigation.getNaviOption().setFollowPosition(false);
        navigation.setOnNavigationListener(new OnFMNavigationListener() {
            @Override
            public void onComplete() {
                heard.add("complete");
            }

            @Override
            public void onCrossGroupId(int fromGroupId, int toGroupId) {
                heard.add(fromGroupId + ">" + toGroupId);
            }

            @Override
            public void onWalking(FMNavigationInfo info) {
                // A simulation reports walking many times per leg, so only the first report after
                // a non-walk entry is kept, giving one "walk" per floor run; every report of an
                // FMActualNavigation is kept, because each locate call yields one.
                if (navigation instanceof FMActualNavigation || heard.isEmpty() || !heard.get(heard.size() - 1).startsWith("walk")) {
                    // The distance left is truncated to whole metres, e.g. 80√2 ≈ 113.14 becomes
                    // 113 at the start of J28.
                    heard.add("walk:" + (int) info.getSurplusDistance());
                }
            }
        });
        return navigation;
    }

    @Test
    public void J25_routeAcrossFloorsWithLengthAndDescription() throws Exception {
        openMap();
        FMNaviAnalyser analyser = FMNaviAnalyser.init(map);
        assertEquals(1, analyser.analyzeNavi(1, at(20, 20), 2, at(60, 60), FMNaviModule.MODULE_SHORTEST));
        assertEquals("[1, 2]", Arrays.toString(analyser.getNaviGroupIds()));
        // The floors meet at the stair at (80,80): the floor 1 leg ends there and the floor 2 leg
        // starts there.
        assertEquals("[20.0/20.0/0.0, 80.0/80.0/0.0]", analyser.getNaviResults().get(0).getPointList().toString());
        assertEquals("[80.0/80.0/0.0, 60.0/60.0/0.0]", analyser.getNaviResults().get(1).getPointList().toString());
        // Both legs are diagonals: 60√2 + 20√2 = 80√2, about 113.14; the change of floor adds no
        // length.
        assertEquals(80 * Math.sqrt(2), analyser.getSceneRouteLength(), 1e-9);
        // Leg lengths are rounded up in the text: 84.85 gives 85 and 28.28 gives 29.
        assertEquals("[直行 85 米 乘 楼梯, 上行到达 F2, 直行 29 米 到达目的地]", analyser.getNaviDescription().toString());

        // After a supported language is set, the descriptions are rebuilt in English, and the
        // first step's end direction names the connector as "stair".
        assertEquals(true, analyser.setNaviLanguage(activity, "en"));
        assertEquals("stair", analyser.getNaviDescriptionData().get(0).getEndDirection());
        assertEquals("[Go straight 85 m and take the stair, Go up to F2, Go straight 29 m to the destination]",
                analyser.getNaviDescription().toString());
    }

    @Test
    public void J26_routeAlongAPolylineAndSnapping() throws Exception {
        openMap();
        FMNaviAnalyser analyser = FMNaviAnalyser.init(map);
        ArrayList<FMMapCoord> line = list(at(10, 10), at(50, 10), at(50, 50));
        assertEquals(1, analyser.analyzeNavi(list(new FMNaviResult(1, line))));
        assertEquals(line.toString(), analyser.getNaviResults().get(0).getPointList().toString());
        // 40 metres east from (10,10) to (50,10), then 40 north to (50,50), 80 in all; the corner
        // at (50,10) is a left turn.
        assertEquals(80, analyser.getSceneRouteLength(), 1e-9);
        assertEquals("[直行 40 米 左转, 直行 40 米 到达目的地]", analyser.getNaviDescription().toString());

        // (30,13) is moved onto the nearest part of the floor 1 route, the segment along y = 10.
        assertEquals("30.0/10.0/0.0", analyser.pathConstraint(1, at(30, 13)).toString());
        // The first value is the 3 metres from (30,13) to the line, and the last two are the point
        // it snaps to.
        assertEquals("[3.0, 0.0, 30.0, 10.0]", Arrays.toString(analyser.naviConstraint(1, line, at(20, 12), at(30, 13))));
        FMMapCoord none = at(30, 13);
        // Floor 3 has no route, so the coordinate passed in is returned as it is.
        assertEquals(none, analyser.pathConstraint(3, none));

        FMMapCoord position = at(2, 43);
        FMConstraintRoad road = new FMConstraintRoad();
        // On map 79980 the position is moved in place onto a road, and road is filled with that
        // road's id, distance and rank.
        analyser("79980").pathConstraintWithRoad(1, at(2, 46), position, road);
        assertEquals("0.0/43.0/0.0", position.toString());
        assertEquals(8, road.getId());
        assertEquals(4, road.getDistance(), 0);
        assertEquals(3, road.getRank());
        assertTrue(road.isValid());
        // This call goes through the analyser of map 10001, not 79980, and leaves road marked
        // invalid.
        analyser.pathConstraintWithRoad(1, at(2, 46), position, road);
        assertEquals(false, road.isValid());
    }

    @Test
    public void J27_routeAcrossMapsThroughTheirSharedDoor() throws Exception {
        openMap();
        // The two maps meet at (0,44): the indoor route ends there and the outdoor route starts
        // there.
        FMNaviAnalyser indoor = analyser("10002"), outdoor = analyser("79980");
        FMNaviMultiAnalyer multi = FMNaviMultiAnalyer.getFMNaviMultiAnalyer();
        // The multi-map analyser returns 0 on success, unlike the single-map code 1.
        assertEquals(0, multi.analyzeNavi(new FMNaviMultiPoint(indoor, 1, at(0, 60)), new FMNaviMultiPoint(outdoor, 1, at(50, 40))));
        assertEquals("[0.0/60.0/0.0, 0.0/44.0/0.0]", indoor.getNaviResults().get(0).getPointList().toString());
        assertEquals("[0.0/44.0/0.0, 0.0/44.0/0.0, 0.0/40.0/0.0, 50.0/40.0/0.0, 50.0/40.0/0.0]", // along its roads
                outdoor.getNaviResults().get(0).getPointList().toString());
        // Indoor: 60 − 44 = 16 metres; outdoor: 4 from (0,44) to (0,40), then 50 east, 54 in all.
        assertEquals(16, indoor.getSceneRouteLength(), 1e-9);
        assertEquals(54, outdoor.getSceneRouteLength(), 1e-9);

        // With map 10001's analyser as the start, the call returns 3 and the outdoor analyser
        // keeps no route from the earlier success.
        assertEquals(3, multi.analyzeNavi(new FMNaviMultiPoint(FMNaviAnalyser.init(map), 1, at(0, 60)), new FMNaviMultiPoint(outdoor, 1, at(50, 40))));
        assertEquals(0, outdoor.getNaviResults().size());
        assertEquals(0, outdoor.getSceneRouteLength(), 0);
    }

    @Test
    public void routeErrorCodesLeaveNoRoute() throws Exception {
        openMap();
        FMNaviAnalyser analyser = FMNaviAnalyser.init(map);
        // {start floor, end floor, code}: no floor id (refused before the engine, the route stays), unreachable
        int[][] cases = {{0, 1, 0}, {1, 3, 9}};
        for (int[] c : cases) {
            // A valid two-floor route is laid first, so the next call shows whether a failing
            // request clears it.
            assertEquals(1, analyser.analyzeNavi(1, at(20, 20), 2, at(60, 60), FMNaviModule.MODULE_SHORTEST));
            assertEquals(c[2], analyser.analyzeNavi(c[0], at(20, 20), c[1], at(20, 20), FMNaviModule.MODULE_SHORTEST));
            // Floor 0 is refused before routing, so the two-leg route from the line above remains;
            // the unreachable case leaves none.
            assertEquals(c[0] < 1 ? 2 : 0, analyser.getNaviResults().size());
        }
        // After the unreachable case, the group ids are null, the length is 0 and the description
        // list is empty, not null.
        assertEquals(null, analyser.getNaviGroupIds());
        assertEquals(0, analyser.getSceneRouteLength(), 0);
        assertEquals(0, analyser.getNaviDescription().size());
        ArrayList<FMMapCoord> toF3 = list(at(20, 20));
        // A route passed in as results fails with the same code 9 when one leg lies on floor 3.
        assertEquals(9, analyser.analyzeNavi(list(new FMNaviResult(1, toF3), new FMNaviResult(3, toF3))));
        try {
            FMNaviAnalyser.initById("99999");
            throw new AssertionError("missing map opened");
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    @Test
    public void descriptionsOfOneLegAndOfANamelessLiftInBothLanguages() throws Exception {
        openMap();
        FMNaviAnalyser analyser = FMNaviAnalyser.init(map);
        analyser.analyzeNavi(1, at(80, 80), 2, at(80, 80), FMNaviModule.MODULE_SHORTEST); // only up the stair: no leg
        // With no walking leg the description is null, not an empty list.
        assertEquals(null, analyser.getNaviDescription());
        analyser.analyzeNavi(1, at(10, 10), 1, at(50, 10), FMNaviModule.MODULE_SHORTEST);
        assertEquals("[直行 40 米 到达目的地]", analyser.getNaviDescription().toString());
        FMNaviAnalyser outdoor = analyser("79980"); // its route repeats the points where it joins and leaves the roads
        outdoor.analyzeNavi(1, at(0, 44), 1, at(50, 40), FMNaviModule.MODULE_SHORTEST);
        // The repeated points produce no zero-metre steps; only the 4 and 50 metre legs are
        // described.
        assertEquals("[直行 4 米 左转, 直行 50 米 到达目的地]", outdoor.getNaviDescription().toString());

        FMNaviAnalyser lift = analyser("10002");
        lift.analyzeNavi(1, at(0, 60), 2, at(30, 80), FMNaviModule.MODULE_BEST);
        assertEquals("[直行 30 米 乘 楼梯, 上行到达 F2, 直行 20 米 到达目的地]", lift.getNaviDescription().toString());
        // An unsupported code returns false; "CH" is accepted, and rebuilding the description data
        // keeps the Chinese texts.
        assertEquals(false, lift.setNaviLanguage(activity, "FR"));
        assertEquals(true, lift.setNaviLanguage(activity, "CH"));
        lift.getNaviDescriptionData();
        assertEquals("[直行 30 米 乘 楼梯, 上行到达 F2, 直行 20 米 到达目的地]", lift.getNaviDescription().toString());
    }

    @Test
    public void J28_drawnRouteAndSimulatedWalkToTheEnd() throws Exception {
        openMap();
        // The tilt is kept so the test can check that the simulation puts it back after the
        // navigation option raises it to 60.
        float tilt = map.getTiltAngle();
        FMSimulateNavigation simulation = navigation(new FMSimulateNavigation(map), 1, at(20, 20), 2, at(60, 60));
        FMLineLayer lines = map.getFMLayerProxy().getFMLineLayer();
        assertEquals(1, lines.getCount());
        assertEquals(2, lines.getMarker(0).getSegments().size());
        // The marker holds a segment per floor, but only the floor 1 part has an engine handle.
        assertEquals(1, lines.getMarker(0).getHandlesInGaodeMarker().length); // the part on the shown floor
        simulation.getNaviOption().setTiltAngle(60, true);
        simulation.simulate(10L, 200f);
        waitFor(() -> heard.contains("complete"));
        // 113 is 80√2 truncated and 28 is 20√2 truncated; the floor change is reported between the
        // two runs.
        assertEquals("[walk:113, 1>2, walk:28, complete]", heard.toString());
        // The tilt is back to its value before navigation.
        assertEquals(tilt, map.getTiltAngle(), 1e-3);
        idle();
        // The walked part covers the whole floor 1 leg.
        assertEquals("[20.0/20.0/0.0, 80.0/80.0/0.0]", walked(lines));

        FMNaviAnalyser.init(map).showAllPath(map, mapPath, lines, 3);
        idle();
        List<Long> drawn = Layer.get(lines.getLayerHandle()).markers;
        assertEquals("[0.0/40.0/0.0, 80.0/40.0/0.0]", Marker.get(drawn.get(drawn.size() - 1)).shape.toString());
    }

    /** The walked part of the first drawn navigation line, as the engine keeps it. */
    private static String walked(FMLineLayer lines) {
        // The marker has one handle, for the floor 1 part, as J28 checks.
        return Marker.get(lines.getMarker(0).getHandlesInGaodeMarker()[0]).walked.toString();
    }

    @Test
    public void locatedNavigationCompletesNearTheEnd() {
        openMap();
        FMActualNavigation navigation = navigation(new FMActualNavigation(map), 1, at(10, 10), 1, at(50, 10));
        FMLineLayer lines = map.getFMLayerProxy().getFMLineLayer();
        // The marker is added after the navigation line, so getMarker(0) in walked still reads the
        // route.
        lines.addMarker(new FMLineMarker(list(new FMSegment(2, list(at(0, 0), at(9, 9)))))); // another line, on a floor not shown
        navigation.start();
        // Four positions one metre north of the route at x = 10, 20, 30, 40, each with heading 90.
        for (int x = 10; x < 50; x += 10) {
            navigation.locate(new FMGeoCoord(1, at(x, 11)), 90);
        }
        idle();
        // The walked part stops at the last position snapped onto the route, (40,10).
        assertEquals("[10.0/10.0/0.0, 40.0/10.0/0.0]", walked(lines));
        // (48,11) lies near the end at (50,10); the navigation completes there without another
        // walking report.
        navigation.locate(new FMGeoCoord(1, at(48, 11)), 90);
        idle();
        assertEquals("[walk:30, walk:20, walk:10, complete]", heard.toString());

        // arriving after the route line was cleared
        navigation.start();
        // Arrival is still reported after the drawn route line has been cleared.
        navigation.clear();
        navigation.locate(new FMGeoCoord(1, at(48, 11)), 90);
        idle();
        assertEquals("[walk:30, walk:20, walk:10, complete, complete]", heard.toString());
    }

    @Test
    public void simulationUpAStairWithoutDescriptionsStillCompletes() {
        openMap();
        // The start and end share (80,80) on floors 1 and 2, so there is no walking leg: only the
        // floor change and completion are heard.
        navigation(new FMSimulateNavigation(map), 1, at(80, 80), 2, at(80, 80)).simulate(10L, 100f);
        waitFor(() -> heard.contains("complete"));
        assertEquals("[1>2, complete]", heard.toString());
    }

    @Test
    public void J29_predictionAlongALineOnTheMap() throws Exception {
        openMap();
        ArrayList<FMMapCoord> points = list(at(10, 10), at(50, 10), at(50, 50));
        FMLineMarker line = new FMLineMarker(list(new FMSegment(1, points)));
        map.getFMLayerProxy().getFMLineLayer().addMarker(line);
        FMNaviPrediction prediction = new FMNaviPrediction();
        // The prediction reads its route from the line marker drawn on floor 1.
        prediction.setNaviPredictionResources(line);
        prediction.setOnFMPredictionListener(new FMNaviPrediction.OnFMPredictionListener() {
            @Override
            public void start() {
                heard.add("start");
            }

            @Override
            public void prediction(int id, int angle, int distanceToNextNodePole, int toNextCornerLength) {
                heard.add(id + ":" + angle + ":" + distanceToNextNodePole + "/" + toNextCornerLength);
            }

            @Override
            public void staticPredictionResults(ArrayList<String> directions) {
                heard.addAll(directions);
            }

            @Override
            public void stop() {
                heard.add("stop");
            }
        });
        prediction.startPrediction();
        Thread.sleep(1000); // the line gets its handle when the GL thread draws it, later
        waitFor(() -> heard.contains("start"));
        // From (20,12) the next node is (50,10), 30 metres on; from (52,45) it is (50,50), 5
        // metres on.
        prediction.jitPrediction(1, at(20, 12));
        prediction.jitPrediction(1, at(52, 45));
        // Static prediction hands one text per leg to the listener before the next line runs.
        prediction.staticPrediction(1);
        // stopPrediction reports "stop" to the listener before the assertion reads heard.
        prediction.stopPrediction();
        assertEquals("[start, 1:90:30/40, 1:0:5/40, 左方直行40米；, 前方直行40米，到达目的地。, stop]", heard.toString());
    }
}
