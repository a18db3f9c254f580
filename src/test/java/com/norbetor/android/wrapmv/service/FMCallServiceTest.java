/*
 * Runs the position call service and standalone position clients against a local position server
 * and a MAC lookup server. It checks that uploads from two devices reach each other and the
 * listener, that walking distance is tested between tracked positions, that replies split or
 * merged in transit are parsed, and that it fails as expected when used before start. Addresses
 * must be added to the monitored set before positions for them can be read, and each test ends by
 * destroying the service and stopping both servers.
 */
package com.norbetor.android.wrapmv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.MacLookupServer;
import com.norbetor.android.standin.PositionSocketServer;
import com.norbetor.android.wrapmv.FMZoneManager;
import com.norbetor.android.wrapmv.VenueTestCase;
import com.norbetor.android.wrapmv.entity.FMZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FMCallServiceTest extends VenueTestCase {

    private Application app;
    private PositionSocketServer server;
    private MacLookupServer macs;
    private final FMCallService service = FMCallService.instance();

    @Before
    public void setUpServers() throws Exception {
        app = activity.getApplication();
        macs = new MacLookupServer();
        // The MAC service's lookup URL is a static field, so it is pointed at this test's lookup
        // server before anything reads it.
        FMMacService.URL_MAC = macs.url;
        server = new PositionSocketServer();
        service.init(app);
    }

    @After
    public void tearDownServers() throws Exception {
        service.destroy();
        server.stop();
        macs.stop();
    }

    FMCallServiceConfiguration config(int port) {
        FMCallServiceConfiguration config = new FMCallServiceConfiguration();
        config.SERVER_HOST = "127.0.0.1";
        config.SERVER_PORT = port;
        // Both rates are set to 20, so that uploads and reads come often enough for the waits
        // below to succeed.
        config.UPLOAD_RATE = 20;
        config.ACQUIRE_RATE = 20;
        return config;
    }

    /**
     * Device A (in the aquarium's upper floor) goes through FMCallService, device B (at the pavilion
     * outside) has its own client; each tracks the other, and A tests the walking distance to B.
     */
    @Test
    public void J41_twoDevicesUploadPositionsAndReadEachOthers() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        service.registerCallServiceListener((mac, coord) -> heard.add(mac + "@" + coord.getMapCoord().x));
        assertTrue(service.start(config(server.port)));
        FMPositionClient deviceB = new FMPositionClient();
        deviceB.start(app, config(server.port));
        service.addMonitoredMacAddress("A");
        service.addMonitoredMacAddress("B");
        deviceB.addMonitoredMacAddress("A");
        // B is monitored but nothing has been uploaded for it yet, so its position is still null.
        assertNull(service.getPosition("B"));

        service.uploadPosition("A", at("79981", 2, 12188250, 2071280));
        deviceB.putToUploadPool("B", at("79980", 1, 12188450, 2071150));
        waitFor(() -> service.getPosition("A") != null && service.getPosition("B") != null
                && deviceB.getPosition("A") != null, 10);
        FMTotalMapCoord a = deviceB.getPosition("A");
        assertEquals("79981", a.getMapId());
        assertEquals(2, a.getGroupId());
        assertEquals(2071280, a.getMapCoord().y, 0);
        assertEquals(12188450, service.getPosition("B").getMapCoord().x, 0);
        // A's own listener heard B's upload, so reports reach the listener as well as being
        // stored.
        assertTrue(heard.contains("B@1.218845E7"));
        FMTotalMapCoord copy = a.clone();
        copy.getMapCoord().x = 0;
        // Changing the clone's coordinate leaves the original's x at 12188250, so clone gives a
        // separate coordinate object.
        assertEquals(12188250, a.getMapCoord().x, 0);
        deviceB.destroy();
        Engine.acceptLicence(true);
        // A's and B's positions are the ends of the route in FMNaviAnalysisHelperTest, about
        // 489.72 m long, so the test passes at 490 and fails at 480.
        assertTrue(service.testDistance("A", "B", 490));
        assertFalse(service.testDistance("A", "B", 480));

        // a server whose replies come two in one piece, and one in two pieces
        try (ServerSocket raw = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
            // The client is given three monitored addresses before it starts, so that it reads all
            // three replies.
            FMPositionClient deviceC = new FMPositionClient();
            deviceC.addMonitoredMacAddress("D");
            deviceC.addMonitoredMacAddress("E");
            deviceC.addMonitoredMacAddress("F");
            deviceC.start(app, config(raw.getLocalPort()));
            raw.setSoTimeout(5000);
            // The client's two connections are both accepted; a backlog of 2 and the 5 s timeout
            // keep accept from waiting forever if a connection never arrives.
            List<OutputStream> outs = list(raw.accept().getOutputStream(), raw.accept().getOutputStream());
            String d = reply("D"), e = reply("E"), f = reply("F");
            for (OutputStream out : outs) {
                // Each connection first gets D's and E's replies in one write, plus the first 20
                // characters of F's reply.
                out.write((d + e + f.substring(0, 20)).getBytes(StandardCharsets.UTF_8));
            }
            // The pause lets the client read the cut-off piece on its own before the rest of F's
            // reply arrives.
            Thread.sleep(200);
            for (OutputStream out : outs) {
                out.write(f.substring(20).getBytes(StandardCharsets.UTF_8));
            }
            waitFor(() -> deviceC.getPosition("D") != null && deviceC.getPosition("E") != null
                    && deviceC.getPosition("F") != null, 10);
            deviceC.destroy();
        }
    }

    private static String reply(String mac) {
        // A reply is one JSON object with no separator, so the client must find where one object
        // ends in the stream.
        return "{\"type\":1,\"groupId\":1,\"mac_address\":\"" + mac + "\",\"mapId\":\"79980\",\"posX\":\"1.0\",\"posY\":\"2.0\"}";
    }

    @Test
    public void lookupsNeedAMonitoredAddressAndARunningServiceThatReachedTheServer() throws Exception {
        try {
            // An empty address is rejected with a NullPointerException.
            service.addMonitoredMacAddress("");
            fail();
        } catch (NullPointerException expected) {
        }
        service.addMonitoredMacAddress("B");
        try {
            // B is monitored, but the service has not been started, so the lookup throws with this
            // message.
            service.getPosition("B");
            fail();
        } catch (RuntimeException expected) {
            assertEquals("the call server is not start...", expected.getMessage());
        }
        try {
            // C was never monitored, so the lookup is rejected as an argument error.
            service.getPosition("C");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The distance test by address throws its own "closed" message when the service is not
            // running.
            service.testDistance("B", "C", 5);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("server is closed...", expected.getMessage());
        }
        // The overload taking a coordinate returns false for a null address instead of throwing.
        assertFalse(service.testDistance(null, at("79980", 1, 0, 0), 5));

        // With the server stopped, start still returns true, and the client must then stop running
        // on its own within 15 s.
        server.stop();
        FMPositionClient client = new FMPositionClient();
        assertTrue(client.start(app, config(server.port)));
        waitFor(() -> !client.isRunning(), 15);
    }

    @Test
    public void zoneManagerReportsTheZoneOfThisDevicesTrackedPosition() throws Exception {
        macs.lease("0.0.0.0", "cc:00:00:00:00:01");
        service.addMonitoredMacAddress("CC:00:00:00:00:01");
        assertTrue(service.start(config(server.port)));
        service.uploadPosition("CC:00:00:00:00:01", at("79980", 1, 12188100, 2071100));
        List<FMZone> zones = new CopyOnWriteArrayList<>();
        FMMapView view = new FMMapView(activity);
        // The zone is delivered to the callback asynchronously, so the test waits for it;
        // 12188100, 2071100 lies in Z1.
        FMZoneManager.getInstance().getCurrentZone(view.getFMMap(), zones::add);
        waitFor(() -> !zones.isEmpty(), 10);
        view.onDestroy();
        assertEquals("Z1", zones.get(0).getZoneCode());
    }
}
