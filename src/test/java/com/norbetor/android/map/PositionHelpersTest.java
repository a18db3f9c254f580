package com.norbetor.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norbetor.android.MapTestCase;
import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.standin.Marker;
import com.norbetor.android.utils.FMLocateCoordTransformer;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class PositionHelpersTest extends MapTestCase {

    private static final String TRANSFORM = "coord_transform.json";

    @Test
    public void J37_kalmanSmoothsNoisyFixesTowardTheTrack() {
        FMKalman kalman = FMKalman.getFMKalman();
        Random random = new Random(7);
        double raw = 0, filtered = 0;
        FMMapCoord previous = new FMMapCoord(0, 0);
        for (int i = 1; i <= 60; i++) {
            FMMapCoord fix = new FMMapCoord(i + random.nextGaussian() * 5, i / 2.0 + random.nextGaussian() * 5);
            previous = kalman.compute(previous, fix);
            if (i > 20) {
                raw += Math.hypot(fix.x - i, fix.y - i / 2.0);
                filtered += Math.hypot(previous.x - i, previous.y - i / 2.0);
            }
        }
        assertTrue(filtered + " vs " + raw, filtered < raw / 2);
    }

    @Test
    public void kalmanWithoutAFilterComputesNothing() {
        FMKalman kalman = FMKalman.getFMKalman(2, 3, 0.01, 100);
        assertNull(kalman.compute(new FMMapCoord(0, 0), new FMMapCoord(1, 1)));
        assertSame(kalman, FMKalman.getFMKalman());
    }

    @Test
    public void ypTransformPlacesAPlanePointOnItsMapAndFloor() throws Exception {
        write(TRANSFORM, "{\"ypimage\": [{\"id\": 3, \"mapId\": \"10001\", \"groupId\": 2, \"originX\": 10, \"originY\": 5}]}");
        FMTotalMapCoord coord = FMYPTransformer.getInstance().transform(3, 20, 40);
        assertEquals("10001", coord.getMapId());
        assertEquals(2, coord.getGroupId());
        assertEquals(30, coord.getMapCoord().x, 1e-9);
        assertEquals(45, coord.getMapCoord().y, 1e-9);
        assertNull(FMYPTransformer.getInstance().transform(4, 20, 40));
    }

    @Test
    public void ypTransformerIsMissingUntilItsFileLoads() throws Exception {
        new File(FMDataManager.getCacheDirectory() + TRANSFORM).delete();
        assertNull(FMYPTransformer.getInstance());
        write(TRANSFORM, "{\"images\": []}");
        assertNull(FMYPTransformer.getInstance());
        write(TRANSFORM, "{\"ypimage\": []}");
        assertSame(FMYPTransformer.getInstance(), FMYPTransformer.getInstance());
    }

    @Test
    public void nodeAssociationAnswersTheLinkedElements() throws Exception {
        openMap();
        FMNodeAssociation association = new FMNodeAssociation(map, write("nodeassociation.json", "{\"x101\": [\"m101\", \"f102\"]}"));
        FMExternalModel booth = map.getFMLayerProxy().queryFMExternalModelByFid("x101");
        ArrayList<Long> nodes = association.getAssociationNodes(booth);
        ArrayList<String> found = new ArrayList<>();
        for (long node : nodes) {
            found.add(Marker.get(node).element.kind + ":" + Marker.get(node).element.fid);
        }
        assertEquals("[models:m101, labels:m101, facilities:f102]", found.toString());
        assertEquals(nodes, association.getAssociationNodes(booth));
    }

    @Test
    public void wgs84PointsToWebMercator() {
        FMMapCoord corner = FMLocateCoordTransformer.wgs2WebMercator(-180, 85.0511287798);
        assertEquals(-20037508.34, corner.x, 1e-6);
        assertEquals(20037508.34, corner.y, 0.01);
        FMMapCoord origin = FMLocateCoordTransformer.wgs2WebMercator(0, 0);
        assertEquals(0, origin.x, 1e-9);
        assertEquals(0, origin.y, 1e-9);
    }
}
