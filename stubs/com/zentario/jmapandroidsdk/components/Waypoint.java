// Stand-in for the map SDK's Waypoint: a point on one Map, kept in that Map's Waypoints.
package com.zentario.jmapandroidsdk.components;

public class Waypoint {
    private final Map map;
    private final Float[] coordinates;

    public Waypoint(Map map, float x, float y) {
        this.map = map;
        this.coordinates = new Float[]{x, y};
        map.getWaypoints().add(this);
    }

    public Map getMap() {
        return map;
    }

    public Float[] getCoordinates() {
        return coordinates;
    }

    float distanceTo(float x, float y) {
        return (float) Math.hypot(coordinates[0] - x, coordinates[1] - y);
    }
}
