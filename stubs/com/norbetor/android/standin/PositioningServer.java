/*
 * Stand-in (test host, not product code) for the venue's WiFi positioning web service
 * (ServiceApi.asmx), which cannot be had: a small HTTP server on 127.0.0.1. It keeps the maps of the
 * positioning system and the position last measured for each tag (given by the test) and answers
 * GetDetailMapInfoWithJson and GetTagStatusExtendWithJson?tagMac= with the JSON the SDK parses,
 * wrapped in the service's XML <string>.
 */
package com.norbetor.android.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PositioningServer {

    private final HttpServer server;
    private final List<Map<String, Object>> maps = new ArrayList<>();
    private final Map<String, Map<String, Object>> tags = new ConcurrentHashMap<>();
    public final String url;

    public PositioningServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ServiceApi.asmx/GetDetailMapInfoWithJson", e -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("ErrorCode", 0);
            synchronized (maps) {
                answer.put("MapDetail", new ArrayList<>(maps));
            }
            reply(e, answer);
        });
        server.createContext("/ServiceApi.asmx/GetTagStatusExtendWithJson", e -> {
            String query = e.getRequestURI().getQuery();
            String mac = query != null && query.startsWith("tagMac=") ? query.substring(7) : "";
            Map<String, Object> tag = tags.get(mac);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("ErrorCode", tag == null ? 1 : 0);
            if (tag == null) {
                answer.put("ErrorText", "unknown tag " + mac);
            } else {
                answer.putAll(tag);
            }
            reply(e, answer);
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ServiceApi.asmx/";
    }

    /** A map of the positioning system: its size and the scale from its plane to map units. */
    public void addMap(int id, int width, int height, double scaleX, double scaleY) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("Id", id);
        map.put("MapWidth", width);
        map.put("MapHeight", height);
        map.put("Scale_X", scaleX);
        map.put("Scale_Y", scaleY);
        synchronized (maps) {
            maps.add(map);
        }
    }

    /** The position the positioning system measured for a tag (device MAC address). */
    public void measure(String tagMac, int mapId, double x, double y, int maxRssi) {
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("MapId", mapId);
        tag.put("X", x);
        tag.put("Y", y);
        tag.put("MaxRssi", maxRssi);
        tags.put(tagMac, tag);
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange e, Map<String, Object> answer) throws IOException {
        String json = new Gson().toJson(answer).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
                + json + "</string>").getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        e.sendResponseHeaders(200, body.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(body);
        }
    }
}
