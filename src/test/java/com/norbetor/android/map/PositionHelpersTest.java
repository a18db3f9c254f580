/*
 * Checks the position helpers one at a time: a Kalman filter that smooths noisy fixes fed back one
 * by one, a transformer that maps points of a calibrated rectangle onto map coordinates, a
 * coordinate transformer that exists only once its JSON file is in the cache directory, a node
 * association read from JSON, and the WGS84 to Web Mercator projection. Only the node association
 * test opens a map. The Kalman tests use the object returned by the no-argument getter.
 */
package com.norbetor.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norbetor.android.MapTestCase;
import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMLocateCoordTransformer;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class PositionHelpersTest extends MapTestCase {

    private static final String TRANSFORM = "coord_transform.json";

    @Test
    public void J37_kalmanSmoothsNoisyFixesAndLocatePointsTransformOntoTheMap() {
        FMKalman kalman = FMKalman.getFMKalman();
        // Seed 7 gives the same noise, and so the same two sums, on every run.
        Random random = new Random(7);
        double raw = 0, filtered = 0;
        FMMapCoord previous = new FMMapCoord(0, 0);
        // Each fix lies on the true track (i, i / 2) plus Gaussian noise with standard deviation 5
        // on each axis, and each estimate becomes the previous one for the next fix.
        for (int i = 1; i <= 60; i++) {
            FMMapCoord fix = new FMMapCoord(i + random.nextGaussian() * 5, i / 2.0 + random.nextGaussian() * 5);
            previous = kalman.compute(previous, fix);
            // The first 20 fixes are left out of both sums so the filter's start-up does not count
            // against it.
            if (i > 20) {
                raw += Math.hypot(fix.x - i, fix.y - i / 2.0);
                filtered += Math.hypot(previous.x - i, previous.y - i / 2.0);
            }
        }
        assertTrue(filtered + " vs " + raw, filtered < raw / 2);

        // A locate rectangle 10 x 20 from (5, 5), calibrated a quarter turn: its x runs up the map, its y to the left.
        FMLocateCoordTransformer transformer = new FMLocateCoordTransformer();
        // The first point is the rectangle's origin, the second the end of its x axis and the
        // third the end of its y axis. So transform(15, 5), the full width along x, lands on (100,
        // 210), and transform(10, 15), half along each axis, gives 100 - 5 = 95 and 200 + 5 = 205.
        transformer.setNorbetorCoordinate(at(100, 200), at(100, 210), at(90, 200));
        transformer.setLocateCoordinate(5, 5, 10, 20);
        FMMapCoord corner = transformer.transform(15, 5), middle = transformer.transform(10, 15);
        assertEquals(100, corner.x, 1e-9);
        assertEquals(210, corner.y, 1e-9);
        assertEquals(95, middle.x, 1e-9);
        assertEquals(205, middle.y, 1e-9);
    }

    @Test
    public void eachLocateTransformerKeepsItsOwnCalibration() {
        FMLocateCoordTransformer first = new FMLocateCoordTransformer();
        first.setNorbetorCoordinate(at(0, 0), at(10, 0), at(0, 10));
        first.setLocateCoordinate(0, 0, 10, 10);
        FMLocateCoordTransformer second = new FMLocateCoordTransformer();
        // The second calibration is set after the first. If they were shared, first.transform(10,
        // 5) would give the second's (100, 205) instead of the identity's (10, 5).
        second.setNorbetorCoordinate(at(100, 200), at(100, 210), at(90, 200));
        second.setLocateCoordinate(5, 5, 10, 20);
        FMMapCoord point = first.transform(10, 5);
        assertEquals(10, point.x, 1e-9);
        assertEquals(5, point.y, 1e-9);
    }

    @Test
    public void kalmanWithoutAFilterComputesNothing() {
        // After this four-argument call, compute answers null, and the no-argument getter returns
        // the very same object.
        FMKalman kalman = FMKalman.getFMKalman(2, 3, 0.01, 100);
        assertNull(kalman.compute(new FMMapCoord(0, 0), new FMMapCoord(1, 1)));
        assertSame(kalman, FMKalman.getFMKalman());
    }

    @Test
    public void ypTransformerIsMissingUntilItsFileLoads() throws Exception {
        // The cached transform file is removed first so that getInstance starts with no file.
        new File(FMDataManager.getCacheDirectory() + TRANSFORM).delete();
        assertNull(FMYPTransformer.getInstance());
        write(TRANSFORM, "{\"ypimage\": []}");
        // Once the file exists, repeated calls return one instance. With an empty ypimage list,
        // transform has nothing to answer from and returns null.
        assertSame(FMYPTransformer.getInstance(), FMYPTransformer.getInstance());
        assertNull(FMYPTransformer.getInstance().transform(4, 20, 40));
    }

    @Test
    public void nodeAssociationAnswersTheLinkedElements() throws Exception {
        openMap();
        // The JSON links external model x101 to model m101, so the nodes found for x101 include
        // m101's handle.
        FMNodeAssociation association = new FMNodeAssociation(map, write("nodeassociation.json", "{\"x101\": [\"m101\"]}"));
        ArrayList<Long> nodes = association.getAssociationNodes(map.getFMLayerProxy().queryFMExternalModelByFid("x101"));
        assertTrue(nodes.contains(map.getFMLayerProxy().queryFMModelByFid("m101").getHandle()));
    }

    @Test
    public void wgs84PointsToWebMercator() {
        // Longitude -180 is minus half the projection's width, 20037508.34 m. Latitude
        // 85.0511287798 is where y reaches that same value, and y gets a looser tolerance because
        // that latitude is rounded to ten places.
        FMMapCoord corner = FMLocateCoordTransformer.wgs2WebMercator(-180, 85.0511287798);
        assertEquals(-20037508.34, corner.x, 1e-6);
        assertEquals(20037508.34, corner.y, 0.01);
        FMMapCoord origin = FMLocateCoordTransformer.wgs2WebMercator(0, 0);
        assertEquals(0, origin.x, 1e-9);
        assertEquals(0, origin.y, 1e-9);
    }
}
