package com.zentario.geofencekit;

import com.zentario.jmapandroidsdk.components.Venue;

import java.util.ArrayList;

/**
 * A parent Geofence as sent by the server: an ID, a name and a colour, with the GeofenceInstances
 * (one polygon on one Map each) that getGeofences attaches to it.
 */
public class Geofence {
    private int id;
    private String name;
    /**
     * Colour as a "#RRGGBB" text; may be null.
     */
    private String color;
    // Not part of the server's JSON; filled by addInstance.
    private transient ArrayList<GeofenceInstance> geofenceInstances = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public ArrayList<GeofenceInstance> getGeofenceInstances() {
        return geofenceInstances;
    }

    /**
     * Creates a GeofenceInstance of this Geofence from a feature of the geofence instances response.
     *
     * @param feature - GeoJSON feature describing the GeofenceInstance
     * @param venue - Venue holding the Map the feature is on
     */
    void addInstance(GeofenceInstancesResponse.Feature feature, Venue venue) {
        geofenceInstances.add(new GeofenceInstance(this, feature, venue));
    }
}
