/*
 * Stand-in (test host, not product code) for the map server and the statistics collector that the SDK
 * reaches through FMHttpUtils (FMDataManager.ServerUrl, FMCollectManager.CollectUrl): a small HTTP
 * server on 127.0.0.1 and a free port, started and stopped by the tests. It serves the files it is
 * given under /api-s/ (theme packages webtheme/<id>/<id>.zip, map files in the engine stand-in's JSON
 * format), records the form fields posted to sdk/collect, and always refuses the key-checked calls
 * (sdk/recentVersion/<id>, sdk/auth/obtainMapRoute) with {"error_code":2062}. Anything else is 404
 * with an empty body.
 */
package com.norbetor.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MapServer implements Closeable {

    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The form fields of each post to sdk/collect, in the order received. */
    public final List<Map<String, String>> collected = new CopyOnWriteArrayList<>();
    /** Replies wait until this latch is open (a test may close it to keep a request in flight). */
    public volatile CountDownLatch hold = new CountDownLatch(0);

    public MapServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(threads);
        server.start();
    }

    /** The address of a path under the server's root, e.g. url("") for FMDataManager.ServerUrl. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api-s/" + path;
    }

    /** Serves the data at the path (under /api-s/). */
    public void put(String path, byte[] data) {
        files.put("/api-s/" + path, data);
    }

    /** Serves a zip of the given entries (name, text, name, text, ...) at the path. */
    public void putZip(String path, String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        put(path, bytes.toByteArray());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            hold.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (path.contains("sdk/recentVersion/") || path.endsWith("sdk/auth/obtainMapRoute")) {
            reply(exchange, 403, "{\"error_code\":2062}".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("sdk/collect") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> fields = new HashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            collected.add(fields);
            reply(exchange, 200, "{\"success\":true}".getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] data = files.get(path);
            reply(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length); // 0: chunked, an empty body still comes as an empty stream
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    @Override
    public void close() {
        hold.countDown();
        server.stop(0);
        threads.shutdownNow();
    }
}
