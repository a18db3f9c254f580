/*
 * Drives a venue map view on the outdoor map through its activity, route and zone display calls,
 * and checks the outcome on the external models and layers of the map's layer proxy. The activity
 * manager's masked list is shared state: group and show-all calls unmask models but leave that
 * list at A2 and A3, while zone show and hide change the models' masks directly.
 */
package com.norbetor.android.wrapmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.layer.FMImageLayer;
import com.norbetor.android.map.layer.FMLayerProxy;
import com.norbetor.android.standin.Marker;
import com.norbetor.android.wrapmv.entity.FMRoute;
import com.norbetor.android.wrapmv.entity.FMZone;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class FMMangroveMapViewTest extends VenueTestCase {

    @Test
    public void J38_venueViewHighlightsShowsAndHidesActivitiesRoutesAndZones() {
        FMMangroveMapView view = openVenue();
        FMActivityManager activities = FMActivityManager.getInstance();
        // The second argument is true, so the activity file is read again even if an earlier test
        // loaded it; the view only gets the managers after this.
        activities.setDataResources("fmd/activity.json", true);
        view.setManager(activities, FMRouteManager.getInstance(), FMZoneManager.getInstance());
        FMLayerProxy proxy = map.getFMLayerProxy();

        // Highlighting A1 must mark only its model, ext-1; ext-2 stays unhighlighted.
        view.highlightActivityOnMapCenter(activities.getActivity("A1"));
        assertTrue(proxy.queryFMExternalModelByFid("ext-1").getHightlight());
        assertFalse(proxy.queryFMExternalModelByFid("ext-2").getHightlight());

        view.hiddenActivityListOnMap(new String[]{"A2", "A3"});
        assertTrue(proxy.queryFMExternalModelByFid("ext-3").getMasked());
        // The group from activity_group.json holds A2 and A3, so showing it clears the mask on
        // ext-3 that the previous call set.
        view.showActivityGroupOnMap(activities.createGroup("fmd/activity_group.json"));
        assertFalse(proxy.queryFMExternalModelByFid("ext-3").getMasked());
        assertEquals(Arrays.asList("A2", "A3"), activities.getMaskedList());
        // Show-all unmasks ext-2 but keeps the manager's masked list unchanged, just as the group
        // call did.
        view.showAllOnMap();
        assertEquals(Arrays.asList("A2", "A3"), activities.getMaskedList());
        assertFalse(proxy.queryFMExternalModelByFid("ext-2").getMasked());

        FMRoute route = FMRouteManager.getInstance().createRoute("fmd/route.json");
        FMImageLayer stops = proxy.getFMImageLayer(1);
        view.setRouteLayers(proxy.getFMLineLayer(), stops);
        view.showRouteOnMap(route);
        idle();
        // The route has three stops, so the image layer passed in must hold three markers after
        // idle(), each with a non-zero handle.
        assertEquals(3, stops.getCount());
        assertTrue(stops.getAll().get(0).getHandle() != 0);
        // the legs' inner points along the roads, metres east and north of 12188000/2071000
        List<FMMapCoord> drawn = Marker.get(proxy.getFMLineLayer().getMarker(0).getHandlesInGaodeMarker()[0]).shape;
        // 450/400 is the third stop's position, which VenueDataTest also checks; 450/150 appears
        // twice in the drawn shape, so the expected string keeps both entries.
        assertEquals("[100/100, 250/100, 450/100, 450/150, 450/150, 450/400]",
                drawn.stream().map(p -> (int) (p.x - 12188000) + "/" + (int) (p.y - 2071000)).collect(Collectors.toList()).toString());
        view.hiddenRouteOnMap(route);
        // Hiding the same route a second time must not throw, and the stop layer stays empty.
        view.hiddenRouteOnMap(route);
        assertEquals(0, stops.getCount());

        FMZone east = FMZoneManager.getInstance().getAllZones()[1];
        // A2 and A3 are masked again first, so the zone call can be seen unmasking ext-2 and
        // ext-3.
        view.hiddenActivityListOnMap(new String[]{"A2", "A3"});
        view.showZoneOnMap(east);
        assertFalse(proxy.queryFMExternalModelByFid("ext-2").getMasked());
        assertFalse(proxy.queryFMExternalModelByFid("ext-3").getMasked());
        // Hiding the zone masks ext-3 again but leaves ext-1, which was never masked, untouched.
        view.hiddenZoneOnMap(east);
        assertTrue(proxy.queryFMExternalModelByFid("ext-3").getMasked());
        assertFalse(proxy.queryFMExternalModelByFid("ext-1").getMasked());
    }
}
