/*
 * Tests FMHeatMap on the opened test map. Two heat maps, for floors 1 and 2, are generated; the
 * test checks that frames are redrawn, then reads each grid back with Engine.get by handle and
 * checks its cells. A second test covers the cases where generate returns false or throws.
 */
package com.norbetor.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.shadow.api.Shadow.extract;

import com.norbetor.android.MapTestCase;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.FrameDriver;
import com.norbetor.android.standin.HeatMap;
import com.norbetor.android.standin.ShadowGLSurfaceView;

import org.junit.Test;

import java.util.ArrayList;

public class HeatMapTest extends MapTestCase {

    /**
     * Opaque ARGB colours.
     */
    private static final int BLUE = 0xff0000ff, RED = 0xffff0000;

    private static FMHeatFactor factor(double x, double y, float weight) {
        return new FMHeatFactor(new FMMapCoord(x, y), weight);
    }

    @Test
    public void J36_heatMapsOnTwoFloorsGenerateWithinTheirBordersAndRedraw() {
        openMap();
        FrameDriver frames = ((ShadowGLSurfaceView) extract(map.getGLView())).getFrameDriver();
        // The frame count before generation, so the test can show that generating causes a redraw.
        int drawn = frames.frames;
        ArrayList<FMHeatFactor> points = list(factor(20, 20, 0.8f), factor(21, 20, 0.8f), factor(60, 60, 0.5f));
        // Weight 1 maps to red and 0.5 to blue.
        ArrayList<FMHeatColor> stops = list(new FMHeatColor(1f, RED), new FMHeatColor(0.5f, BLUE));
        FMHeatMap first = new FMHeatMap(map, points, stops);
        first.addBorder(new FMGroupBorder(1));
        assertTrue(first.generate());
        FMHeatMap second = new FMHeatMap(map);
        second.setFMHeatFactors(list(factor(20, 38, 1f), factor(60, 60, 0.75f)));
        second.setFMHeatColors(stops);
        second.addBorder(new FMGroupBorder(2));
        assertTrue(second.generate());
        idle();
        assertTrue(frames.frames > drawn);

        // Floor 1's elements span x 10..80, y 20..80; floor 2's x 20..80, y 40..80 (one cell a metre).
        HeatMap one = Engine.get(first.getHandle(), HeatMap.class), two = Engine.get(second.getHandle(), HeatMap.class);
        // x 10..80 inclusive gives 71 cells and y 20..80 gives 61.
        assertEquals(71 * 61, one.heat.length);
        assertEquals(61 * 41, two.heat.length);
        assertEquals(RED, one.colorAt(20, 20));
        assertEquals(BLUE, one.colorAt(60, 60));
        assertEquals(0, one.colorAt(40, 40));
        // 0.75 lies halfway between the blue and red stops, so red and blue are both 0x80.
        assertEquals(0xff800080, two.colorAt(60, 60));
        // The factor at (20,38) lies below floor 2's y range of 40..80, and the nearest cell,
        // (20,40), holds no heat.
        assertEquals(0, two.heatAt(20, 40), 0);

        first.release();
        // Release empties the factor list the heat map was given.
        assertTrue(points.isEmpty());
    }

    @Test
    public void heatMapFailsWithoutBorderOrFactorsAndAfterRelease() {
        openMap();
        FMHeatMap heat = new FMHeatMap(map);
        heat.setFMHeatFactors(list(factor(20, 20, 1f)));
        heat.setFMHeatColors(list(new FMHeatColor(1f, RED)));
        // No border is set yet, so generate refuses.
        assertFalse(heat.generate());
        heat.addBorder(new FMGroupBorder(1));
        heat.setFMHeatFactors(new ArrayList<>());
        // With a border but an empty factor list, generate still refuses.
        assertFalse(heat.generate());

        heat.release();
        // A second release does nothing more; the handle stays 0.
        heat.release();
        assertEquals(0, heat.getHandle());
        try {
            // After release, generate throws instead of returning false.
            heat.generate();
            fail();
        } catch (IllegalAccessError expected) {
        }
    }
}
