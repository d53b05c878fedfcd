// Stand-in for the map server: a small HTTP server on 127.0.0.1 and a free port that holds one customer's
// venue geofences and answers the kit's two GETs for them in compact one-line JSON, 404 for any other path.
package com.zentario.mapserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Binding port 0 lets the system choose a free port, which getUrl reads back once the constructor
 * has started the server. addGeofence and addGeofenceInstance append to the two arrays that answer
 * serializes for the matching GETs, so later additions appear in later responses; all three lock
 * the MapServer instance.
 */
public class MapServer {
    private final HttpServer server;
    private final String venuePath;
    private final JsonArray geofences = new JsonArray();
    private final JsonArray geofenceInstances = new JsonArray();

    public MapServer(int customerId, int venueId) throws IOException {
        venuePath = "/JACS/api/customer/" + customerId + "/venue/" + venueId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addGeofence(int id, String name, String color) {
        JsonObject geofence = new JsonObject();
        geofence.addProperty("id", id);
        geofence.addProperty("name", name);
        geofence.addProperty("color", color);
        geofences.add(geofence);
    }

    /** Adds a GeoJSON Polygon feature on the Map mapId whose outer ring is the given [x, y] points. */
    public synchronized void addGeofenceInstance(int parentId, int instanceId, String name, int mapId, double[][] ring) {
        JsonObject parent = new JsonObject();
        parent.addProperty("id", parentId);
        JsonObject properties = new JsonObject();
        properties.add("parent", parent);
        properties.addProperty("instanceId", instanceId);
        properties.addProperty("instanceName", name);
        properties.addProperty("mapId", mapId);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "Polygon");
        geometry.add("coordinates", new Gson().toJsonTree(new double[][][]{ring}));
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("properties", properties);
        feature.add("geometry", geometry);
        geofenceInstances.add(feature);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonObject();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        if (path.equals(venuePath + "/geofence/full")) {
            body.add("items", geofences);
        } else if (path.equals(venuePath + "/geofence-instance/full")) {
            body.addProperty("type", "FeatureCollection");
            body.add("features", geofenceInstances);
        } else {
            status = 404;
            body.addProperty("error", "not found: " + path);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
