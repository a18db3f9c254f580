/*
 * Checks that the activity, route, zone and locate-border managers answer from the venue's bundled
 * asset files. It also checks that the route's numbered stop markers are built and cached per
 * route code, and that the polygon test handles concave shapes. The activity manager is a shared
 * instance whose loaded file persists until a reload is requested.
 */
package com.norbetor.android.wrapmv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.wrapmv.entity.FMLineWithImageMarker;
import com.norbetor.android.wrapmv.entity.FMRoute;

import org.junit.Test;

public class VenueDataTest extends VenueTestCase {

    /** The numbered markers of the venue's route, as the venue view makes them. */
    static FMLineWithImageMarker routeMarker(FMRoute route, boolean recreate) throws Exception {
        // The water bitmap is the background on which the stop numbers are drawn; each marker is
        // 30 × 30, with the full-arrow image on a blue line of width 2.
        FMWaterBitmapFactory numbers = new FMWaterBitmapFactory();
        numbers.setBackgroud(FMMapSDK.getFMResourceManager().getBitmap("pic/water.png"));
        return FMRouteManager.getInstance().createMarker(FMActivityManager.getInstance(), route, "pic/full_arrow.png",
                0xff0000ff, 2, numbers, 30, 30, recreate);
    }

    @Test
    public void J39_managersAnswerFromTheVenueAssets() throws Exception {
        FMActivityManager activities = FMActivityManager.getInstance();
        activities.setDataResources("fmd/activity.json", true);
        assertEquals("观景亭", activities.getActivity("A2").getActivityName());
        // The group file lists A2 and A3, and the manager then also knows the group under the code
        // G1.
        assertArrayEquals(new String[]{"A2", "A3"}, activities.createGroup("fmd/activity_group.json").getActivityCodeList());
        assertTrue(activities.getActivityGroups().containsKey("G1"));

        FMRoute route = FMRouteManager.getInstance().createRoute("fmd/route.json");
        // The licence is accepted before any markers are built.
        Engine.acceptLicence(true);
        FMImageMarker[] stops = routeMarker(route, true).getImageMarkers();
        assertEquals(3, stops.length);
        assertEquals(12188450, stops[2].getPosition().x, 0);
        assertEquals(2071400, stops[2].getPosition().y, 0);
        assertEquals(30, stops[0].getMarkerWidth());
        // Building again without recreating must give an object equal to the one the manager now
        // returns for the route code R1.
        assertEquals(routeMarker(route, false), FMRouteManager.getInstance().getMarker("R1"));

        FMZoneManager zones = FMZoneManager.getInstance();
        assertEquals(2, zones.getAllZones().length);
        // Zone lookup takes the coordinate's map id into account: the outdoor point falls in Z2
        // and the aquarium point in Z3.
        assertEquals("Z2", zones.getCurrentZone(at("79980", 1, 12188500, 2071300)).getZoneCode());
        assertEquals("Z3", zones.getCurrentZone(at("79981", 1, 12188250, 2071250)).getZoneCode());
        // A point outside every zone gives null rather than a default zone.
        assertNull(zones.getCurrentZone(at("79980", 1, 12187000, 2071300)));

        FMLocateBorderManager borders = FMLocateBorderManager.instance();
        assertEquals("B1", borders.contain(new FMMapCoord(12188100, 2071450)).border_code);
        // A point 100 further north than the one inside B1 lies in no border, so contain returns
        // null.
        assertNull(borders.contain(new FMMapCoord(12188100, 2071550)));

        assertEquals("79981", FMMapSDK.getExternalModelRelations().get("ext-1").getMapId());
        assertEquals("海洋馆", Tools.getInsideMapName("79981"));
    }

    @Test
    public void activityFileLoadsOnceUnlessReloadingAndMissingFilesGiveNull() {
        FMActivityManager activities = FMActivityManager.getInstance();
        activities.setDataResources("fmd/activity.json", true);
        // With false the missing file is not read, and A1 from the earlier load stays available.
        activities.setDataResources("fmd/none.json", false);
        assertEquals("A1", activities.getActivity("A1").getActivityCode());
        // With true the manager reloads; the file is missing, so the old activities are gone and
        // lookups give null.
        activities.setDataResources("fmd/none.json", true);
        assertNull(activities.getActivity("A1"));
        assertNull(activities.createGroup("fmd/none.json"));
        assertNull(FMRouteManager.getInstance().createRoute("fmd/none.json"));
    }

    @Test
    public void zoneContainHandlesConcavePolygons() {
        // An L shape with vertices (0,0), (20,0), (20,10), (10,10), (10,20), (0,20), given as x,y
        // pairs.
        double[] ell = {0, 0, 20, 0, 20, 10, 10, 10, 10, 20, 0, 20};
        assertTrue(FMMap.zoneContain(ell, new FMMapCoord(5, 15)));
        assertTrue(FMMap.zoneContain(ell, new FMMapCoord(15, 5)));
        // (15,15) lies in the cut-out corner, inside the bounding box but outside the polygon; a
        // bounding-box test would wrongly accept it.
        assertFalse(FMMap.zoneContain(ell, new FMMapCoord(15, 15)));
        assertFalse(FMMap.zoneContain(ell, new FMMapCoord(25, 5)));
    }
}
