/*
 * Runs the location service on a simulated device that has WiFi, location permission, an
 * accelerometer and a magnetometer, against a local WiFi positioning server and a MAC lookup
 * server. GPS fixes, WiFi measurements and sensor readings are fused into positions and a heading,
 * which the registered listener receives. The service reads its URLs from static fields set in
 * setUp, and it must be initialised and have a connected WiFi network before start returns true.
 */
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
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.MacLookupServer;
import com.norbetor.android.standin.PositioningServer;
import com.norbetor.android.wrapmv.VenueTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FMLocationServiceTest extends VenueTestCase {

    /**
     * The lookup server stores the lower-case form, so the MAC service must return this upper-case
     * form for the assertion on it to pass.
     */
    static final String MAC = "AA:BB:CC:00:00:07";
    private Application app;
    private PositioningServer positioning;
    private MacLookupServer macs;

    /** A device on the venue's WiFi (10.0.0.7, leased to MAC), with location permission. */
    @Before
    public void setUpDevice() throws Exception {
        app = activity.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.0.7"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        macs = new MacLookupServer();
        macs.lease("10.0.0.7", MAC.toLowerCase());
        FMMacService.URL_MAC = macs.url;
        positioning = new PositioningServer();
        // The map-info and position URLs are static fields and must point at the local server
        // before init and start.
        FMLocationService.URL_MAP_INFO = positioning.url + "GetDetailMapInfoWithJson";
        FMLocationService.URL_POSITION_INFO = positioning.url + "GetTagStatusExtendWithJson?tagMac=";
    }

    @After
    public void tearDownDevice() {
        FMLocationService.instance().destroy();
        positioning.stop();
        macs.stop();
    }

    /** A GPS fix at the Web Mercator point (x, y), 5 m accurate. */
    void fix(double x, double y) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // This inverts spherical Web Mercator with half-circumference 20037508.34 m: longitude is
        // scaled linearly, so x = 20037508.34 gives 180°.
        location.setLongitude(x / 20037508.34 * 180);
        // Latitude uses the inverse Gudermannian, 2·atan(e^(πy/R)) − π/2, so y = 0 gives 0°.
        location.setLatitude(Math.toDegrees(2 * Math.atan(Math.exp(y / 20037508.34 * Math.PI)) - Math.PI / 2));
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * GPS inside the aquarium (snapped to its road and matched to the indoor map) and WiFi positions
     * settle the first location; then the WiFi position and the heading reach the listener. Walking
     * out to the entrance plaza, where WiFi is ignored, GPS positions win over the WiFi ones.
     */
    @Test
    public void J40_fusedGpsAndWifiPositionsAndHeadingReachTheListener() throws Exception {
        Engine.acceptLicence(true);
        // Area 3 of the positioning data is tied to floor 1 of map 79981, with its origin at
        // 12188200, 2071200.
        write("coord_transform.json", "{\"ypimage\": [{\"id\": 3, \"mapId\": \"79981\", \"groupId\": 1, \"originX\": 12188200, \"originY\": 2071200}]}");
        positioning.addMap(3, 200, 100, 0.5, 0.5);
        // The first expected position, 12188220, 2071230, equals the origin plus 40 × 0.5 and 60 ×
        // 0.5.
        positioning.measure(MAC, 3, 40, 60, -50);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(magnetic);
        List<String> heard = new CopyOnWriteArrayList<>();
        float[] angle = new float[1];
        FMLocationService service = FMLocationService.instance();
        service.registerListener((type, last, current, a) -> {
            heard.add(type + "@" + current.getMapId() + ":" + current.getMapCoord().x + "," + current.getMapCoord().y);
            angle[0] = a;
        });
        assertEquals(MAC, FMMacService.instance().getMacAddress(app));
        service.init(app);
        // Before WiFi is connected, start returns false even though init has run.
        assertFalse(service.start());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(service.start());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 0, 9.81f}).build());
        // With gravity straight down along z and the magnetic field along negative x, the expected
        // heading is 270°.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{-30, 0, -40}).build());
        for (int i = 0; i < 3; i++) {
            fix(12188250, 2071280);
        }
        waitFor(() -> !heard.isEmpty(), 15);
        // The three GPS fixes inside the aquarium help settle the first location, but the first
        // report carries the WiFi-derived position on map 79981, with type 1.
        assertEquals("1@79981:1.218822E7,2071230.0", heard.get(0));
        assertEquals(270, angle[0], 0.01);

        fix(12188100, 2071120);
        // The fix at y 2071120 is reported at 2071100 on the outdoor map, with type 0.
        fix(12188100, 2071120);
        idle();
        String plaza = "0@79980:1.21881E7,2071100.0";
        int at = heard.lastIndexOf(plaza);
        // If no plaza report has arrived yet, at is −1 and the wait is for four reports; the entry
        // four after the last plaza report must again be the plaza GPS position, not the WiFi one.
        waitFor(() -> heard.size() > at + 4, 10);
        assertEquals(plaza, heard.get(at + 4));
    }

    /** Started only after init; an app that destroys the service with its screen inits and starts it again. */
    @Test
    public void serviceStartsOnlyAfterInitAndAgainAfterDestroy() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FMLocationService service = FMLocationService.instance();
        // The shared instance may still be left destroyed by the other test, so start before init
        // returns false.
        assertFalse(service.start());
        service.init(app);
        assertTrue(service.start());
        // After destroy, the service must be initialised again before start returns true.
        service.destroy();
        service.init(app);
        assertTrue(service.start());
        assertTrue(service.isRunning());
    }
}
