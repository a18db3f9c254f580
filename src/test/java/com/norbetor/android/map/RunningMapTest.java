/*
 * Drives a map opened by MapTestCase the way a user and an app would: its camera, floors, compass,
 * appearance, screenshot, saved status and events. Touch input is built as MotionEvents and
 * dispatched to the map view. Before each event the main looper's clock is advanced, so timed
 * gesture handling sees real intervals. Results are read through the map's getters and from the
 * engine and layer records looked up by handle. Listeners write strings into the shared events
 * list, which tests clear just before the step they check.
 */
package com.norbetor.android.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norbetor.android.MapTestCase;
import com.norbetor.android.map.animator.FMLinearInterpolator;
import com.norbetor.android.map.event.OnFMAnimationEvent;
import com.norbetor.android.map.event.OnFMNodeListener;
import com.norbetor.android.map.event.OnFMSwitchGroupListener;
import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.map.layer.FMGroup;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.map.marker.FMNode;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.EngineView;
import com.norbetor.android.standin.Layer;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The running map: camera, floors, gestures, compass, appearance, screenshot, status, events. */
public class RunningMapTest extends MapTestCase {

    /**
     * Tolerance for values set directly and settled by idle(). Animated values use NEAR instead.
     */
    private static final double EPS = 1e-3;
    /** Animations end on their last delivered frame: a frame that comes after the end is dropped. */
    private static final double NEAR = 0.05;

    /**
     * The engine record behind this map's view, looked up by the map's view handle.
     */
    private EngineView engine() {
        return Engine.get(map.getViewHandle(), EngineView.class);
    }

    private FMScreenCoord screen(double x, double y) {
        // Projects a map point on floor 1, at model height, to screen pixels.
        return map.toFMScreenCoord(1, FMMapCoordZType.MAPCOORDZ_MODEL, new FMMapCoord(x, y));
    }

    /** Touch events as the view gets them from the screen: action at (x, y), after ms of the looper clock. */
    private long down;

    /**
     * One finger only; the gesture's down time is kept in down across calls.
     */
    private void touch(int action, float x, float y, long ms) {
        fingers(action, ms, x, y);
    }

    /** A touch event with a finger at each (x, y) of at. */
    private void fingers(int action, long ms, float... at) {
        // The clock moves before the event is built, so delayed tasks due within ms run first and
        // the event is stamped ms after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        long now = SystemClock.uptimeMillis();
        // Every event of a gesture carries the time of its ACTION_DOWN, so only a DOWN resets it.
        if (action == MotionEvent.ACTION_DOWN) {
            down = now;
        }
        // Two values per finger; pointer ids follow the finger's place in at, starting at 0.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[at.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = at[2 * i];
            points[i].y = at[2 * i + 1];
        }
        // Meta and button state 0, x and y precision 1, and device, edge flags, source and flags
        // all 0.
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, now, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers put down at from (x0, y0, x1, y1), moved to to in two steps, rested and lifted. */
    private void twoFingers(float[] from, float[] to) {
        float[] half = new float[4];
        for (int i = 0; i < 4; i++) {
            // Each coordinate's midpoint gives a move halfway between from and to.
            half[i] = (from[i] + to[i]) / 2;
        }
        // Pointer index 1, shifted into the action's index bits, marks the second finger as the
        // one going down or up.
        int second = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, from[0], from[1], 0);
        // The second finger comes down 10 ms after the first, and the event carries both
        // positions.
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << second, 10, from);
        fingers(MotionEvent.ACTION_MOVE, 50, half);
        fingers(MotionEvent.ACTION_MOVE, 50, to);
        // A 500 ms move that goes nowhere before the lifts, the same rest that drag gives its
        // finger.
        fingers(MotionEvent.ACTION_MOVE, 500, to);
        // The lifting finger is still part of its POINTER_UP event, so both positions are sent;
        // the final UP carries only the first finger.
        fingers(MotionEvent.ACTION_POINTER_UP | 1 << second, 0, to);
        touch(MotionEvent.ACTION_UP, to[0], to[1], 0);
        idle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        // Down and up 50 ms apart at one spot make a tap.
        touch(MotionEvent.ACTION_UP, x, y, 50);
        idle();
        // Another 400 ms of looper time keeps the next tap well apart from this one. J08 puts two
        // taps only 50 ms apart on purpose, to zoom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void longPress(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        // Held 1000 ms, twice the platform's default long-press timeout.
        touch(MotionEvent.ACTION_UP, x, y, 1000);
        idle();
    }

    /** A slow drag: the finger rests before it lifts, so no fling follows. */
    private void drag(float x, float y, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        // Two 100 ms moves, to the halfway point and then to the target, followed by a 500 ms rest
        // there.
        touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, 100);
        touch(MotionEvent.ACTION_MOVE, toX, toY, 100);
        touch(MotionEvent.ACTION_MOVE, toX, toY, 500);
        touch(MotionEvent.ACTION_UP, toX, toY, 0);
        idle();
    }

    private void listenToTaps() {
        events.clear();
        // Coordinates are cut to whole pixels, so a tap at 52, 52 is recorded as click:52,52.
        map.setOnFMMapClickListener((x, y) -> events.add("click:" + (int) x + "," + (int) y));
        map.setOnFMMapLongPressListener((x, y) -> events.add("long:" + (int) x + "," + (int) y));
        map.setOnFMCompassListener(() -> events.add("compass"));
    }

    private OnFMSwitchGroupListener switchListener() {
        return new OnFMSwitchGroupListener() {
            @Override
            public void beforeGroupChanged() {
                events.add("before");
            }

            @Override
            public void afterGroupChanged() {
                events.add("after");
            }
        };
    }

    private OnFMAnimationEvent animationEvent(String name) {
        return new OnFMAnimationEvent() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                // Only the end is recorded, under the given name, so a test can wait for that one
                // animation.
                events.add(name);
            }
        };
    }

    @Test
    public void J06_cameraMovesZoomsRotatesTiltsAndFits() {
        openMap();
        map.setMapCenter(new FMMapCoord(30, 40));
        idle();
        assertEquals(30, map.getMapCenter().x, EPS);
        // The map point at the first coordinate is moved to where the second one was, so the
        // centre shifts the other way by 10: 30 becomes 20.
        map.move(new FMMapCoord(30, 40), new FMMapCoord(40, 40), animationEvent("moved"));
        waitFor(() -> events.contains("moved"));
        assertEquals(20, map.getMapCenter().x, NEAR);
        map.setZoomLevel(20, false);
        map.setRotateAngle(30);
        map.setTiltAngle(45);
        idle();
        // Set without animation, zoom, rotation and tilt read back exactly after idle().
        assertEquals(20, map.getZoomLevel(), EPS);
        assertEquals(30, map.getRotateAngle(), EPS);
        assertEquals(45, map.getTiltAngle(), EPS);
        map.animateZoomLevel(17, animationEvent("zoomed"));
        waitFor(() -> events.contains("zoomed"));
        assertEquals(17, map.getZoomLevel(), NEAR);
        // Halving the ruler ratio raises the zoom by one level: 17 becomes 18.
        map.setRulerRatio(map.getRulerRatio() / 2);
        assertEquals(18, map.getZoomLevel(), NEAR);

        // In 2D mode a requested tilt of 45 still reads 90, and the tilt gesture is switched off.
        map.setFMViewMode(FMViewMode.FMVIEW_MODE_2D);
        map.setTiltAngle(45);
        idle();
        assertEquals(90, map.getTiltAngle(), EPS);
        assertFalse(map.getFMMapGestureEnableController().isEnableMapTilt());

        // After fitting, both points must lie on screen, within one pixel on either side.
        map.setFitView(list(new FMMapCoord(10, 20), new FMMapCoord(80, 80)));
        idle();
        FMScreenCoord a = screen(10, 20), b = screen(80, 80);
        assertTrue(Math.min(a.x, b.x) >= -1 && Math.max(a.x, b.x) <= mapView.getWidth() + 1);
        assertTrue(Math.min(a.y, b.y) >= -1 && Math.max(a.y, b.y) <= mapView.getHeight() + 1);
        // Fitting points on floor 2 moves the focus there. The centre's x becomes the midpoint of
        // 20 and 60, which is 40, and the option's rotation of 0 is applied.
        map.setFitView(new FMFitViewOption(list(new FMGeoCoord(2, new FMMapCoord(20, 40)),
                new FMGeoCoord(2, new FMMapCoord(60, 60)))).setRotateAngle(0));
        idle();
        assertEquals(2, map.getFocusGroupId());
        assertEquals(40, map.getMapCenter().x, EPS);
        assertEquals(0, map.getRotateAngle(), EPS);
    }

    @Test
    public void J07_floorsShowSwitchAndHide() {
        openMap();
        assertEquals("F2", map.getFMGroupProxy().getFMGroup(2).getGroupInfo().getGroupName());
        // The second argument is an index into the array, so 1 picks floor 2 of {1, 2, 3}.
        map.setMultiDisplay(new int[]{1, 2, 3}, 1, switchListener());
        waitFor(() -> events.contains("after"));
        assertEquals(2, map.getFocusGroupId());
        assertEquals(2, engine().focusGroupId);
        // Focus switches without a listener here; the engine's focus follows after idle().
        map.setFocusByGroupId(3, null);
        idle();
        assertEquals(3, engine().focusGroupId);

        // animated, from floor 2 of the floors 2 and 3: floor 3 fades in from its "before" state
        map.setMultiDisplay(new int[]{2, 3}, 0, null);
        idle();
        events.clear();
        FMGroup floor3 = map.getFMGroupProxy().getFMGroup(3);
        // While the switch runs, floor 3's alpha first leaves 1 and drops below 0.9, then returns
        // to 1 by the time the listener hears after.
        map.setFocusByGroupIdAnimated(3, new FMLinearInterpolator(), switchListener());
        Layer group3 = Layer.get(floor3.getHandle());
        waitFor(() -> group3.alpha != 1);
        assertTrue(group3.alpha < 0.9);
        waitFor(() -> events.contains("after"));
        assertEquals(1, group3.alpha, NEAR);
        assertEquals(3, map.getFocusGroupId());
        // With floor 3 in focus, the point (40, 40) picks that floor's model, m301.
        FMScreenCoord office = screen(40, 40);
        assertEquals("m301", ((FMModel) map.pick(office.x, office.y)).getFID());

        // Hiding one floor leaves the others visible.
        floor3.setVisible(false);
        assertFalse(floor3.isVisible());
        assertTrue(map.getFMGroupProxy().getFMGroup(2).isVisible());
    }

    @Test
    public void J08_tapsLongPressesAndDragsReachTheMap() {
        openMap();
        listenToTaps();
        map.setMapCenter(new FMMapCoord(20, 20));
        idle();
        FMScreenCoord centre = new FMScreenCoord(mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        // The screen centre picks floor 1 and the map centre, and projecting that point back gives
        // the same pixel.
        FMPickMapCoordResult picked = map.pickMapCoord(centre.x, centre.y);
        assertEquals(1, picked.getGroupId());
        assertEquals(map.getMapCenter().x, picked.getMapCoord().x, EPS);
        FMScreenCoord back = screen(picked.getMapCoord().x, picked.getMapCoord().y);
        assertEquals(centre.x, back.x, EPS);

        FMScreenCoord shop = screen(20, 20);
        // A pick 3 px off the model's centre point still hits m101.
        assertEquals("m101", ((FMModel) map.pick(shop.x + 3, shop.y)).getFID());
        tap(shop.x, shop.y); // no node listener yet: the map hears it
        // onClick returns the result of events.add, which is true, and the second tap then shows
        // up only as node:m101. onLongPress returns false, so the long press still reaches the map
        // listener.
        map.getFMLayerProxy().getFMModelLayer(1).setOnFMNodeListener(new OnFMNodeListener() {
            @Override
            public boolean onClick(FMNode node) {
                return events.add("node:" + ((FMModel) node).getFID());
            }

            @Override
            public boolean onLongPress(FMNode node) {
                return false;
            }
        });
        tap(shop.x, shop.y);
        longPress(shop.x, shop.y);
        String at = (int) shop.x + "," + (int) shop.y;
        // Three events in order: the first tap heard by the map, the second by the node listener,
        // and the long press by the map again.
        assertEquals(Arrays.asList("click:" + at, "node:m101", "long:" + at), events);

        // The map point under pixel (200, 200) before the drag must sit under (120, 150) after it,
        // within half a pixel.
        FMMapCoord under = map.toFMMapCoord(1, new FMScreenCoord(200, 200));
        drag(200, 200, 120, 150);
        FMScreenCoord now = screen(under.x, under.y);
        assertEquals(120, now.x, 0.5);
        assertEquals(150, now.y, 0.5);

        float zoom = map.getZoomLevel();
        twoFingers(new float[]{200, 150, 200, 250}, new float[]{200, 100, 200, 300}); // the spread doubles
        // The fingers go from 100 px apart (150 to 250) to 200 px apart (100 to 300), one zoom
        // level up.
        assertEquals(zoom + 1, map.getZoomLevel(), EPS);
        // Two taps 50 ms apart at (100, 100) form a double tap, which zooms in further, past zoom
        // + 1.5.
        touch(MotionEvent.ACTION_DOWN, 100, 100, 0);
        touch(MotionEvent.ACTION_UP, 100, 100, 50);
        touch(MotionEvent.ACTION_DOWN, 100, 100, 50);
        touch(MotionEvent.ACTION_UP, 100, 100, 50);
        waitFor(() -> map.getZoomLevel() > zoom + 1.5);
        // The double tap adds no click events, so the list still holds only the three from before.
        assertEquals(3, events.size());
    }

    @Test
    public void J09_compassTapsResetsAndHides() {
        openMap();
        listenToTaps();
        float at = 20 + 32; // a 40 x 40 compass, 32 px from the corner, at density 1
        tap(at, at);
        assertEquals(Arrays.asList("compass"), events);
        map.setRotateAngle(-30);
        idle();
        // The reset animates, so the wait allows up to 3 degrees from north.
        map.resetCompassToNorth();
        waitFor(() -> Math.abs(map.getRotateAngle()) < 3);

        // With the compass hidden, the same spot is an ordinary map tap, recorded as the second
        // event; once shown again, it is the compass's.
        map.hiddenCompass();
        idle();
        tap(at, at);
        assertEquals("click:52,52", events.get(1));
        map.showCompass();
        idle();
        tap(at, at);
        assertEquals("compass", events.get(2));
    }

    @Test
    public void J10_backgroundLanguageRenderModeAvoidanceAndWatermark() {
        openMap();
        map.setBackgroundColor(0xff336699);
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Adding the second background image recycles the first, and the engine keeps only the
        // second.
        map.addBackgroundImage(first);
        map.addBackgroundImage(second);
        map.setRenderMode(FMRenderMode.RENDER_MODE_LINE_FRAME);
        map.setAvoidancePriority(FMMap.AVOIDANCE_FACILITY);
        // The language reaches floor 2's label layer as its label field mode.
        map.setMapLanguage(FMLableField.ENAME);
        idle();
        assertEquals(FMLableField.ENAME, map.getMapLanguage());
        long labels = map.getFMLayerProxy().getFMLabelLayer(2).getLayerHandle();
        assertEquals(FMLableField.ENAME.getMode(), Layer.get(labels).labelField);
        assertEquals(0xff336699, map.getBackgroundColor());
        assertEquals(0xff336699, engine().backgroundColor);
        assertTrue(first.isRecycled());
        assertEquals(second, engine().backgroundImage);
        assertEquals(FMRenderMode.RENDER_MODE_LINE_FRAME.getMode(), engine().renderMode);
        assertEquals(FMMap.AVOIDANCE_FACILITY, engine().avoidancePriority);
        assertTrue(engine().watermark.x > 0);

        // Removing the background image recycles it too and leaves the engine without one.
        map.removeBackgroundImage();
        idle();
        assertNull(engine().backgroundImage);
        assertTrue(second.isRecycled());
    }

    @Test
    public void J11_screenShotWritesTheDrawnFrame() {
        openMap();
        map.setBackgroundColor(0xff3366cc);
        // The path comes back at once and the file is filled later; a second request while the
        // first is pending returns null.
        String path = map.screenShot();
        assertNull(map.screenShot());
        waitFor(() -> new File(path).length() > 0);
        Bitmap shot = BitmapFactory.decodeFile(path);
        assertEquals(mapView.getWidth(), shot.getWidth());
        int pixel = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
        // Red, green and blue of the centre pixel, each within 12 of the background colour
        // 0x3366cc.
        assertEquals(0x33, pixel >> 16 & 0xff, 12);
        assertEquals(0x66, pixel >> 8 & 0xff, 12);
        assertEquals(0xcc, pixel & 0xff, 12);
    }

    @Test
    public void J12_mapStatusSavesReadsAndApplies() {
        openMap();
        map.setRotateAngle(45);
        map.setTiltAngle(60);
        map.setZoomLevel(20, false);
        idle();
        // The snapshot carries the opened map's id.
        FMMapStatus status = map.getCurrentMapStatues();
        assertEquals(MAP_ID, status.getMapId());
        // The saved camera is rotation 45, tilt 60 and zoom 20; it is then moved away to 0, 30 and
        // 16.
        map.saveMapStatus(status);
        map.setRotateAngle(0);
        map.setTiltAngle(30);
        map.setZoomLevel(16, false);
        idle();

        FMMapStatus read = map.readMapStatus();
        // Reading and applying the saved status brings back the first camera.
        map.applyMapStatus(read);
        idle();
        assertArrayEquals(new float[]{45, 60, 20}, new float[]{map.getRotateAngle(), map.getTiltAngle(), map.getZoomLevel()}, 1e-3f);
        map.clearAllMapStatus();
        assertNull(map.readMapStatus());
    }

    @Test
    public void J13_cameraMapChangeAndUpdateEventsReachEverySubscriber() {
        openMap();
        // One setter per event type plus two registered update listeners, so three update
        // listeners in all.
        map.setOnFMCameraChangedListener(info -> events.add("camera"));
        map.setOnFMMapChangeListener(m -> events.add("change"));
        map.setOnFMMapUpdateEvent(time -> events.add("update"));
        map.registerMapUpdateEvent(time -> events.add("update2"));
        map.registerMapUpdateEvent(time -> events.add("update3"));
        // Clearing after registration leaves only the events caused by the centre change;
        // containsAll checks that each is there, not their order or count.
        events.clear();
        map.setMapCenter(new FMMapCoord(30, 30));
        idle();
        assertTrue(events.toString(), events.containsAll(Arrays.asList("camera", "change", "update", "update2", "update3")));
    }

    @Test
    public void rangesClamp() {
        openMap();
        // Values outside a range are clamped to it: zoom 25 to 19, tilt 80 to 60, and an animated
        // zoom to 5 ends at 16.
        map.setZoomLevelRange(16, 19);
        map.setZoomLevel(25, false);
        map.setTiltRange(10, 60);
        map.setTiltAngle(80);
        idle();
        assertEquals(19, map.getZoomLevel(), EPS);
        assertEquals(60, map.getTiltAngle(), EPS);
        map.animateZoomLevel(5, animationEvent("zoomed"));
        waitFor(() -> events.contains("zoomed"));
        assertEquals(16, map.getZoomLevel(), NEAR);
        assertArrayEquals(new float[]{16, 19}, map.getZoomLevelRange(), 1e-3f);
    }

    @Test
    public void floorsTheMapLacksAreRefused() {
        openMap();
        events.clear();
        // Each request names a floor the map lacks (getFMGroup(4) is null below) and is refused
        // whole. No listener is called, focus stays on 1, and only floor 1 is displayed, even
        // though {1, 4} includes floor 1.
        map.setMultiDisplay(new int[]{1, 4}, 0, switchListener());
        map.setFocusByGroupId(7, switchListener());
        map.setFocusByGroupIdAnimated(0, new FMLinearInterpolator(), switchListener());
        idle();
        assertTrue(events.toString(), events.isEmpty());
        assertEquals(1, map.getFocusGroupId());
        assertArrayEquals(new int[]{1}, map.getDisplayGroupIds());
        assertNull(map.getFMGroupProxy().getFMGroup(4));
    }

    @Test
    public void gesturesAreOffWhileDisabled() {
        openMap();
        listenToTaps();
        FMMapGestureEnableController gestures = map.getFMMapGestureEnableController();
        // With single tap, long press and the general gesture switch off, no tap, long press, drag
        // or pinch below may record an event or move the camera.
        gestures.setEnableMapSingleTap(false).setEnableMapLongPress(false).setEnableMapGesture(false);
        FMMapCoord centre = map.getMapCenter();
        tap(100, 100);
        longPress(100, 100);
        drag(200, 200, 100, 100);
        float zoom = map.getZoomLevel();
        twoFingers(new float[]{200, 150, 200, 250}, new float[]{200, 100, 200, 300});
        assertTrue(events.toString(), events.isEmpty());
        assertEquals(centre.x, map.getMapCenter().x, EPS);
        assertEquals(zoom, map.getZoomLevel(), EPS);

        // Gestures are back on but swipe is off, so a quick flick from x 200 to 100 in 20 ms only
        // drags, and noFling records where that leaves the centre.
        gestures.setEnableMapGesture(true).setEnableMapSwipe(false);
        touch(MotionEvent.ACTION_DOWN, 200, 200, 0);
        touch(MotionEvent.ACTION_MOVE, 150, 200, 10);
        touch(MotionEvent.ACTION_UP, 100, 200, 10);
        idle();
        double noFling = map.getMapCenter().x;
        // With swipe on, the same flick must carry the centre more than 1.5 times the drag-only
        // distance from noFling, so the fling adds over half a drag's distance.
        gestures.setEnableMapSwipe(true);
        touch(MotionEvent.ACTION_DOWN, 200, 200, 0);
        touch(MotionEvent.ACTION_MOVE, 150, 200, 10);
        touch(MotionEvent.ACTION_UP, 100, 200, 10);
        waitFor(() -> map.getMapCenter().x - noFling > 1.5 * (noFling - centre.x));
    }

    @Test
    public void twoFingersFollowTheScaleRotateAndTiltSwitches() {
        openMap();
        FMMapGestureEnableController gestures = map.getFMMapGestureEnableController();
        // With scale, rotate and tilt off, none of the three two-finger gestures may change zoom,
        // rotation or tilt.
        gestures.setEnableMapScale(false).setEnableMapRotate(false).setEnableMapTilt(false);
        float[] camera = {map.getZoomLevel(), map.getRotateAngle(), map.getTiltAngle()};
        FMMapCoord centre = map.getMapCenter();
        // In apart the fingers sit side by side at y 200, in twisted one is above the other at x
        // 200, and raised is apart moved 100 px up.
        float[] apart = {150, 200, 250, 200}, twisted = {200, 150, 200, 250}, raised = {150, 100, 250, 100};
        twoFingers(twisted, new float[]{200, 100, 200, 300}); // a pinch out
        twoFingers(apart, twisted); // a quarter turn clockwise
        twoFingers(apart, raised); // both up
        assertArrayEquals(camera, new float[]{map.getZoomLevel(), map.getRotateAngle(), map.getTiltAngle()}, 1e-3f);
        assertEquals(centre.y, map.getMapCenter().y, EPS); // two fingers do not drag

        // With rotate and tilt on, the clockwise quarter turn lowers the rotate angle by 90, and
        // raising both fingers 100 px lowers the tilt by more than 5 degrees.
        gestures.setEnableMapRotate(true).setEnableMapTilt(true);
        twoFingers(apart, twisted);
        assertEquals(camera[1] - 90, map.getRotateAngle(), EPS);
        twoFingers(apart, raised);
        assertTrue(map.getTiltAngle() < camera[2] - 5);
    }
}
