/*
 * Tests map and theme data against a local MapServer that each test points the SDK's server and
 * collector addresses at. It covers opening maps by id, file downloads, upgrade prompts, theme
 * packages, device statistics and the local data files. Download callbacks arrive on other threads
 * and go into heard, map listeners go into events, and waitFor idles the looper until the expected
 * entry appears. The server refuses the key-checked calls, so several tests call the SDK's private
 * download step by reflection or hand messages to the map themselves.
 */
package com.norbetor.android.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.MapTestCase;
import com.norbetor.android.data.FMCollectManager;
import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.data.FMMapHttpDataManager;
import com.norbetor.android.data.FMThemeHttpDataManager;
import com.norbetor.android.data.OnFMDownloadProgressListener;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Map and theme data from the map server stand-in, statistics, local data. */
public class MapDataTest extends MapTestCase {

    /**
     * A new server for each test, closed in stopServer.
     */
    private MapServer server;
    /** What listeners called on the download threads heard. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final OnFMDownloadProgressListener progress = new OnFMDownloadProgressListener() {
        @Override
        public void onProgress(long done, long total) {
            heard.add("progress:" + done + "/" + total);
        }

        @Override
        public void onCompleted(String path) {
            heard.add("completed:" + path);
        }

        @Override
        public void onFailure(String path, int errorCode) {
            heard.add("failure:" + errorCode);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new MapServer();
        // This runs after setUpSdk, replacing its refusing addresses with this server.
        FMDataManager.ServerUrl = server.url("");
        FMCollectManager.CollectUrl = server.url("sdk/collect");
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void J04_openMapByIdIsRefusedByTheServerAndOpensTheLocalFileOffline() throws Exception {
        byte[] local = Files.readAllBytes(new File(mapPath).toPath());
        Engine.acceptLicence(true);
        showMapView(new FMMapView(activity));
        // The server refuses the key check, so opening fails with 2062 and the local file is left
        // as it was.
        map.openMapById(MAP_ID, false);
        waitFor(() -> events.contains("fail:2062"));
        assertTrue(ShadowLog.getLogsForTag("FMMapSDK--FMMapSDK").stream().anyMatch(l -> l.msg.startsWith("Authentication Error")));
        assertArrayEquals(local, Files.readAllBytes(new File(mapPath).toPath()));

        // The callback receives the local and the server version; here the local file is at 3 and
        // the server answers 0.
        FMMapHttpDataManager.getDataManager().checkDataVersion(activity, mapPath, (old, now) -> heard.add(old + "->" + now));
        waitFor(() -> heard.contains("3->0"));

        // With no active network, opening by id goes straight to the local file and succeeds.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        map.openMapById(MAP_ID, false);
        waitFor(() -> events.contains("init:" + mapPath));
    }

    /**
     * The route call that hands downloadMapFile its address is key-checked and always refused, so the
     * SDK's own (private) download step is called with the stand-in's address of the file.
     */
    private void download(String path) throws Exception {
        // The parameter types must match the private method exactly, or getDeclaredMethod throws
        // NoSuchMethodException.
        Method method = FMMapHttpDataManager.class.getDeclaredMethod("downloadMapFile", String.class, String.class,
                int.class, boolean.class, OnFMDownloadProgressListener.class, Handler.class);
        method.setAccessible(true);
        // Results are posted to the map's messageHandler, which is how events hears init or fail.
        method.invoke(FMMapHttpDataManager.getDataManager(), server.url(path), MAP_ID, 0, true, progress, map.messageHandler);
    }

    @Test
    public void downloadedMapFileReplacesTheTempFileAndOpens() throws Exception {
        byte[] file = Files.readAllBytes(new File(mapPath).toPath());
        server.put("maps/10001.fmap", file);
        server.put("maps/empty.fmap", new byte[0]);
        // Removing the local file makes the first open fail, so the download below is what
        // supplies the map.
        FMMapHttpDataManager.getDataManager().deleteLocalData(MAP_ID);
        Engine.acceptLicence(true);
        showMapView(new FMMapView(activity));
        map.openMapById(MAP_ID, false);
        waitFor(() -> events.contains("fail:2062"));

        download("maps/10001.fmap");
        waitFor(() -> events.contains("init:" + mapPath));
        assertArrayEquals(file, Files.readAllBytes(new File(mapPath).toPath()));
        // The download is written beside the map as "_temp" and must be gone once it has replaced
        // the map file.
        assertFalse(new File(mapPath + "_temp").exists());
        // The last progress report is the full length, followed by completion with the final path.
        assertEquals(Arrays.asList("progress:" + file.length + "/" + file.length, "completed:" + mapPath),
                heard.subList(heard.size() - 2, heard.size()));

        download("maps/empty.fmap");
        // An empty body fails with 11, a file the server lacks fails with 100, and neither touches
        // the map already in place.
        waitFor(() -> events.contains("fail:11"));
        download("maps/none.fmap");
        waitFor(() -> events.contains("fail:100"));
        assertArrayEquals(file, Files.readAllBytes(new File(mapPath).toPath()));
    }

    @Test
    public void newerVersionAsksTheAppAndItsUpgradeMeetsTheRefusedRoute() {
        Engine.acceptLicence(true);
        showMapView(new FMMapView(activity));
        map.openMapById(MAP_ID, false);
        waitFor(() -> events.contains("fail:2062"));
        events.clear();
        // What requestMapVersion sends for a newer online version without auto-upgrade; the stand-in
        // refuses the key-checked version call, so the message is handed to the map here.
        Message message = map.messageHandler.obtainMessage(FMMap.NEED_UPDATE_MAP);
        Bundle data = new Bundle();
        data.putString("MAP_ID", MAP_ID);
        data.putBoolean("MAP_NEED_UPGRADE", true);
        data.putInt("MAP_VERSION", 5);
        data.putBoolean("MAP_NEED_NOTIFY", true);
        message.setData(data);
        message.sendToTarget();
        idle();
        // onUpgrade was called with version 5 from the message data.
        assertEquals(Arrays.asList("upgrade:5"), events);

        FMMapUpgradeInfo info = new FMMapUpgradeInfo();
        info.mapId = MAP_ID;
        info.version = 5;
        // The upgrade goes through the refused route, so both the download listener and the map
        // see 2062, and the local file stays.
        map.upgrade(info, progress);
        waitFor(() -> events.contains("fail:2062"));
        assertEquals(Arrays.asList("failure:2062"), heard);
        assertTrue(new File(mapPath).exists());
    }

    @Test
    public void unreachableServerLeavesTheLocalFileToDecide() throws Exception {
        byte[] local = Files.readAllBytes(new File(mapPath).toPath());
        // With the server closed and no local file, opening fails with 100; once the file is
        // written back, the same call opens it.
        server.close();
        Engine.acceptLicence(true);
        showMapView(new FMMapView(activity));
        FMMapHttpDataManager.getDataManager().deleteLocalData(MAP_ID);
        map.openMapById(MAP_ID, true);
        waitFor(() -> events.contains("fail:100"));

        Files.write(new File(mapPath).toPath(), local);
        map.openMapById(MAP_ID, true);
        waitFor(() -> events.contains("init:" + mapPath));
    }

    @Test
    public void loadThemeByIdDownloadsUnpacksAndLoadsIt() throws Exception {
        // A package holding the theme file and one image.
        server.putZip("webtheme/9001/9001.zip", "9001.theme", "{\"theme\":9001}", "images/bg.txt", "bg");
        openMap();
        events.clear();
        String dir = FMThemeHttpDataManager.getFMThemeFileDirectory("9001");
        new File(dir).mkdirs();
        map.loadThemeById("9001");
        waitFor(() -> !events.isEmpty());
        // On success the listener gets the theme directory plus "9001.theme".
        assertEquals(Arrays.asList("theme:" + dir + "9001.theme"), events);
        assertEquals("9001", map.getCurrentThemeId());
        assertTrue(new File(dir, "images/bg.txt").exists());

        map.loadThemeById("9002");
        // The server has no package for 9002, so loading fails with 21.
        waitFor(() -> events.contains("themefail:21"));
    }

    @Test
    public void unreadableThemePackageFailsOnceAndDestroyCancelsADownload() throws Exception {
        server.put("webtheme/9003/9003.zip", "not a zip".getBytes());
        server.putZip("webtheme/9001/9001.zip", "9001.theme", "{\"theme\":9001}");
        openMap();
        events.clear();
        map.loadThemeById("9003");
        waitFor(() -> !events.isEmpty());
        idle();
        // The extra idle lets any second report arrive; only one failure, 20, is heard.
        assertEquals(Arrays.asList("themefail:20"), events);

        // The latch holds the server's answer until the view is destroyed, so the download is
        // still running at onDestroy.
        server.hold = new CountDownLatch(1);
        map.loadThemeById("9001");
        mapView.onDestroy();
        server.hold.countDown();
        // Sleeps in real time so the released download thread can finish before the file check.
        Thread.sleep(300);
        assertFalse(new File(FMThemeHttpDataManager.getFMThemeFilePath("9001")).exists());
    }

    @Test
    public void J31_deviceStatisticsArePostedAfterTheThemeLoads() {
        openMap();
        // Statistics are posted only after a theme has loaded, which openMap waits for.
        waitFor(() -> !server.collected.isEmpty());
        Map<String, String> posted = server.collected.get(0);
        assertEquals(FMMapSDK.getSDKKey(), posted.get("appKey"));
        assertEquals(FMMapSDK.getVersion(), posted.get("sdkVersion"));
        assertEquals("Android_" + Build.VERSION.RELEASE, posted.get("os"));
        assertEquals(Build.MODEL, posted.get("device"));
    }

    @Test
    public void J32_localDataPathsExistsAndDelete() throws Exception {
        FMMapHttpDataManager maps = FMMapHttpDataManager.getDataManager();
        // Map files lie at the resource directory, then the id as a directory, then the id with
        // ".fmap".
        assertEquals(FMDataManager.getFMMapResourceDirectory() + "10001/10001.fmap", mapPath);
        assertTrue(maps.isExists(MAP_ID));
        assertEquals(new File(mapPath), maps.getLocalData(MAP_ID));
        maps.deleteLocalData(MAP_ID);
        assertFalse(maps.isExists(MAP_ID));
        assertNull(maps.getLocalData(MAP_ID));
        // Deleting a map's data also removes its directory.
        assertFalse(new File(FMMapHttpDataManager.getFMMapFileDirectory(MAP_ID)).exists());

        File other = new File(FMMapHttpDataManager.getFMMapFilePath("10002"));
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), new byte[]{1});
        maps.deleteAllLocalData();
        // Deleting all local data empties the resource directory, including a map this test never
        // opened.
        assertEquals(0, new File(FMDataManager.getFMMapResourceDirectory()).list().length);

        FMThemeHttpDataManager themes = FMThemeHttpDataManager.getDataManager();
        File theme = new File(FMThemeHttpDataManager.getFMThemeFilePath("9001"));
        theme.getParentFile().mkdirs();
        Files.write(theme.toPath(), new byte[]{1});
        assertEquals(theme, themes.getLocalData("9001"));
        assertNull(themes.getLocalData("9002"));
        File zip = new File(themes.getFMThemePackagePath("9001"));
        Files.write(zip.toPath(), new byte[]{1});
        themes.deleteLocalData("9001");
        // Deleting a theme removes its file, its directory and its package zip.
        assertFalse(theme.exists() || theme.getParentFile().exists() || zip.exists());
        assertNull(themes.getLocalData("9001"));
    }
}
