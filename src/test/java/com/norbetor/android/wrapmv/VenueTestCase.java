package com.norbetor.android.wrapmv;

import com.norbetor.android.MapTestCase;
import com.norbetor.android.data.FMMapHttpDataManager;
import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.standin.Engine;

import org.junit.Before;

/**
 * Base of the venue tests: the SDK initialised with the venue's maps at their SDK paths (outdoor
 * 79980 and the aquarium 79981, src/test/resources/maps) and the node associations of the outdoor map in the cache
 * directory, as the venue app has them.
 */
public abstract class VenueTestCase extends MapTestCase {

    @Before
    public void setUpVenue() throws Exception {
        installMap(Tools.OUTSIDE_MAP_ID);
        installMap("79981");
        write("nodeassociation.json", "{\"ext-1\": [\"l-1\"], \"ext-2\": [\"l-2\"], \"ext-3\": [\"l-3\"]}");
    }

    protected static FMTotalMapCoord at(String mapId, int groupId, double x, double y) {
        FMTotalMapCoord coord = new FMTotalMapCoord(x, y);
        coord.setMapId(mapId);
        coord.setGroupId(groupId);
        return coord;
    }

    /** The outdoor map opened in a venue map view, its theme loaded. */
    protected FMMangroveMapView openVenue() {
        Engine.acceptLicence(true);
        FMMangroveMapView view = new FMMangroveMapView(activity);
        showMapView(view);
        map.openMapByPath(FMMapHttpDataManager.getFMMapFilePath(Tools.OUTSIDE_MAP_ID));
        waitFor(() -> map.themeIsLoadCompleted());
        return view;
    }
}
