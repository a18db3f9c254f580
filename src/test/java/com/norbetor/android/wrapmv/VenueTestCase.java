package com.norbetor.android.wrapmv;

import com.norbetor.android.MapTestCase;
import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.data.FMMapHttpDataManager;
import com.norbetor.android.standin.Engine;

import org.junit.Before;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Base of the venue tests: the SDK initialised with the venue's maps at their SDK paths (outdoor
 * 79980 and the aquarium 79981, src/test/resources/maps) and the node associations of the outdoor map in the cache
 * directory, as the venue app has them.
 */
public abstract class VenueTestCase extends MapTestCase {

    @Before
    public void setUpVenue() throws Exception {
        for (String id : new String[]{Tools.OUTSIDE_MAP_ID, "79981"}) {
            File file = new File(FMMapHttpDataManager.getFMMapFilePath(id));
            file.getParentFile().mkdirs();
            try (InputStream in = VenueTestCase.class.getResourceAsStream("/maps/" + id + ".fmap")) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        write("nodeassociation.json", "{\"ext-1\": [\"l-1\"], \"ext-2\": [\"l-2\"], \"ext-3\": [\"l-3\"]}");
    }

    protected static void write(String name, String content) throws Exception {
        Files.write(new File(FMDataManager.getCacheDirectory() + name).toPath(), content.getBytes(StandardCharsets.UTF_8));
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
