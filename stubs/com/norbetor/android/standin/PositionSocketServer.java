/*
 * Stand-in (test host, not product code) for the venue's position socket server, which cannot be
 * had: a TCP server on 127.0.0.1. Clients send JSON objects back to back; a type-1 object (an upload)
 * is stored as the position of its mac_address, a type-2 object (a query) is answered with the
 * position stored for its mac_address, or with nothing when none is stored.
 */
package com.norbetor.android.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PositionSocketServer {

    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    public final Map<String, JsonObject> positions = new ConcurrentHashMap<>();
    public final int port;

    public PositionSocketServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        port = server.getLocalPort();
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    clients.add(client);
                    Thread serve = new Thread(() -> serve(client), "position-client");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "position-server");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket client) {
        try {
            JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            while (parser.hasNext()) {
                JsonObject message = parser.next().getAsJsonObject();
                String mac = message.get("mac_address").getAsString();
                if (message.get("type").getAsInt() == 1) {
                    positions.put(mac, message);
                } else if (positions.containsKey(mac)) {
                    out.write(positions.get(mac).toString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    public void stop() throws IOException {
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }
}
