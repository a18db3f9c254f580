/*
 * Runs the map's animators against a map opened by MapTestCase and checks where they leave the
 * camera, floors and markers, reading floor and marker state from engine records found by handle.
 * Value animations run without a map and are checked frame by frame through their listener.
 * Animators are played by run(), or started by hand and then awaited. Where a test attaches the
 * shared listener, await() also waits for its "end". Scene, group and node animators are combined
 * into sets with play, together, next, togethers and nexts, and the tests check what each
 * combination adds up to.
 */
package com.norbetor.android.map.animator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.norbetor.android.MapTestCase;
import com.norbetor.android.map.FMTextureView;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.layer.FMGroup;
import com.norbetor.android.map.layer.FMGroupProxy;
import com.norbetor.android.map.layer.FMLayerProxy;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.map.marker.FMLocationMarker;
import com.norbetor.android.map.marker.FMSegment;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.Layer;
import com.norbetor.android.standin.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnimatorTest extends MapTestCase {

    /** What an animator's listener heard: "start" and "end". */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * One listener shared by the tests; it records only where a test attaches it.
     */
    private final OnFMAnimatorListener listener = new OnFMAnimatorListener() {
        @Override
        public void startAnimator(FMAnimator animator) {
            heard.add("start");
        }

        @Override
        public void endAnimator(FMAnimator animator) {
            heard.add("end");
        }
    };

    private void run(FMAnimator animator) {
        // Starts the animator, then waits through await for its end.
        animator.start();
        await(animator);
    }

    /** Waits for the animator's end (the listener's too, if set) and the map work it queued. */
    private void await(FMAnimator animator) {
        // Once the listener is attached, the wait also needs its "end". heard stays empty without
        // it, and once it holds an "end" from an earlier run, only isAnimating counts.
        waitFor(() -> !animator.isAnimating() && (heard.isEmpty() || heard.contains("end")));
        // idle() then runs the map work the animator queued.
        idle();
    }

    /** An image marker at a custom height, on the first floor's image layer of the opened map. */
    private FMImageMarker pin(double x, double y, double height) {
        // An 8 x 8 blank bitmap is enough for a marker; the coordinate's z is the marker's
        // starting height.
        FMImageMarker pin = new FMImageMarker(new FMMapCoord(x, y, height), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // In custom-height mode, the height is what a node animator's z moves change, read back
        // through getCustomHeightOffset.
        pin.setFMImageMarkerOffsetMode(FMImageMarker.FMImageMarkerOffsetMode.FMNODE_CUSTOM_HEIGHT);
        map.getFMLayerProxy().getFMImageLayer(1).addMarker(pin);
        idle();
        return pin;
    }

    /** A marker on a line from (20, 20) east to (30, 20) and north to (30, 30), at the default time a metre. */
    private FMPathAnimator walk() {
        // Two 10 m legs on floor 1 that meet at the corner (30, 20).
        FMLineMarker line = new FMLineMarker(list(new FMSegment(1, list(
                new FMMapCoord(20, 20, 0), new FMMapCoord(30, 20, 0), new FMMapCoord(30, 30, 0)))));
        map.getFMLayerProxy().getFMLineLayer().addMarker(line);
        // The walking marker starts at the line's first point.
        return new FMPathAnimator(map).setPath(line).setTarget(pin(20, 20, 0));
    }

    private static void assertGroup(FMGroup group, double x, double y, double z, float alpha) {
        // Position and alpha come from the engine record of the floor's layer, each checked within
        // 1e-4.
        Layer engine = Layer.get(group.getHandle());
        assertEquals(x, engine.x, 1e-4);
        assertEquals(y, engine.y, 1e-4);
        assertEquals(z, engine.z, 1e-4);
        assertEquals(alpha, engine.alpha, 1e-4);
    }

    /** Plays the animation to its end: what its listener heard, "before", each frame's value, "after". */
    private List<Object> play(FMValueAnimation animation) {
        // A copy-on-write list, so the test can read frames while the animation adds to them.
        List<Object> frames = new CopyOnWriteArrayList<>();
        animation.setOnFMAnimationListener(new FMAnimation.OnFMAnimationListener() {
            @Override
            public void beforeAnimation(String name) {
                frames.add("before");
            }

            @Override
            public void updateAnimationFrame(String name, Object start, Object end) {
                // The end argument is taken as the frame's value.
                frames.add(end);
            }

            @Override
            public void afterAnimation(String name) {
                frames.add("after");
            }
        });
        animation.start();
        // "after" is the last thing the listener records, so once it is there the list is
        // complete.
        waitFor(() -> frames.contains("after"));
        return frames;
    }

    @Test
    public void J21_valueAnimationEasesFromStartToEnd() {
        FMAnimationFactory factory = FMAnimationFactory.getFactory();
        FMValueAnimation animation = factory.createFMValueAnimation("j21");
        // The factory returns the same animation for a name it has already created.
        assertSame(animation, factory.createFMValueAnimation("j21"));
        // The interpolator can be given as a class, as here, or as an instance, as in the reversed
        // test.
        animation.setInterpolator(FMDecelerateInterpolator.class);
        List<Object> frames = play(animation.ofDouble(10, 110).setDuration(600));
        assertEquals("before", frames.get(0));
        assertEquals("after", frames.get(frames.size() - 1));
        // Frames still queued when the tick 24 ms after the end frame stops the animation are dropped,
        // so the last one delivered depends on when the main looper last ran; over 600 ms a late
        // looper (up to about 150 ms) still leaves it within 1 of the end.
        assertEquals(110.0, (Double) frames.get(frames.size() - 2), 1);
        // Index 0 is "before", so starting at 2 compares every delivered value with the one before
        // it; decelerating from 10 to 110 must never step back.
        for (int i = 2; i < frames.size() - 1; i++) {
            assertTrue(frames.toString(), (Double) frames.get(i) >= (Double) frames.get(i - 1));
        }
        // Destroying by name succeeds once; the second call finds nothing to destroy.
        assertTrue(factory.destroyFMValueAnimation("j21"));
        assertFalse(factory.destroyFMValueAnimation("j21"));
    }

    @Test
    public void reversedValueAnimationComesBackToItsStart() {
        FMValueAnimation animation = FMAnimationFactory.getFactory().createFMValueAnimation("reverse");
        animation.setInterpolator(new FMDecelerateInterpolator());
        // REVERSE with one repeat plays 0 to 10 and then 10 to 0, so 10 itself is delivered and
        // the last value is within 1 of 0.
        List<Object> frames = play(animation.ofDouble(0, 10).setDuration(300)
                .setRepeatMode(FMAnimation.FMAnimationRepeatMode.REVERSE).setRepeatCount(1));
        assertTrue(frames.toString(), frames.contains(10.0));
        assertEquals(0.0, (Double) frames.get(frames.size() - 2), 1);
        FMAnimationFactory.getFactory().destroyFMValueAnimation("reverse");
    }

    @Test
    public void J22_sceneAnimatorPutsTheCameraOnItsTargets() {
        openMap();
        FMMapCoord center = map.getMapCenter();
        // A target 20 map units right of the current centre and 10 below it.
        FMMapCoord target = new FMMapCoord(center.x + 20, center.y - 10, 0);
        float zoom = map.getZoomLevel(), rotation = map.getRotateAngle(), tilt = map.getTiltAngle();
        // Zoom, rotate and tilt are relative: a factor of 2 is one zoom level up, and 90 and 40
        // degrees are added to the current angles.
        FMSceneAnimator animator = new FMSceneAnimator(map).animateMoveToScreenCenter(target)
                .animateZoom(2).animateRotate(90).animateTilt(40).setDurationTime(150);
        animator.setOnFMAnimatorListener(listener);
        run(animator);
        assertEquals(target.x, map.getMapCenter().x, 1e-6);
        assertEquals(target.y, map.getMapCenter().y, 1e-6);
        assertEquals(zoom + 1, map.getZoomLevel(), 1e-4);
        assertEquals(rotation + 90, map.getRotateAngle(), 1e-3);
        assertEquals(tilt + 40, map.getTiltAngle(), 1e-3);
        // The listener hears exactly one start and one end.
        assertEquals("[start, end]", heard.toString());
        // A set moves by map coordinates too: back to the first centre, zooming twice as far.
        FMSceneAnimatorSet set = new FMSceneAnimatorSet(map);
        set.togethers(list(new FMSceneAnimator(map).animateMoveToScreenCenter(center).setDurationTime(100),
                new FMSceneAnimator(map).animateZoom(2).setDurationTime(100)));
        // heard still holds the first run's "end" and the set has no listener, so await waits on
        // isAnimating alone.
        run(set);
        assertEquals(center.x, map.getMapCenter().x, 1e-3);
        assertEquals(center.y, map.getMapCenter().y, 1e-3);
        assertEquals(zoom + 2, map.getZoomLevel(), 1e-4);
    }

    @Test
    public void cancelledSceneAnimatorStopsWhereItIs() {
        openMap();
        float zoom = map.getZoomLevel();
        // A factor of 4 over 5 s would add two zoom levels; cancelling as soon as the zoom moves
        // leaves it well short of that.
        FMSceneAnimator animator = new FMSceneAnimator(map).animateZoom(4).setDurationTime(5000);
        animator.setOnFMAnimatorListener(listener);
        animator.start();
        waitFor(() -> map.getZoomLevel() > zoom);
        // cancel takes effect at once: isAnimating is false and the listener has heard "end" even
        // before idle().
        animator.cancel();
        assertFalse(animator.isAnimating());
        assertEquals("[start, end]", heard.toString());
        idle();
        float stopped = map.getZoomLevel();
        // 100 ms of real time and another idle() must not move the zoom at all, with a tolerance
        // of 0.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
        assertEquals(stopped, map.getZoomLevel(), 0);
        assertTrue(stopped < zoom + 2);
    }

    /** On the TextureView path (no GLSurfaceView to synchronise on) a set plays steps together and next. */
    @Test
    public void sceneAnimatorSetPlaysTogetherThenNext() {
        // The test shows its own texture view instead of calling openMap, so it accepts the
        // licence first and waits for the theme to load.
        Engine.acceptLicence(true);
        showMapView(new FMTextureView(activity));
        map.openMapByPath(mapPath);
        waitFor(() -> map.themeIsLoadCompleted());
        float zoom = map.getZoomLevel(), rotation = map.getRotateAngle();
        FMSceneAnimatorSet set = new FMSceneAnimatorSet(map);
        FMSceneAnimator first = new FMSceneAnimator(map).animateZoom(2).setDurationTime(60);
        FMSceneAnimator second = new FMSceneAnimator(map).animateRotate(45).setDurationTime(100);
        FMSceneAnimator third = new FMSceneAnimator(map).animateZoom(2).setDurationTime(60);
        // The first zoom (60 ms) and the 45 degree rotation (100 ms) run together, then the third
        // zoom; the two factors of 2 add two levels.
        set.play(first).together(second).next(third);
        set.setOnFMAnimatorListener(listener);
        run(set);
        assertEquals(zoom + 2, map.getZoomLevel(), 1e-4);
        assertEquals(rotation + 45, map.getRotateAngle(), 1e-3);
        assertEquals("[start, end]", heard.toString());
    }

    @Test
    public void J23_groupAnimatorMovesAndFadesItsFloor() {
        FMGroup group = openMap().getFMGroupProxy().getFMGroup(2);
        // The move's start and end are absolute floor offsets and alpha goes from 1 to 0.25, so
        // the floor ends at (5, -3, 12) with alpha 0.25.
        FMGroupAnimator animator = new FMGroupAnimator(map).animateMove(new FMMapCoord(0, 0, 0), new FMMapCoord(5, -3, 12))
                .animateAlpha(1, 0.25f).setTarget(group).setDurationTime(120);
        animator.setOnFMAnimatorListener(listener);
        run(animator);
        assertGroup(group, 5, -3, 12, 0.25f);
        assertEquals("[start, end]", heard.toString());
        // A set built by nexts after setTargets keeps its targets.
        FMGroupAnimatorSet set = new FMGroupAnimatorSet(map);
        // Targets are set before any steps are added, and steps added afterwards by nexts still
        // act on floor 2.
        set.setTargets(list(group));
        set.nexts(list(new FMGroupAnimator(map).animateMove(at(0, 0), at(-2, 6)).setDurationTime(60),
                new FMGroupAnimator(map).animateAlpha(0.25f, 1).setDurationTime(60)));
        run(set);
        // The second move starts from the origin, so the floor ends at (-2, 6, 0), not at (3, 3,
        // 12) as if added to the first move; the fade then brings alpha from 0.25 back to 1.
        assertGroup(group, -2, 6, 0, 1);
    }

    @Test
    public void groupAnimatorSetMovesAndFadesTogetherThenFadesBack() {
        FMGroupProxy groups = openMap().getFMGroupProxy();
        List<FMGroup> floors = Arrays.asList(groups.getFMGroup(1), groups.getFMGroup(2));
        FMGroupAnimatorSet set = new FMGroupAnimatorSet(map);
        set.setTargets(new ArrayList<>(floors));
        // The move (60 ms) and the fade to 0.5 (90 ms) start together, the fade to 0.8 follows,
        // and every target gets every step.
        set.play(new FMGroupAnimator(map).animateMove(new FMMapCoord(0, 0, 0), new FMMapCoord(4, 4, 8)).setDurationTime(60))
                .together(new FMGroupAnimator(map).animateAlpha(1, 0.5f).setDurationTime(90))
                .next(new FMGroupAnimator(map).animateAlpha(0.5f, 0.8f).setDurationTime(60));
        run(set);
        for (FMGroup floor : floors) {
            assertGroup(floor, 4, 4, 8, 0.8f);
        }
        // Played again, the set refuses steps given while it runs and plays its own to the end.
        set.start();
        // Had this fade to 0 been taken, the floors would end at alpha 0; the checks below expect
        // 0.8 again.
        set.nexts(list(new FMGroupAnimator(map).animateAlpha(0.8f, 0).setDurationTime(60)));
        // No listener is set in this test, so heard is empty and await waits on isAnimating.
        await(set);
        for (FMGroup floor : floors) {
            assertGroup(floor, 4, 4, 8, 0.8f);
        }
    }

    @Test
    public void J24_nodeAnimatorsMoveMarkersAndPathAnimatorWalksThereAndBack() {
        FMLayerProxy proxy = openMap().getFMLayerProxy();
        FMImageMarker pin = pin(20, 20, 2);
        FMLocationMarker me = new FMLocationMarker(1, new FMMapCoord(40, 40, 0));
        proxy.getFMLocationLayer().addMarker(me);
        idle();
        // The lift and the walk overlap: lift is started, walk is run, and lift is awaited
        // afterwards.
        FMNodeAnimator lift = new FMNodeAnimator(map).moveOnZAxis(6).setTarget(pin).setDurationTime(100);
        FMNodeAnimator walk = new FMNodeAnimator(map).move(new FMMapCoord(40, 40, 0), new FMMapCoord(50, 30, 0))
                .setTarget(me).setDurationTime(100);
        walk.setOnFMAnimatorListener(listener);
        lift.start();
        run(walk);
        await(lift);
        // moveOnZAxis(6) from a start of 2 ends at height 6, both in the marker's offset and in
        // the engine's record.
        assertEquals(6, pin.getCustomHeightOffset(), 1e-4);
        assertEquals(6, Marker.get(pin.getHandle()).height, 1e-4);
        // The location marker ends at the walk's end point, (50, 30).
        assertEquals(50, Marker.get(me.getHandle()).x, 1e-4);
        assertEquals(30, Marker.get(me.getHandle()).y, 1e-4);

        heard.clear();
        // REVERSE with one repeat walks the line out and back again.
        FMPathAnimator path = walk().setRepeatMode(FMAnimator.REVERSE).setRepeatCount(1);
        path.setOnFMAnimatorListener(listener);
        Marker walker = Marker.get(path.getTarget().getHandle());
        List<float[]> seen = new ArrayList<>();
        long start = System.currentTimeMillis();
        path.start();
        // add always returns true, so the first half of the condition only samples the walker's
        // position and heading; the wait ends when "end" is heard.
        waitFor(() -> seen.add(new float[]{walker.x, walker.y, walker.angle}) && heard.contains("end"), 10);
        long took = System.currentTimeMillis() - start;
        // 19.2 m each way once the corner is rounded, at 60 ms a metre.
        assertTrue(took + " ms", took >= 2300 && took < 4000);
        int[] faced = new int[2];
        for (int i = 1; i < seen.size(); i++) {
            float[] last = seen.get(i - 1), now = seen.get(i);
            // The sum is NaN if any of x, y or the angle is NaN.
            assertFalse(Arrays.toString(now), Float.isNaN(now[0] + now[1] + now[2]));
            // On the northward leg, away from the corner: facing north there, south on the way back.
            if (now[0] > 29.99f && now[1] > 23 && now[1] < 29 && now[1] != last[1]) {
                // A falling y means the way back, where the heading is 180; on the way out it is
                // 0.
                boolean back = now[1] < last[1];
                faced[back ? 1 : 0]++;
                assertEquals(back ? 180 : 0, now[2], 1e-3);
            }
        }
        // Each direction must have been sampled at least once.
        assertTrue(Arrays.toString(faced), faced[0] > 0 && faced[1] > 0);
        // After the reverse, the marker is back at the start point.
        assertEquals(20, walker.x, 1e-4);
        assertEquals(20, walker.y, 1e-4);
        assertEquals("[start, end]", heard.toString());
    }

    @Test
    public void nodeAnimatorRepeatsReversedAndRestarted() {
        openMap();
        FMImageMarker pin = pin(20, 20, 2);
        // Reversed with one repeat, the height goes from 2 up to 6 and back, ending at 2.
        run(new FMNodeAnimator(map).moveOnZAxis(6).setRepeatMode(FMAnimator.REVERSE).setRepeatCount(1).setTarget(pin).setDurationTime(60));
        assertEquals(2, Marker.get(pin.getHandle()).height, 1e-4);
        // Without REVERSE, two repeats still end at the target height 5, both in the engine record
        // and in the marker's offset.
        run(new FMNodeAnimator(map).moveOnZAxis(5).setRepeatCount(2).setTarget(pin).setDurationTime(60));
        assertEquals(5, Marker.get(pin.getHandle()).height, 1e-4);
        assertEquals(5, pin.getCustomHeightOffset(), 1e-4);
        // Reversed from height 0, the second cycle comes back down to 0.
        FMImageMarker low = pin(30, 30, 0);
        // Reversed from 0, the height goes up to 6 and returns to 0.
        run(new FMNodeAnimator(map).moveOnZAxis(6).setRepeatMode(FMAnimator.REVERSE).setRepeatCount(1).setTarget(low).setDurationTime(60));
        assertEquals(0, Marker.get(low.getHandle()).height, 1e-4);
    }
}
