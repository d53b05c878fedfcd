package com.zentario.geofencekit;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zentario.jmapandroidsdk.components.Floor;
import com.zentario.jmapandroidsdk.components.Venue;
import com.zentario.jmapandroidsdk.main.Polygon;

/**
 * One polygon of a parent Geofence on the Floor of one Map.
 */
public class GeofenceInstance {
    Geofence parent;
    Floor floor;
    int id;
    String name;
    /**
     * Outer ring of the polygon, each point [x, y] in map units.
     */
    private double[][] coordinates;

    GeofenceInstance(Geofence parent, GeofenceInstancesResponse.Feature feature, Venue venue) {
        this.parent = parent;
        this.id = feature.properties.instanceId;
        this.name = feature.properties.instanceName;
        this.floor = new Floor(venue.getMaps().getById(feature.properties.mapId));
        this.coordinates = feature.geometry.coordinates[0];
    }

    public Floor getFloor() {
        return floor;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return Polygon - Polygon through the outer ring of this GeofenceInstance
     */
    public Polygon getPolygon() {
        PointF[] points = new PointF[coordinates.length];
        for(int i = 0; i < coordinates.length; i++) {
            points[i] = new PointF((float) coordinates[i][0], (float) coordinates[i][1]);
        }
        return new Polygon(points);
    }

    /**
     * @return RectF - New bounds around the outer ring of this GeofenceInstance
     */
    public RectF getBounds() {
        RectF bounds = new RectF((float) coordinates[0][0], (float) coordinates[0][1], (float) coordinates[0][0], (float) coordinates[0][1]);
        for(double[] point : coordinates) {
            bounds.union((float) point[0], (float) point[1]);
        }
        return bounds;
    }
}
