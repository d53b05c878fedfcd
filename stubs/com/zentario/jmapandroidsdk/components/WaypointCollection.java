// Stand-in for the map SDK's collection of the Waypoints on one Map.
package com.zentario.jmapandroidsdk.components;

import java.util.ArrayList;

public class WaypointCollection {
    private final ArrayList<Waypoint> waypoints = new ArrayList<>();

    void add(Waypoint waypoint) {
        waypoints.add(waypoint);
    }

    public Waypoint[] getAll() {
        return waypoints.toArray(new Waypoint[0]);
    }
}
