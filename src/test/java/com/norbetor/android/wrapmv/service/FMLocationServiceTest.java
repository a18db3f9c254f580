package com.norbetor.android.wrapmv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.standin.MacLookupServer;
import com.norbetor.android.standin.PositioningServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FMLocationServiceTest {

    static final String MAC = "AA:BB:CC:00:00:07";
    private Application app;
    private PositioningServer positioning;
    private MacLookupServer macs;

    /** A device on the venue's WiFi (10.0.0.7, leased to MAC), with location permission and sensors. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FMMapSDK.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.0.7"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        macs = new MacLookupServer();
        macs.lease("10.0.0.7", MAC.toLowerCase());
        FMMacService.URL_MAC = macs.url;
        positioning = new PositioningServer();
        FMLocationService.URL_MAP_INFO = positioning.url + "GetDetailMapInfoWithJson";
        FMLocationService.URL_POSITION_INFO = positioning.url + "GetTagStatusExtendWithJson?tagMac=";
    }

    @After
    public void tearDown() {
        FMLocationService.instance().destroy();
        positioning.stop();
        macs.stop();
    }

    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void J40_wifiPositionsAndHeadingReachTheListener() throws Exception {
        Files.write(new File(FMDataManager.getCacheDirectory() + "coord_transform.json").toPath(),
                "{\"ypimage\": [{\"id\": 3, \"mapId\": \"79981\", \"groupId\": 1, \"originX\": 12188200, \"originY\": 2071200}]}".getBytes(StandardCharsets.UTF_8));
        positioning.addMap(3, 200, 100, 0.5, 0.5);
        positioning.measure(MAC, 3, 40, 60, -50);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(magnetic);
        List<FMTotalMapCoord> heard = new CopyOnWriteArrayList<>();
        float[] angle = new float[1];
        FMLocationService service = FMLocationService.instance();
        service.registerListener((type, last, current, a) -> {
            assertEquals(FMLocationService.TYPE_WIFI, type);
            heard.add(current);
            angle[0] = a;
        });
        assertEquals(MAC, FMMacService.instance().getMacAddress(app));
        service.init(app);
        assertFalse(service.start());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(service.start());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{-30, 0, -40}).build());
        waitFor(() -> !heard.isEmpty(), 15);
        assertEquals("79981", heard.get(0).getMapId());
        assertEquals(12188220, heard.get(0).getMapCoord().x, 1e-9);
        assertEquals(2071230, heard.get(0).getMapCoord().y, 1e-9);
        assertEquals(270, angle[0], 0.01);

        positioning.measure(MAC, 3, 60, 60, -50);
        waitFor(() -> heard.get(heard.size() - 1).getMapCoord().x == 12188230, 5);
    }
}
