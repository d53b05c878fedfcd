// Stand-in for the map SDK: a Venue component (Destination, Amenity, PathType) placed at Waypoints.
package com.zentario.jmapandroidsdk.components;

public abstract class Component {
    private final Waypoint[] waypoints;

    Component(Waypoint... waypoints) {
        this.waypoints = waypoints;
    }

    public Waypoint[] getWaypoints() {
        return waypoints;
    }
}
