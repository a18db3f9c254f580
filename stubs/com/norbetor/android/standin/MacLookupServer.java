/*
 * Stand-in (test host, not product code) for the venue's MAC lookup service
 * (dhcp/getMacAddressByIP), which cannot be had: a small HTTP server on 127.0.0.1 that answers
 * {"hardware": mac} for an IP address from its lease table (filled by the test), 404 for others.
 */
package com.norbetor.android.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MacLookupServer {

    private final HttpServer server;
    private final Map<String, String> leases = new ConcurrentHashMap<>();
    public final String url;

    public MacLookupServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dhcp/getMacAddressByIP", e -> {
            String query = e.getRequestURI().getQuery();
            String mac = query != null && query.startsWith("ip=") ? leases.get(query.substring(3)) : null;
            byte[] body = (mac == null ? "{\"error\":\"no lease\"}" : "{\"hardware\":\"" + mac + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            e.sendResponseHeaders(mac == null ? 404 : 200, body.length);
            try (OutputStream out = e.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dhcp/getMacAddressByIP?ip=";
    }

    public void lease(String ip, String mac) {
        leases.put(ip, mac);
    }

    public void stop() {
        server.stop(0);
    }
}
