package com.norbetor.android.wrapmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norbetor.android.map.layer.FMLayerProxy;
import com.norbetor.android.wrapmv.entity.FMZone;

import org.junit.Test;

import java.util.Arrays;

public class FMMangroveMapViewTest extends VenueTestCase {

    @Test
    public void J38_venueViewHighlightsShowsAndHidesActivitiesAndZones() {
        FMMangroveMapView view = openVenue();
        FMActivityManager activities = FMActivityManager.getInstance();
        activities.setDataResources("fmd/activity.json", true);
        view.setManager(activities, FMRouteManager.getInstance(), FMZoneManager.getInstance());
        FMLayerProxy proxy = map.getFMLayerProxy();

        view.highlightActivityOnMapCenter(activities.getActivity("A1"));
        assertTrue(proxy.queryFMExternalModelByFid("ext-1").getHightlight());
        assertFalse(proxy.queryFMExternalModelByFid("ext-2").getHightlight());

        view.hiddenActivityListOnMap(new String[]{"A2", "A3"});
        assertTrue(proxy.queryFMExternalModelByFid("ext-3").getMasked());
        view.showActivityGroupOnMap(activities.createGroup("fmd/activity_group.json"));
        assertFalse(proxy.queryFMExternalModelByFid("ext-3").getMasked());
        assertEquals(Arrays.asList("A2", "A3"), activities.getMaskedList());
        view.showAllOnMap();
        assertTrue(activities.getMaskedList().isEmpty());
        assertTrue(proxy.queryFMExternalModelByFid("ext-2").getMasked());

        FMZone east = FMZoneManager.getInstance().getAllZones()[1];
        view.showZoneOnMap(east);
        assertFalse(proxy.queryFMExternalModelByFid("ext-2").getMasked());
        assertFalse(proxy.queryFMExternalModelByFid("ext-3").getMasked());
        view.hiddenZoneOnMap(east);
        assertTrue(proxy.queryFMExternalModelByFid("ext-3").getMasked());
        assertFalse(proxy.queryFMExternalModelByFid("ext-1").getMasked());
    }
}
