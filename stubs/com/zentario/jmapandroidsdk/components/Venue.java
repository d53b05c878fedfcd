// Stand-in for the map SDK's Venue: its Maps and the components placed on them.
package com.zentario.jmapandroidsdk.components;

import android.graphics.PointF;

public class Venue {
    private final int id;
    private final MapCollection maps;
    private final ComponentCollection<Destination> destinations;
    private final ComponentCollection<Amenity> amenities;
    private final ComponentCollection<PathType> pathTypes;

    public Venue(int id, Map[] maps, Destination[] destinations, Amenity[] amenities, PathType[] pathTypes) {
        this.id = id;
        this.maps = new MapCollection(maps);
        this.destinations = new ComponentCollection<>(destinations);
        this.amenities = new ComponentCollection<>(amenities);
        this.pathTypes = new ComponentCollection<>(pathTypes);
    }

    public int getId() {
        return id;
    }

    public MapCollection getMaps() {
        return maps;
    }

    public ComponentCollection<Destination> getDestinations() {
        return destinations;
    }

    public ComponentCollection<Amenity> getAmenities() {
        return amenities;
    }

    public ComponentCollection<PathType> getPathTypes() {
        return pathTypes;
    }

    /** The Waypoint of any Map of this Venue nearest to the point, by straight-line distance. */
    public Waypoint getClosestWaypointToCoordinate(PointF point) {
        Waypoint closest = null;
        for (Map map : maps.getAll()) {
            closest = closest(point.x, point.y, map.getWaypoints().getAll(), closest);
        }
        return closest;
    }

    /** The Waypoint of the array nearest to the given Waypoint, or null when there is none. */
    public Waypoint getClosestWaypointInArrayToWaypoint(Waypoint waypoint, Waypoint[] waypoints) {
        if (waypoint == null) {
            return null;
        }
        return closest(waypoint.getCoordinates()[0], waypoint.getCoordinates()[1], waypoints, null);
    }

    private static Waypoint closest(float x, float y, Waypoint[] waypoints, Waypoint closest) {
        for (Waypoint waypoint : waypoints) {
            if (closest == null || waypoint.distanceTo(x, y) < closest.distanceTo(x, y)) {
                closest = waypoint;
            }
        }
        return closest;
    }
}
