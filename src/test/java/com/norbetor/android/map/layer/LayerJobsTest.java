/*
 * Exercises the map's layer proxy on a map opened by the shared test base. Each test gets a layer,
 * either per floor group or shared across floors, and adds markers. It then calls idle() so the
 * queued work reaches the engine, and reads the engine's record by handle through Marker.get or
 * Layer.get to check what arrived. Taps go through map.dispatchGesture and are collected by one
 * listener into clicks. A marker's handle links the SDK object to its engine record, and the tests
 * expect it to drop back to zero once the marker is removed.
 */
package com.norbetor.android.map.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.norbetor.android.MapTestCase;
import com.norbetor.android.map.FMFlashOption;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.event.OnFMNodeListener;
import com.norbetor.android.map.marker.FMDynamicMarker;
import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLabel;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.map.marker.FMLocationMarker;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.map.marker.FMNode;
import com.norbetor.android.map.marker.FMPolygonMarker;
import com.norbetor.android.map.marker.FMSegment;
import com.norbetor.android.map.marker.FMTextMarker;
import com.norbetor.android.standin.Layer;
import com.norbetor.android.standin.Marker;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Layers, markers and map elements on an opened map, through the map's layer proxy. */
public class LayerJobsTest extends MapTestCase {

    /**
     * Nodes whose taps the listener accepted, in arrival order. JUnit builds a new instance per
     * test method, so each test starts with an empty list.
     */
    private final List<FMNode> clicks = new ArrayList<>();
    private final OnFMNodeListener listener = new OnFMNodeListener() {
        @Override
        public boolean onClick(FMNode node) {
            // ArrayList.add returns true, so every tap reaching this listener counts as handled.
            // That is the value tap() hands back to the assertions.
            return clicks.add(node);
        }

        @Override
        public boolean onLongPress(FMNode node) {
            return false;
        }
    };

    /**
     * The width 8 is what the image-marker test later reads back from the engine's bitmap.
     */
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    /** What the engine stand-in holds for a node the SDK handed to it. */
    private static Marker engine(FMNode node) {
        return Marker.get(node.getHandle());
    }

    /**
     * Sends a single tap aimed straight at the node, with the screen coordinates left at zero. The
     * result is true only when the tap reaches a layer listener that accepts it. The last test
     * shows that a hidden layer does not receive the tap.
     */
    private boolean tap(FMNode node) {
        return map.dispatchGesture(FMGesture.SINGLETAP, node, null, null, 0, 0, 0, 0);
    }

    @Test
    public void J14_imageMarkerIsAddedMovedAndRemoved() {
        FMImageLayer layer = openMap().getFMLayerProxy().getFMImageLayer(1);
        FMImageMarker marker = new FMImageMarker(at(20, 20), bitmap());
        layer.addMarker(marker);
        // Adding is queued, so the handle and engine record are read only after idle().
        idle();
        Marker engine = engine(marker);
        assertEquals(layer.getLayerHandle(), marker.getLayerHandle());
        assertEquals(8, engine.bitmaps.get(0).getWidth());

        marker.updatePosition(at(30, 40));
        marker.updateSize(32, 16);
        idle();
        // updatePosition(at(30, 40)) shows up as engine y 40, and updateSize(32, 16) puts the
        // height 16 into size[1].
        assertEquals(40, engine.y, 0);
        assertEquals(16, engine.size[1]);

        marker.setFMImageMarkerOffsetMode(FMImageMarker.FMImageMarkerOffsetMode.FMNODE_CUSTOM_HEIGHT);
        marker.startFloatAnimation("float", 5);
        // The float animation runs over time, so the test polls until the engine height rises
        // above zero instead of asserting at once. The custom-height offset mode is set first.
        waitFor(() -> engine.height > 0);
        marker.stopFloatAnimation("float");

        layer.removeMarker(marker);
        idle();
        // Removal resets the marker's handle to zero and leaves the engine layer's marker list
        // empty.
        assertEquals(0, marker.getHandle());
        assertEquals(0, layer.getCount());
        assertTrue(Layer.get(layer.getLayerHandle()).markers.isEmpty());
    }

    @Test
    public void J15_textMarkerIsAddedUpdatedAndRemoved() {
        FMTextLayer layer = openMap().getFMLayerProxy().getFMTextLayer(2);
        FMTextMarker marker = new FMTextMarker(at(20, 40), "Exit");
        // A single add into an empty layer returns the new marker's index, 0.
        assertEquals(0, layer.addMarker(marker));
        idle();
        Marker engine = engine(marker);
        assertEquals("Exit", engine.text);
        // The engine's groupId 2 comes from the layer's floor group, since the marker was built
        // without one.
        assertEquals(2, engine.groupId);

        marker.updateText("Gate");
        marker.updatePosition(at(25, 45));
        idle();
        assertEquals("Gate", engine.text);
        assertEquals(25, engine.x, 0);
        ArrayList<FMTextMarker> mine = list(new FMTextMarker(at(30, 40), "Shop"));
        layer.addMarker(mine);
        idle();
        // Adding a list does not drain the caller's list; it still holds its one marker
        // afterwards.
        assertEquals(1, mine.size());

        // removeAll also reaches the earlier single marker, whose handle goes back to zero.
        layer.removeAll();
        idle();
        assertEquals(0, marker.getHandle());
        assertTrue(Layer.get(layer.getLayerHandle()).markers.isEmpty());
    }

    @Test
    public void J16_polygonCircleAndRectangleContainTheirPointsOnly() {
        FMPolygonLayer layer = openMap().getFMLayerProxy().getFMPolygonLayer(1);
        // Three shapes from three constructors: a vertex list, a centre with radius and segment
        // count, and two opposite corners.
        FMPolygonMarker triangle = new FMPolygonMarker(list(at(0, 0), at(40, 0), at(0, 40)));
        FMPolygonMarker circle = new FMPolygonMarker(at(60, 60), 10, 36);
        FMPolygonMarker rectangle = new FMPolygonMarker(at(10, 90), at(30, 70));
        layer.addMarker(list(triangle, circle, rectangle));
        idle();
        assertEquals(3, layer.getCount());
        assertTrue(triangle.contain(at(10, 10)));
        // (30, 30) lies past the hypotenuse x + y = 40 of the triangle, since 30 + 30 = 60.
        assertFalse(triangle.contain(at(30, 30)));
        // The 36-sided circle has radius 10 around (60, 60). (66, 66) is about 8.5 from the centre
        // and counts as inside, while (68, 68) is about 11.3 away and counts as outside.
        assertTrue(circle.contain(at(66, 66)));
        assertFalse(circle.contain(at(68, 68)));
        assertTrue(rectangle.contain(at(20, 80)));
        // The rectangle spans y 70 to 90, so y 95 is outside it.
        assertFalse(rectangle.contain(at(20, 95)));
    }

    @Test
    public void J17_lineMarkerDrawsTheSegmentsOfShownFloorsWithItsTexture() {
        FMLineLayer layer = openMap().getFMLayerProxy().getFMLineLayer();
        // The track has one segment on group 1 and one on group 2.
        FMLineMarker track = new FMLineMarker(list(new FMSegment(1, list(at(20, 20), at(80, 80))),
                new FMSegment(2, list(at(80, 80), at(20, 40)))));
        FMLineMarker plain = new FMLineMarker(list(new FMSegment(1, list(at(0, 0), at(10, 0)))));
        plain.setLineType(FMLineMarker.FMLineType.FMLINE_FULL);
        layer.addMarker(list(track, plain));
        idle();
        // Only one engine line handle comes back, although the track has two segments.
        long[] lines = track.getHandlesInGaodeMarker();
        assertEquals(1, lines.length);
        // The track keeps its default line type and is drawn with a texture 16 wide. The
        // FMLINE_FULL marker gets no bitmap at all.
        assertEquals(16, engine(track).bitmaps.get(0).getWidth());
        assertTrue(engine(plain).bitmaps.isEmpty());

        track.setVisible(false);
        // Checked without idle(): hiding the track reaches the engine line at once.
        assertFalse(Marker.get(lines[0]).visible);
        layer.removeMarker(track);
        idle();
        assertEquals(0, track.getHandlesInGaodeMarker().length);
        // The engine no longer holds the line handle saved earlier. The plain marker remains, so
        // the count is 1.
        assertNull(Marker.get(lines[0]));
        assertEquals(1, layer.getCount());
    }

    @Test
    public void J18_locationMarkerShowsItsImagesMovesAndHearsTaps() {
        FMLocationLayer layer = openMap().getFMLayerProxy().getFMLocationLayer();
        FMLocationMarker marker = new FMLocationMarker(1, at(40, 40));
        marker.setActiveImageFromAssets("pic/compass.png");
        marker.setStaticImageFromAssets("pic/plate.png");
        assertEquals(0, layer.addMarker(marker));
        layer.setOnFMNodeListener(listener);
        idle();
        Marker engine = engine(marker);
        // The engine keeps the active image first (the compass asset is 40 wide) and the static
        // image second.
        assertEquals(40, engine.bitmaps.get(0).getWidth());
        assertNotNull(engine.bitmaps.get(1));

        // Arguments are group, angle, position: the marker moves to group 2 and turns 90 degrees.
        marker.updateAngleAndPosition(2, 90, at(60, 20));
        idle();
        assertEquals(2, engine.groupId);
        assertEquals(90, engine.angle, 0);
        // The tap succeeds only because the listener was set on this layer just before.
        assertTrue(tap(marker));
        assertSame(marker, clicks.get(0));

        // a layer not yet on the map keeps the markers for later and leaves the caller's list alone
        ArrayList<FMLocationMarker> mine = list(new FMLocationMarker(1, at(10, 10)));
        FMLocationLayer loose = FMLocationLayer.getFMLocationLayer(map);
        loose.addMarker(mine);
        idle();
        assertEquals(1, mine.size());
        // The loose layer's getAll equals the caller's list, while the caller's list keeps its one
        // element.
        assertEquals(mine, loose.getAll());

        layer.removeMarker(marker);
        idle();
        assertEquals(0, marker.getHandle());
        assertEquals(0, layer.getCount());
    }

    @Test
    public void J19_dynamicMarkerIsAddedMovedAndRemoved() throws Exception {
        FMDynamicLayer layer = openMap().getFMLayerProxy().getFMDynamicLayer();
        // A dynamic marker loads its image from a file path, so the asset is first copied into a
        // file in the cache directory.
        File icon = new File(activity.getCacheDir(), "car.png");
        try (InputStream in = activity.getAssets().open("pic/compass.png")) {
            Files.copy(in, icon.toPath());
        }
        FMDynamicMarker marker = new FMDynamicMarker(1, at(20, 20));
        marker.setImagePath(icon.getPath());
        assertEquals(0, layer.addMarker(marker));
        idle();
        assertEquals(1, layer.getCount());
        Marker engine = engine(marker);
        // Width 40 matches the compass asset used in the location-marker test.
        assertEquals(40, engine.bitmaps.get(0).getWidth());

        marker.updateAngleAndPosition(3, 45, at(40, 40));
        idle();
        assertEquals(3, engine.groupId);
        assertEquals(45, engine.angle, 0);

        layer.removeMarker(marker);
        idle();
        assertEquals(0, marker.getHandle());
        assertEquals(0, layer.getCount());
    }

    @Test
    public void J20_mapElementsAreQueriedColouredMaskedLabelledAndTapped() {
        FMLayerProxy proxy = openMap().getFMLayerProxy();
        // Floor 1 of the test map has three models; the element-count test checks the same number.
        assertEquals(3, proxy.queryFMModels(1).size());
        FMModel model = proxy.queryFMModelByFid("m102");
        assertEquals("Book Store", model.getEname());
        model.setColor(Color.RED);
        idle();
        assertEquals(Color.RED, model.getColor());
        model.flash(new FMFlashOption(Color.BLUE));
        // Flashing changes the model's colour over time. The test waits until the RGB bits,
        // ignoring alpha, equal blue. After stopFlash the red set earlier comes back.
        waitFor(() -> (model.getColor() & 0xffffff) == 0x0000ff);
        model.stopFlash();
        idle();
        assertEquals(Color.RED, model.getColor());

        assertEquals("Toilet", proxy.getFMFacilityLayer(1).getAll().get(1).getEname());
        FMExternalModel booth = proxy.getFMExternalModelLayer(1).getAll().get(0);
        booth.setMasked(true);
        booth.setHighlight(true);
        // getHightlight is used under the name the class declares.
        assertTrue(booth.getMasked() && booth.getHightlight());
        assertEquals(booth, proxy.queryFMExternalModelByFid("x101"));
        // The triangle spans x 45 to 55 and y 35 to 45; only the booth x101 lies inside it.
        assertEquals(list("x101"), proxy.queryFMExternalModelByZone(1, list(at(45, 35), at(55, 35), at(50, 45))));
        FMLabel label = proxy.getFMLabelLayer(1).getAll().get(0);
        assertEquals("咖啡店", label.getText());
        // A width above zero shows that the engine has measured the label's text.
        assertTrue(engine(label).size[0] > 0);

        proxy.getFMModelLayer(1).setOnFMNodeListener(listener);
        assertTrue(tap(model));
        assertEquals(model, clicks.get(0));
    }

    @Test
    public void layerProxyPutsSharedLayersOnEveryFloorAndClearAllForgetsAll() {
        FMLayerProxy proxy = openMap().getFMLayerProxy();
        FMLabelLayer labels = proxy.getFMLabelLayer(1);
        ArrayList<FMModel> models = proxy.queryFMModels(1);

        // clearAll drops the proxy's cached layers and model lists, so the next calls return new
        // objects.
        proxy.clearAll();
        assertNotSame(labels, proxy.getFMLabelLayer(1));
        assertNotSame(models, proxy.queryFMModels(1));
        List<FMLayer> shared = list(proxy.getFMLocationLayer(), proxy.getFMDynamicLayer());
        // The location and dynamic layers are taken without a floor argument, yet both appear
        // among floor 3's layers.
        assertTrue(proxy.getLayers(3).containsAll(shared));
    }

    @Test
    public void elementCountsComeFromTheEngineBeforeAnyList() {
        FMLayerProxy proxy = openMap().getFMLayerProxy();
        // Counts are read before any getAll call has built a list, so they must come from the
        // engine.
        assertEquals(3, proxy.getFMModelLayer(1).getCount());
        assertEquals(2, proxy.getFMFacilityLayer(1).getCount());
        assertEquals(1, proxy.getFMExternalModelLayer(1).getCount());
    }

    @Test
    public void removedMarkersLeaveTheEngineAndComeBackWithANewHandle() {
        FMImageLayer layer = openMap().getFMLayerProxy().getFMImageLayer(1);
        FMImageMarker marker = new FMImageMarker(at(20, 20), bitmap());
        layer.addMarker(marker);
        idle();
        long first = marker.getHandle();
        // removeMarker(int) removes by index and hands back the removed marker.
        assertSame(marker, layer.removeMarker(0));
        idle();
        assertNull(Marker.get(first));
        layer.addMarker(marker);
        idle();
        // Re-adding the same marker object creates a fresh engine record under a different handle.
        assertNotEquals(first, marker.getHandle());
        assertNotNull(engine(marker));
    }

    @Test
    public void aBatchWithAnInvalidMarkerAddsNoneOfIt() {
        FMLayerProxy proxy = openMap().getFMLayerProxy();
        FMLineLayer lines = proxy.getFMLineLayer();
        // One batch holds a null entry and the other holds a location marker without a position.
        // The test expects either defect to stop its whole batch, so neither layer gains a marker.
        lines.addMarker(list(new FMLineMarker(list(new FMSegment(1, list(at(0, 0), at(10, 0))))), null));
        FMLocationLayer locations = proxy.getFMLocationLayer();
        locations.addMarker(list(new FMLocationMarker(1, at(40, 40)), new FMLocationMarker(1, null)));
        idle();
        assertEquals(0, lines.getCount());
        assertEquals(0, locations.getCount());
        assertTrue(Layer.get(locations.getLayerHandle()).markers.isEmpty());
    }

    @Test
    public void nullMarkersNeverReachTheEngine() {
        FMLayerProxy proxy = openMap().getFMLayerProxy();
        FMTextLayer texts = proxy.getFMTextLayer(1);
        // A null single add returns -1, and asking for index -1 gives null rather than an
        // exception.
        assertEquals(-1, texts.addMarker((FMTextMarker) null));
        assertNull(texts.getMarker(-1));
        FMImageLayer images = proxy.getFMImageLayer(1);
        FMImageMarker marker = new FMImageMarker(at(20, 20), bitmap());
        // Unlike the rejected batches above, a null inside an image batch is skipped, and the
        // valid marker still reaches the engine.
        images.addMarker(list(null, marker));
        idle();
        assertEquals(1, images.getCount());
        assertEquals(list(marker.getHandle()), Layer.get(images.getLayerHandle()).markers);
    }

    @Test
    public void visibilityAndSelectionReachTheEngine() {
        FMModelLayer layer = openMap().getFMLayerProxy().getFMModelLayer(2);
        FMModel model = layer.getAll().get(0);
        // Hiding the layer and changing the model are all queued, and one idle() lets them reach
        // the engine together.
        layer.setVisible(false);
        model.setVisible(false);
        model.setSelected(true);
        idle();
        assertFalse(layer.isVisible());
        assertFalse(engine(model).visible);
        assertTrue(model.isSelected() && engine(model).selected);
        layer.setVisible(true);
        layer.isVisible(); // asked before the engine has shown the layer
        idle();
        assertTrue(layer.isVisible());
    }

    @Test
    public void tapsOnPolygonsAndDynamicMarkersReachTheirVisibleLayer() {
        FMLayerProxy proxy = openMap().getFMLayerProxy();
        FMPolygonLayer polygons = proxy.getFMPolygonLayer(2);
        FMPolygonMarker zone = new FMPolygonMarker(at(0, 0), at(10, 10));
        polygons.addMarker(zone);
        FMDynamicLayer dynamics = proxy.getFMDynamicLayer();
        FMDynamicMarker car = new FMDynamicMarker(3, at(5, 5));
        dynamics.addMarker(car);
        polygons.setOnFMNodeListener(listener);
        dynamics.setOnFMNodeListener(listener);
        idle();
        // The zone sits on floor 2's polygon layer and the car on the shared dynamic layer at
        // group 3. Both taps arrive, in order.
        assertTrue(tap(zone));
        assertTrue(tap(car));
        assertEquals(list(zone, car), clicks);

        dynamics.setVisible(false);
        idle();
        // Once the dynamic layer is hidden, a tap on its marker is no longer handled.
        assertFalse(tap(car));
    }
}
