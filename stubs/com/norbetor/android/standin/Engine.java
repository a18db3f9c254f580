/*
 * Stand-in (test host, not product code) for the native engine FMKernel, which cannot be had. This is
 * the shared state of the engine stand-in: the handles it gives out, the map files it has read, and
 * the licence switch. The Robolectric shadows of the Jni* classes (Shadow*.java beside the classes
 * they shadow) answer through it.
 */
package com.norbetor.android.standin;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Engine {

    private static volatile boolean licenceAccepted;
    private static final AtomicLong nextHandle = new AtomicLong(1000);
    private static final ConcurrentHashMap<Long, Object> objects = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, MapFile> mapFiles = new ConcurrentHashMap<>();

    private Engine() {
    }

    /**
     * The engine checks the SDK key (JniSearch.initRC, JniView.initView) and refuses every key unless a
     * test's own call has set it to accept. Nothing outside the tests calls this.
     */
    public static void acceptLicence(boolean accept) {
        licenceAccepted = accept;
    }

    public static boolean licenceAccepted() {
        return licenceAccepted;
    }

    /** Gives a new non-zero handle for an engine object. Handles are never reused. */
    public static long register(Object object) {
        long handle = nextHandle.incrementAndGet();
        objects.put(handle, object);
        return handle;
    }

    /** The object behind a handle, or null when the handle is 0, released or of another kind. */
    public static <T> T get(long handle, Class<T> type) {
        Object object = objects.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    public static void release(long handle) {
        objects.remove(handle);
    }

    /** The map file at the path, read once per modification time; null when it cannot be read. */
    public static MapFile mapFile(String path) {
        try {
            java.io.File file = new java.io.File(path);
            String key = path + "@" + file.lastModified();
            MapFile map = mapFiles.get(key);
            if (map == null) {
                map = MapFile.read(file);
                mapFiles.put(key, map);
            }
            return map;
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
    }
}
