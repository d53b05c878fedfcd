package com.zentario.geofencekit;

import android.support.annotation.Nullable;

/**
 * The Geofences of a Venue, read by Gson from the "items" part of the geofence parents response.
 */
public class GeofenceCollection {
    private Geofence[] items = new Geofence[0];

    /**
     * @return Geofence[] - All Geofences of the Venue
     */
    public Geofence[] getAll() {
        return items;
    }

    /**
     * @param id - ID of the target Geofence
     * @return Geofence - Geofence with a matching ID, or null when there is none
     */
    @Nullable
    public Geofence getById(int id) {
        for(Geofence geofence : items) {
            if(geofence.getId() == id) {
                return geofence;
            }
        }
        return null;
    }
}
