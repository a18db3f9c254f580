package com.norbetor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.norbetor.android.data.FMCollectManager;
import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.data.FMMapHttpDataManager;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMKalman;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.MapView;
import com.norbetor.android.map.event.OnFMMapInitListener;
import com.norbetor.android.map.event.OnFMMapThemeListener;
import com.norbetor.android.map.FMMapUpgradeInfo;
import com.norbetor.android.map.FMYPTransformer;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.standin.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that need a map: the SDK initialised as an app does it, an Activity holding a map
 * view, the test map file (src/test/resources/maps/10001.fmap) at the SDK's path for map "10001", and
 * listeners that record what the map reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MapTestCase {

    protected static final String MAP_ID = "10001";

    protected ActivityController<Activity> controller;
    protected Activity activity;
    protected MapView mapView;
    protected FMMap map;
    protected String mapPath;
    /** What the init and theme listeners heard, e.g. "init:<path>", "fail:10", "theme:<path>". */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void setUpSdk() throws Exception {
        Engine.acceptLicence(false);
        // The SDK keeps one Kalman filter and one offset transformer a process; each test starts without them.
        ReflectionHelpers.setStaticField(FMKalman.class, "instance", null);
        ReflectionHelpers.setStaticField(FMYPTransformer.class, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[]{new Signature(Base64.decode(FMMapSDKTest.CERT, Base64.DEFAULT))};
        assertTrue(FMMapSDK.init(activity.getApplication()));
        // Each theme load posts statistics: no test reaches the addresses the code names, the map
        // server and the collector point at this machine (port 0 refuses at once; MapDataTest points
        // them at the map server stand-in).
        FMDataManager.ServerUrl = "http://127.0.0.1:0/api-s/";
        FMCollectManager.CollectUrl = FMDataManager.ServerUrl + "sdk/collect";
        mapPath = installMap(MAP_ID);
    }

    /** The test map file with that id (src/test/resources/maps) at the SDK's path for it; that path. */
    protected static String installMap(String id) throws Exception {
        File file = new File(FMMapHttpDataManager.getFMMapFilePath(id));
        file.getParentFile().mkdirs();
        try (InputStream in = MapTestCase.class.getResourceAsStream("/maps/" + id + ".fmap")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }

    /** A data file with that content in the SDK's cache directory; its path. */
    protected static String write(String name, String content) throws Exception {
        File file = new File(FMDataManager.getCacheDirectory() + name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    protected static FMMapCoord at(double x, double y) {
        return new FMMapCoord(x, y, 0);
    }

    @SafeVarargs
    protected static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @After
    public void tearDownMap() {
        if (mapView != null) {
            mapView.onDestroy();
            idle();
        }
        controller.pause().stop().destroy();
    }

    /** Puts a map view of the given kind on screen and records the map's listeners into events. */
    protected FMMap showMapView(MapView view) {
        mapView = view;
        activity.setContentView(view);
        map = view.getFMMap();
        map.setOnFMMapInitListener(new OnFMMapInitListener() {
            @Override
            public void onMapInitSuccess(String path) {
                events.add("init:" + path);
            }

            @Override
            public void onMapInitFailure(String path, int errorCode) {
                events.add("fail:" + errorCode);
            }

            @Override
            public boolean onUpgrade(FMMapUpgradeInfo upgradeInfo) {
                events.add("upgrade:" + upgradeInfo.getVersion());
                return true;
            }
        });
        map.setOnFMMapThemeListener(new OnFMMapThemeListener() {
            @Override
            public void onSuccess(String path) {
                events.add("theme:" + path);
            }

            @Override
            public void onFailure(String path, int errorCode) {
                events.add("themefail:" + errorCode);
            }
        });
        idle();
        return map;
    }

    /** The licence accepted, the test map opened in an FMMapView and its default theme loaded. */
    protected FMMap openMap() {
        Engine.acceptLicence(true);
        showMapView(new FMMapView(activity));
        map.openMapByPath(mapPath);
        waitFor(() -> map.themeIsLoadCompleted());
        return map;
    }

    /** Runs the main looper (frames, queued GL work, messages) for a short while of its clock. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles until the condition holds, for up to five seconds of real time (work on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        waitFor(condition, 5);
    }

    protected void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached; events " + events);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
