/*
 * Checks the navigation helper's route codes, message texts, passed map ids, sport values and map
 * switching for routes between the aquarium's indoor map and the outdoor map. Start and end points
 * are set on the shared helper instance before each calculateRoute call, and every later query
 * takes the int pair that call returns.
 */
package com.norbetor.android.wrapmv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.standin.Engine;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class FMNaviAnalysisHelperTest extends VenueTestCase {

    /**
     * One helper instance serves all three tests, so each test sets both its start and end point
     * before calculating.
     */
    private final FMNaviAnalysisHelper helper = FMNaviAnalysisHelper.instance();

    @Before
    public void acceptLicence() {
        Engine.acceptLicence(true);
    }

    /** From the dolphins upstairs in the aquarium, by lift and gate, to the pavilion outside. */
    @Test
    public void helperRoutesFromIndoorsToOutdoorsWithSportValues() {
        helper.setStartNaviMultiPoint(2, Tools.getFMNaviAnalyserByMapId("79981"), new FMMapCoord(12188250, 2071280));
        helper.setEndNaviMultiPoint(1, Tools.getFMNaviAnalyserByMapId(Tools.OUTSIDE_MAP_ID), new FMMapCoord(12188450, 2071150));
        int[] route = helper.calculateRoute();
        // A route from map 79981 to the outdoor map gives the in-out code with 0 as its second
        // element; the one-map test below gets a different pair.
        assertArrayEquals(new int[]{FMNaviAnalysisHelper.FM_CALCULATE_ROUTE_IN_OUT_MAP, 0}, route);
        assertEquals(Arrays.asList("79981", "79980"), helper.getMayPassedMapIdsInNavigation());
        assertEquals("路径规划成功", helper.getCalculateRouteReturnInfo(route));
        // 41.231 + 98.489 + 350 ≈ 489.72 m; FMCallServiceTest checks the same two points against a
        // limit of 490 (true) and 480 (false).
        double metres = Math.hypot(40, 10) + Math.hypot(40, 90) + 100 + 200 + 50; // outside along the roads
        float[] sport = helper.getPathSportValues(route);
        assertEquals(metres, sport[0], 1e-3);
        // The second value is the metres divided by 60, 8.162 here, and the third is that divided
        // by 60 and multiplied by 160, 21.766.
        assertEquals(metres / 60, sport[1], 1e-3);
        assertEquals(metres / 60 / 60 * 160, sport[2], 1e-3);
    }

    @Test
    public void oneMapRoutesAndMissingPointsUseTheSingleAnalyserCodes() {
        helper.setStartNaviMultiPoint(1, Tools.getFMNaviAnalyserByMapId("79981"), new FMMapCoord(12188230, 2071260));
        helper.setEndNaviMultiPoint(1, Tools.getFMNaviAnalyserByMapId("79981"), new FMMapCoord(12188270, 2071260));
        int[] route = helper.calculateRoute();
        // Both points are on map 79981 at the same y and 40 apart in x, so the pair is {1, 1} and
        // the distance is 40.
        assertArrayEquals(new int[]{1, 1}, route);
        assertEquals(40, helper.getPathSportValues(route)[0], 1e-3);
        // A pair with 3 as its second element gives zero distance.
        assertEquals(0, helper.getPathSportValues(new int[]{1, 3})[0], 0);

        helper.setEndNaviMultiPoint(1, null, new FMMapCoord(12188270, 2071260));
        route = helper.calculateRoute();
        // With no analyser for the end point the pair is {1, 0}; it has its own message text, and
        // its distance is 0.
        assertArrayEquals(new int[]{1, 0}, route);
        assertEquals("导航参数出错", helper.getCalculateRouteReturnInfo(route));
        assertEquals(0, helper.getPathSportValues(route)[0], 0);
        // The pair {2, 3} maps to yet another message text.
        assertEquals("不能到达", helper.getCalculateRouteReturnInfo(new int[]{2, 3}));
    }

    /** On a route into the aquarium, a position snapped onto its short entrance road switches to its map. */
    @Test
    public void positionAtTheAquariumEntranceSwitchesToItsMapDuringNavigation() {
        helper.setStartNaviMultiPoint(1, Tools.getFMNaviAnalyserByMapId(Tools.OUTSIDE_MAP_ID), new FMMapCoord(12188100, 2071100));
        helper.setEndNaviMultiPoint(1, Tools.getFMNaviAnalyserByMapId("79981"), new FMMapCoord(12188230, 2071260));
        assertEquals(0, helper.calculateRoute()[1]);
        FMTotalMapCoord plaza = at(Tools.OUTSIDE_MAP_ID, 1, 12188110, 2071110);
        // At the plaza point the result is 1, and the coordinate keeps the outdoor map id.
        assertEquals(1, helper.dealSwitchInsideMapInNavigation(plaza, plaza));
        assertEquals(Tools.OUTSIDE_MAP_ID, plaza.getMapId());
        FMTotalMapCoord entrance = at(Tools.OUTSIDE_MAP_ID, 1, 12188250, 2071270);
        // At the entrance point the result is 2, and the same coordinate object is rewritten in
        // place to map 79981, with y moved from 2071270 to 2071250.
        assertEquals(2, helper.dealSwitchInsideMapInNavigation(plaza, entrance));
        assertEquals("79981", entrance.getMapId());
        assertEquals(2071250, entrance.getMapCoord().y, 0);
    }
}
