// Stand-in for the map SDK's Map: one floor plan of a Venue, with its Waypoints. It renders nothing.
package com.zentario.jmapandroidsdk.components;

public class Map {
    public final int id;
    private final WaypointCollection waypoints = new WaypointCollection();

    public Map(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public WaypointCollection getWaypoints() {
        return waypoints;
    }
}
