package com.zentario.geofencekit;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zentario.jmapandroidsdk.components.Amenity;
import com.zentario.jmapandroidsdk.components.Destination;
import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.components.PathType;
import com.zentario.jmapandroidsdk.components.Waypoint;
import com.zentario.jmapandroidsdk.http.HttpClient;
import com.zentario.jmapandroidsdk.jcontroller.JController;
import com.zentario.jmapandroidsdk.jcore.JCore;
import com.zentario.jmapandroidsdk.main.Polygon;
import com.zentario.jmapandroidsdk.rendering_engine.MapLayer;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.moving_objects.MovingObject;
import com.zentario.jmapandroidsdk.styles.JStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws, removes and queries geofence polygons on top of JMap, and reports when watched
 * MovingObjects enter or leave geofence instances. The collection is filled by getGeofences.
 */
public class GeofenceKit {

    // References to JMap
    private JCore core;
    private JController controller;

    // Constants
    private static final String LAYER_GEOFENCES = "Geofences";

    // Collections
    public GeofenceCollection geofenceCollection;
    /**
     * Per watched MovingObject, the geofence instances it is currently inside. Entries are added
     * by watchMovingObject and removed by unwatchMovingObjects.
     */
    private HashMap<MovingObject, ArrayList<GeofenceInstance>> watchedMovingObjects;
    /**
     * Polygons looked up before asking a GeofenceInstance to build its own.
     */
    private HashMap<GeofenceInstance, Polygon> geofenceInstancePolygons;

    /**
     * geofenceCollection stays null here until getGeofences succeeds.
     */
    public GeofenceKit(@NonNull JCore core, @NonNull JController controller) {
        this.core = core;
        this.controller = controller;

        watchedMovingObjects = new HashMap<>();

        geofenceInstancePolygons = new HashMap<>();
    }

    /**
     * Iterates through the GeofenceInstances in a parent Geofence and calls drawPolygonOfGeofenceInstance() on
     * each GeofenceInstance.
     *
     * @param geofence - Parent Geofence, contains collection of GeofenceInstances
     * @param style - Optional JStyle to use when drawing the Geofence's Polygon
     */
    public synchronized void drawPolygonsOfGeofence(@NonNull Geofence geofence, @Nullable Map map, @Nullable JStyle style) {
        if(geofence == null) {
            return;
        }

        // One style is built per Geofence and shared by all its drawn instances.
        if(style == null) {
            style = new JStyle();
            try {
                // Default colour to black
                String BLACK_HEX_COLOR = "#000000";
                // Color.parseColor throws IllegalArgumentException for text it cannot read; black
                // is used then.
                style.setColor(Color.parseColor(geofence.getColor() != null ? geofence.getColor() : BLACK_HEX_COLOR));
            } catch (IllegalArgumentException iae) {
                style.setColor(Color.BLACK);
            }
        }

        for(GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {
            // A null map draws instances on every Map of the Geofence.
            if(map == null || geofenceInstance.getFloor().getMap().getId() == map.getId()) {
                drawPolygonOfGeofenceInstance(geofenceInstance, style);
            }
        }
    }

    /**
     * Creates a Polygon based on a GeofenceInstance's collection of Coordinate objects, and calls JController's
     * drawShapeOnMap method with it.
     *
     * @param geofenceInstance - contains collection of Coordinate objects defining the Polygon bounds
     * @param style - Optional JStyle to use when drawing the GeofenceInstance's Polygon
     */
    public synchronized void drawPolygonOfGeofenceInstance(@NonNull GeofenceInstance geofenceInstance, @Nullable JStyle style) {
        // A null instance draws nothing.
        if(geofenceInstance == null) return;

        if(style == null) {
            style = new JStyle();
            try {
                // Default colour to black
                String BLACK_HEX_COLOR = "#000000";
                // Without a style, the colour comes from the parent Geofence, or black when it has
                // none or cannot be parsed.
                style.setColor(Color.parseColor(geofenceInstance.parent.getColor() != null ? geofenceInstance.parent.getColor() : BLACK_HEX_COLOR));
            } catch (IllegalArgumentException iae) {
                style.setColor(Color.BLACK);
            }
        }

        // Checks if a Polygon with the same ID as this GeofenceInstance already exists
        String geofenceInstanceId = geofenceInstance.floor.getMap().id + "0" + geofenceInstance.id;
        JShapeDrawable[] geofenceShapes = controller.getShapesInLayer(LAYER_GEOFENCES, geofenceInstance.floor.getMap());
        for(JShapeDrawable geofenceShape : geofenceShapes) {
            // A shape with this ID already drawn is only restyled. Its path is not rebuilt, so
            // coordinate changes are not shown until the shape is removed.
            if(geofenceShape.getId() == Integer.valueOf(geofenceInstanceId)) {
                // Override default colour of Polygon
                geofenceShape.setStyle(style);
                return;
            }
        }

        Polygon geofencePolygon = getPolygonOfGeofenceInstance(geofenceInstance);
        // A null polygon means nothing is drawn.
        if(geofencePolygon == null) return;

        Path polygonPath = geofencePolygon.getPolygonPath();

        controller.drawShapeOnMap(polygonPath, geofenceInstance.floor.getMap(), style, Integer.valueOf(geofenceInstanceId), geofenceInstance.name, LAYER_GEOFENCES);
    }

    /**
     * Iterates through the GeofenceInstances within a parent Geofence and searches JController's list of
     * MapDrawables. If a matching Polygon is found, it is removed.
     *
     * @param geofence - Parent Geofence that contains list of GeofenceInstances
     */
    public synchronized void removePolygonsOfGeofence(@NonNull Geofence geofence, @Nullable Map map) {
        // A null Geofence removes nothing.
        if(geofence == null) return;

        for(GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {
            // A null map removes instances on every Map of the Geofence.
            if(map == null || geofenceInstance.getFloor().getMap().getId() == map.getId()) {
                removePolygonOfGeofenceInstance(geofenceInstance);
            }
        }
    }

    /**
     * Removes the first shape in the Geofences layer of its Map whose ID matches the given GeofenceInstance.
     *
     * @param geofenceInstance - GeofenceInstance whose Polygon is removed
     */
    public synchronized void removePolygonOfGeofenceInstance(@NonNull GeofenceInstance geofenceInstance) {
        if(geofenceInstance == null) return;

        String geofenceInstanceId = geofenceInstance.floor.getMap().id + "0" + geofenceInstance.id;

        ArrayList<MapDrawable> mapDrawables = controller.getMapDrawables();

        for(MapDrawable mapDrawable : mapDrawables) {
            MapLayer geofenceMapLayer = mapDrawable.getMapLayer(LAYER_GEOFENCES);
            // Only the instance's own Map is searched, as IDs on different Maps may coincide.
            if(geofenceMapLayer != null && mapDrawable.getId() == geofenceInstance.floor.getMap().getId()) {
                JShapeDrawable[] geofenceShapes = geofenceMapLayer.getShapeDrawables();
                for(JShapeDrawable geofenceShape : geofenceShapes) {
                    if (geofenceShape.getId() == Integer.valueOf(geofenceInstanceId)) {
                        geofenceMapLayer.removeComponent(geofenceShape);
                        // Stops after the first matching shape, so only one shape per ID is removed.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Gets the total bounds of all Coordinates on the given Map contained in the specified Geofence
     *
     * @param geofence - Parent Geofence containing collection of Coordinates
     * @param map - Target Map to search for Coordinates on
     * @return RectF - Bounds of collection of geoCoordinates combined
     */
    public synchronized RectF getBoundsOfGeofenceOnMap(@NonNull Geofence geofence, @NonNull Map map) {
        // An empty RectF is both the starting point and the result when nothing matches.
        RectF bounds = new RectF();

        if(geofence != null && map != null) {
            for(GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {
                int geofenceMapId = geofenceInstance.getFloor().getMap().getId();

                if(geofenceMapId == map.getId()) {
                    // RectF.isEmpty() is true when left >= right or top >= bottom. An instance
                    // with zero width or height is therefore replaced by the next matching
                    // instance instead of being unioned with it.
                    if(bounds.isEmpty()) {
                        // The first matching instance's RectF becomes the result, and any later
                        // union modifies that object.
                        bounds = geofenceInstance.getBounds();
                    } else {
                        bounds.union(geofenceInstance.getBounds());
                    }
                }
            }

        }

        // With no instance on the map, or a null argument, this returns RectF(0, 0, 0, 0).
        return bounds;
    }

    /**
     * Gets the Polygons of all GeofenceInstances of the given Geofence that are on the given Map.
     *
     * @param geofence - Parent Geofence containing the GeofenceInstances
     * @param map - Target Map
     * @return Polygon[] - Polygons found on the Map
     */
    public synchronized Polygon[] getPolygonsOfGeofenceOnMap(@NonNull Geofence geofence, @NonNull Map map) {
        // An empty array, never null, is returned when nothing matches or an argument is null.
        ArrayList<Polygon> polygons = new ArrayList<>();

        if(geofence != null && map != null) {
            for(GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {
                int geofenceMapId = geofenceInstance.getFloor().getMap().getId();

                if(geofenceMapId == map.getId()) {
                    Polygon polygon = getPolygonOfGeofenceInstance(geofenceInstance);
                    // Instances without a polygon are left out of the result.
                    if(polygon != null) {
                        polygons.add(polygon);
                    }
                }
            }
        }

        return polygons.toArray(new Polygon[polygons.size()]);
    }

    /**
     * Listener for MovingObject specific callbacks.
     * Sets up a MovingObjectCallback on the passed in MovingObject and creates an ArrayList in
     * the watchedMovingObjects map.
     *
     * @param movingObject - Target MovingObject to monitor
     * @param onMovingObjectListener - Listener for MovingObject specific callbacks
     */
    public synchronized void watchMovingObject(@NonNull final MovingObject movingObject
            , @NonNull final OnMovingObjectListener onMovingObjectListener) {
        // A null object or listener registers nothing.
        if(movingObject != null && onMovingObjectListener != null) {
            if (!watchedMovingObjects.containsKey(movingObject)) {
                watchedMovingObjects.put(movingObject, new ArrayList<GeofenceInstance>());
            }

            // The same list is reused when an object is watched again, so its inside-state
            // survives re-registration. Only the callback, and with it the listener, is replaced.
            // Each watched MovingObject keeps its own list of GeofenceInstances it is currently in
            final ArrayList<GeofenceInstance> watchedGeofenceInstances = watchedMovingObjects.get(movingObject);
            movingObject.setWatchMovingObjectCallback(new MovingObject.MovingObjectCallback() {
                @Override
                public void onLocationChanged(PointF location) {
                }

                @Override
                public void onAnimationComplete(PointF location) {
                    // Dispatch when entering GeofenceInstance(s)
                    GeofenceInstance[] geofencesInstancesEntered = getGeofenceInstancesEntered(movingObject, location);
                    // The listener is called only with non-empty arrays.
                    if(geofencesInstancesEntered.length > 0) {
                        onMovingObjectListener.onEnteredGeofence(movingObject, geofencesInstancesEntered);
                    }

                    // Dispatch when exiting GeofenceInstance(s)
                    GeofenceInstance[] geofenceInstancesExited = getGeofenceInstancesExited(movingObject, location);
                    if(geofenceInstancesExited.length > 0) {
                        onMovingObjectListener.onExitedGeofence(movingObject, geofenceInstancesExited);
                    }
                }

                private GeofenceInstance[] getGeofenceInstancesEntered(MovingObject movingObject, PointF location) {
                    ArrayList<GeofenceInstance> geofenceInstances = new ArrayList<>();

                    // geofenceCollection is assigned in this class only by getGeofences; until
                    // that has succeeded it is null. This callback runs outside the synchronized
                    // methods.
                    for (Geofence geofence : geofenceCollection.getAll()) {
                        for (GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {

                            // Only instances the object is not already inside can be entered, so
                            // an instance is reported once on entry and again only after it has
                            // been exited.
                            if (!watchedGeofenceInstances.contains(geofenceInstance)) {
                                // Only care about GeofenceInstances on the same Map as the target
                                // MovingObject
                                int movingObjectMapId = movingObject.getMapId();
                                int geofenceInstanceMapId = geofenceInstance.getFloor().getMap().getId();

                                if (geofenceInstanceMapId == movingObjectMapId) {
                                    Polygon polygon = geofenceInstance.getPolygon();
                                    if (polygon != null && polygon.contains(location.x, location.y)) {
                                        geofenceInstances.add(geofenceInstance);
                                        // Stops at the first newly entered instance of this
                                        // Geofence, so at most one instance per Geofence is
                                        // reported for each completed animation.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Recording entries here keeps the same instances from being reported as
                    // entered on the next call.
                    watchedGeofenceInstances.addAll(geofenceInstances);

                    return geofenceInstances.toArray(new GeofenceInstance[geofenceInstances.size()]);
                }

                private GeofenceInstance[] getGeofenceInstancesExited(MovingObject movingObject, PointF location) {
                    ArrayList<GeofenceInstance> geofenceInstances = new ArrayList<>();

                    for (Geofence geofence : geofenceCollection.getAll()) {
                        for (GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {

                            if (watchedGeofenceInstances.contains(geofenceInstance)) {
                                // Only care about GeofenceInstances on the same Map as the target
                                // MovingObject
                                int movingObjectMapId = movingObject.getMapId();
                                int geofenceInstanceMapId = geofenceInstance.getFloor().getMap().getId();

                                if (geofenceInstanceMapId == movingObjectMapId) {
                                    Polygon polygon = geofenceInstance.getPolygon();
                                    // Only instances on the object's current Map can be exited;
                                    // moving to another Map leaves them in the inside list.
                                    if (polygon != null && !polygon.contains(location.x, location.y)) {
                                        geofenceInstances.add(geofenceInstance);
                                    }
                                }
                            }
                        }
                    }

                    // Exited instances are dropped from the list so a later return into them is
                    // reported as an entry again.
                    watchedGeofenceInstances.removeAll(geofenceInstances);

                    return geofenceInstances.toArray(new GeofenceInstance[geofenceInstances.size()]);
                }
            });
        }
    }

    /**
     * Removes the MovingObjectCallback from all known MovingObjects
     */
    public synchronized void unwatchMovingObjects() {
        ArrayList<MapDrawable> mapDrawables = controller.getMapDrawables();

        for(MapDrawable mapDrawable : mapDrawables) {
            ArrayList<MapLayer> mapLayers = mapDrawable.getAllMapLayers();

            for(MapLayer mapLayer : mapLayers) {
                for(MovingObject movingObject : mapLayer.getMovingObjects()) {
                    // Only objects currently held in some map layer are unwatched. Objects no
                    // longer on any layer keep their entry in watchedMovingObjects and their
                    // callback.
                    watchedMovingObjects.remove(movingObject);
                    movingObject.setWatchMovingObjectCallback(null);
                }
            }
        }
    }

    /**
     * Search for the Geofence(s) on the current floor containing a given PointF.
     *
     * @param point - point coordinates
     * @return GeofenceInstance[] - found on floor/current Map, empty if none are found
     */
    public GeofenceInstance[] getGeofenceInstancesByPoint(@NonNull PointF point) {
        ArrayList<GeofenceInstance> geofenceInstanceArrayList = new ArrayList<>();

        for(Geofence geofence : geofenceCollection.getAll()) {
            for(GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {
                Polygon geofencePolygon = geofenceInstance.getPolygon();

                if(geofencePolygon != null && geofencePolygon.contains(point.x, point.y)) {
                    // The containment test runs before the map check, so an instance on another
                    // map is skipped only after its polygon has been tested.
                    Map currentMap = controller.getCurrentMap();
                    int geofenceInstanceMapId = geofenceInstance.floor.getMap().getId();

                    // Only instances on the Map currently shown are returned, whatever floor the
                    // point was meant for.
                    if(geofenceInstanceMapId == currentMap.getId()) {
                        geofenceInstanceArrayList.add(geofenceInstance);
                    }
                }
            }
        }

        return geofenceInstanceArrayList.toArray(new GeofenceInstance[geofenceInstanceArrayList.size()]);
    }

    /**
     * Acts as a wrapper for the getGeofenceInstancesByPoint() method by obtaining the current coordinates
     * of the given Waypoint and passing them along.
     *
     * @param waypoint - Target waypoint to check for.
     * @return GeofenceInstance[] - found on floor/current Map, empty if none are found
     */
    public GeofenceInstance[] getGeofenceInstancesByWaypoint(@NonNull Waypoint waypoint) {
        Float[] coordinates = waypoint.getCoordinates();

        // Index 0 is used as x and index 1 as y.
        return getGeofenceInstancesByPoint(new PointF(coordinates[0], coordinates[1]));
    }

    /**
     * Gets Waypoints contained within a GeofenceInstance's Polygon.
     *
     * @param geofenceInstance - Target GeofenceInstance that contains a Polygon
     * @return Waypoint[] - Array of Waypoint(s) contained within the given GeofenceInstance
     */
    public Waypoint[] getWaypointsInGeofenceInstance(@NonNull GeofenceInstance geofenceInstance) {
        ArrayList<Waypoint> waypointArrayList = new ArrayList<>();

        // The Map is looked up again in the active Venue by the instance's Map ID.
        Map map = controller.getActiveVenue().getMaps().getById(geofenceInstance.getFloor().getMap().getId());

        Polygon polygon;
        Waypoint waypoint;
        Waypoint[] waypointsArray = map.getWaypoints().getAll();
        for(int i = 0; i < waypointsArray.length; i++) {
            waypoint = waypointsArray[i];

            // Skips repeats of the same Waypoint in the Map's array.
            if(!waypointArrayList.contains(waypoint)) {
                polygon = geofenceInstance.getPolygon();
                if (polygon != null && polygon.contains(waypoint.getCoordinates()[0], waypoint.getCoordinates()[1])) {
                    waypointArrayList.add(waypoint);
                }
            }
        }

        return waypointArrayList.toArray(new Waypoint[waypointArrayList.size()]);
    }

    /**
     * Search for Waypoints contained within a Geofence. Iterates through the GeofenceInstances
     * contained in a Geofence and uses the getWaypointsInGeofenceInstance calling each instance
     * for all GeofenceInstances in the Geofence.
     *
     * @param geofence - Target Geofence to check for Waypoints
     * @param map      - Target Map to search for Waypoints on. If null, checks all Map instances
     *                 found in the Geofence
     * @return Waypoint[] - Array of Waypoint(s) that are within the given Geofence
     */
    public Waypoint[] getWaypointsInGeofence(@NonNull Geofence geofence, @Nullable Map map) {
        ArrayList<Waypoint> waypointArrayList = new ArrayList<>();

        for (GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {
            // A null map checks every Map of the Geofence.
            if (map == null || map.getId() == geofenceInstance.getFloor().getMap().getId()) {

                for (Waypoint waypoint : getWaypointsInGeofenceInstance(geofenceInstance)) {
                    // A Waypoint inside several instances of the Geofence is added only once.
                    if (!waypointArrayList.contains(waypoint)) {
                        Polygon polygon = geofenceInstance.getPolygon();

                        if (polygon != null && polygon.contains(waypoint.getCoordinates()[0], waypoint.getCoordinates()[1])) {
                            waypointArrayList.add(waypoint);
                        }
                    }
                }
            }
        }

        return waypointArrayList.toArray(new Waypoint[waypointArrayList.size()]);
    }

    /**
     * Gets Destinations contained within a GeofenceInstance Polygon.
     *
     * @param geofenceInstance - Target GeofenceInstance
     * @return Destination[] - Array of Destinations contained in the given GeofenceInstance
     */
    public Destination[] getDestinationsInGeofenceInstance(@NonNull GeofenceInstance geofenceInstance) {
        ArrayList<Destination> destinationArrayList = new ArrayList<>();

        Destination[] destinations = controller.getActiveVenue().getDestinations().getByMap(geofenceInstance.getFloor().getMap());

        Polygon polygon;
        for(Destination destination : destinations) {

            for(Waypoint waypoint : destination.getWaypoints()) {
                // Once a Destination is added, its remaining Waypoints are not tested.
                if(!destinationArrayList.contains(destination)) {
                    polygon = geofenceInstance.getPolygon();
                    if (polygon != null && polygon.contains(waypoint.getCoordinates()[0], waypoint.getCoordinates()[1])) {
                        // A Destination counts as inside when any one of its Waypoints is inside
                        // the polygon.
                        destinationArrayList.add(destination);
                        break;
                    }
                }
            }
        }

        return destinationArrayList.toArray(new Destination[destinationArrayList.size()]);
    }

    /**
     * Gets Destinations from a Geofence in a Map. Iterates through the GeofenceInstances contained
     * within a Geofence and collects the Destinations with a Waypoint inside each GeofenceInstance.
     *
     * @param geofence - Target Geofence
     * @param map      - Target Map to get Destinations from. If null, checks all Map instances
     *                 found in the Geofence
     * @return Destination[] - Array of Destinations contained within the Geofence
     */
    public Destination[] getDestinationsInGeofence(@NonNull Geofence geofence, @Nullable Map map) {
        ArrayList<Destination> destinationArrayList = new ArrayList<>();

        for (GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {
            if (map == null || map.getId() == geofenceInstance.getFloor().getMap().getId()) {

                Destination[] destinations = controller.getActiveVenue().getDestinations().getByMap(geofenceInstance.getFloor().getMap());

                Polygon polygon;
                for (Destination destination : destinations) {

                    for (Waypoint waypoint : destination.getWaypoints()) {
                        // Deduplicates across instances, so a Destination inside two instances is
                        // returned once.
                        if (!destinationArrayList.contains(destination)) {
                            polygon = geofenceInstance.getPolygon();
                            if (polygon != null && polygon.contains(waypoint.getCoordinates()[0], waypoint.getCoordinates()[1])) {
                                destinationArrayList.add(destination);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return destinationArrayList.toArray(new Destination[destinationArrayList.size()]);
    }

    /**
     * Search for Amenities contained within a GeofenceInstance.
     *
     * @param geofenceInstance - Target GeofenceInstance
     * @return Amenity[] -  Array of Amenities contained in the given GeofenceInstance
     */
    public Amenity[] getAmenitiesInGeofenceInstance(@NonNull GeofenceInstance geofenceInstance) {
        ArrayList<Amenity> amenityArrayList = new ArrayList<>();

        Amenity[] amenities = controller.getActiveVenue().getAmenities().getByMap(geofenceInstance.getFloor().getMap());

        Polygon polygon;
        for(Amenity amenity : amenities) {

            for(Waypoint waypoint : amenity.getWaypoints()) {
                if(!amenityArrayList.contains(amenity)) {
                    polygon = geofenceInstance.getPolygon();
                    if (polygon != null && polygon.contains(waypoint.getCoordinates()[0], waypoint.getCoordinates()[1])) {
                        // An Amenity counts as inside when any one of its Waypoints is inside the
                        // polygon.
                        amenityArrayList.add(amenity);
                        break;
                    }
                }
            }
        }

        return amenityArrayList.toArray(new Amenity[amenityArrayList.size()]);
    }

    /**
     * Search for Amenities contained within a Geofence. Iterates through the GeofenceInstances
     * contained in a Geofence and collects the Amenities with a Waypoint inside each GeofenceInstance.
     *
     * @param geofence - Target Geofence
     * @param map      - Target Map to get Amenities from. If null, checks all Map instances
     *                 found in the Geofence
     * @return Amenity[] -  Array of Amenities contained in the given Geofence
     */
    public Amenity[] getAmenitiesInGeofence(@NonNull Geofence geofence, @Nullable Map map) {
        ArrayList<Amenity> amenityArrayList = new ArrayList<>();

        for (GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {
            if (map == null || map.getId() == geofenceInstance.getFloor().getMap().getId()) {

                Amenity[] amenities = controller.getActiveVenue().getAmenities().getByMap(geofenceInstance.getFloor().getMap());

                Polygon polygon;
                for(Amenity amenity : amenities) {

                    for(Waypoint waypoint : amenity.getWaypoints()) {
                        // Deduplicates across instances, so an Amenity inside two instances is
                        // returned once.
                        if(!amenityArrayList.contains(amenity)) {
                            polygon = geofenceInstance.getPolygon();
                            if (polygon != null && polygon.contains(waypoint.getCoordinates()[0], waypoint.getCoordinates()[1])) {
                                amenityArrayList.add(amenity);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return amenityArrayList.toArray(new Amenity[amenityArrayList.size()]);
    }

    /**
     * Search for PathType contained within a GeofenceInstance.
     *
     * @param geofenceInstance - Target GeofenceInstance
     * @return PathType[] - Array of PathTypes contained in the given GeofenceInstance
     */
    public PathType[] getPathTypesInGeofenceInstance(@NonNull GeofenceInstance geofenceInstance) {
        ArrayList<PathType> pathTypeArrayList = new ArrayList<>();

        PathType[] pathTypes = controller.getActiveVenue().getPathTypes().getByMap(geofenceInstance.getFloor().getMap());

        Polygon polygon;
        for(PathType pathType : pathTypes) {

            for(Waypoint waypoint : pathType.getWaypoints()) {
                if(!pathTypeArrayList.contains(pathType)) {
                    polygon = geofenceInstance.getPolygon();
                    if (polygon != null && polygon.contains(waypoint.getCoordinates()[0], waypoint.getCoordinates()[1])) {
                        // A PathType counts as inside when any one of its Waypoints is inside the
                        // polygon.
                        pathTypeArrayList.add(pathType);
                        break;
                    }
                }
            }
        }

        return pathTypeArrayList.toArray(new PathType[pathTypeArrayList.size()]);
    }

    /**
     * Search for PathTypes contained within a Geofence instance. This iterates through the
     * GeofenceInstances contained in a Geofence and collects the PathTypes with a Waypoint inside them.
     *
     * @param geofence - Target Geofence
     * @param map      - Target Map to get PathTypes from. If null, checks all Map instances
     *                 found in the Geofence
     * @return PathType[] - Array of PathTypes contained in the given Geofence
     */
    public PathType[] getPathTypesInGeofence(@NonNull Geofence geofence, @Nullable Map map) {
        ArrayList<PathType> pathTypeArrayList = new ArrayList<>();

        for (GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {
            if (map == null || map.getId() == geofenceInstance.getFloor().getMap().getId()) {

                PathType[] pathTypes = controller.getActiveVenue().getPathTypes().getByMap(geofenceInstance.getFloor().getMap());

                Polygon polygon;
                for (PathType pathType : pathTypes) {

                    for (Waypoint waypoint : pathType.getWaypoints()) {
                        // Deduplicates across instances, so a PathType inside two instances is
                        // returned once.
                        if (!pathTypeArrayList.contains(pathType)) {
                            polygon = geofenceInstance.getPolygon();
                            if (polygon != null && polygon.contains(waypoint.getCoordinates()[0], waypoint.getCoordinates()[1])) {
                                pathTypeArrayList.add(pathType);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return pathTypeArrayList.toArray(new PathType[pathTypeArrayList.size()]);
    }

    /**
     * Returns all the MovingObjects that exist in the specified GeofenceInstance.
     *
     * @param geofenceInstance - Target GeofenceInstance
     * @return MovingObject[] - MovingObjects found in GeofenceInstance
     */
    public MovingObject[] getMovingObjectsInGeofenceInstance(@NonNull GeofenceInstance geofenceInstance) {
        // Get all MovingObjects in JMap
        ArrayList<MovingObject> allMovingObjects = new ArrayList<>();
        ArrayList<MapDrawable> mapDrawables = controller.getMapDrawables();

        for(MapDrawable mapDrawable : mapDrawables) {
            // MapDrawables are matched to the instance's Map by comparing the drawable's ID with
            // the Map ID.
            if (mapDrawable.getId() == geofenceInstance.getFloor().getMap().getId()) {
                ArrayList<MapLayer> mapLayers = mapDrawable.getAllMapLayers();
                for(MapLayer mapLayer : mapLayers) {
                    allMovingObjects.addAll(mapLayer.getMovingObjects());
                }
            }
        }

        // Of all MovingObjects in JMap, determine which exist in GeofenceInstance
        ArrayList<MovingObject> movingObjectArrayList = new ArrayList<>();
        // Moving objects are tested by their current x and y against the instance polygon.
        for(MovingObject movingObject : allMovingObjects) {
            if (geofenceInstance.getPolygon() != null && geofenceInstance.getPolygon().contains(movingObject.getX(), movingObject.getY())) {
                movingObjectArrayList.add(movingObject);
            }
        }

        return movingObjectArrayList.toArray(new MovingObject[movingObjectArrayList.size()]);
    }

    /**
     * Returns all MovingObjects in a specified Geofence. Iterates through GeofenceInstances in
     * Geofence and call getMovingObjectsInGeofenceInstance on each GeofenceInstance.
     *
     * @param geofence - Target Geofence
     * @param map      - Target Map to get MovingObjects from. If null, checks all Map instances
     *                 found in the Geofence
     * @return MovingObject[] - MovingObjects found in Geofence
     */
    public MovingObject[] getMovingObjectsInGeofence(@NonNull Geofence geofence, @Nullable Map map) {
        ArrayList<MovingObject> movingObjectArrayList = new ArrayList<>();

        for (GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {
            if (map == null || map.getId() == geofenceInstance.getFloor().getMap().getId()) {
                // Results are not deduplicated here; an object inside two instances of the
                // Geofence appears twice.
                movingObjectArrayList.addAll(Arrays.asList(getMovingObjectsInGeofenceInstance(geofenceInstance)));
            }
        }

        return movingObjectArrayList.toArray(new MovingObject[movingObjectArrayList.size()]);
    }

    /**
     * Returns the closest Waypoint to a given point in a GeofenceInstance.
     *
     * @param point - Target point to calculate closest Waypoint from
     * @param geofenceInstance - Target GeofenceInstance to search for Waypoints within to then
     *                         return the closest Waypoint from
     * @return Waypoint - Closest Waypoint to specified PointF
     */
    public Waypoint getClosestWaypointInGeofenceInstance(@NonNull PointF point, @NonNull GeofenceInstance geofenceInstance) {
        Waypoint[] waypoints = getWaypointsInGeofenceInstance(geofenceInstance);

        // The closest Waypoint is chosen only among those inside this instance.
        return getClosestWaypointFromPoint(point, waypoints);
    }

    /**
     * Returns the closest Waypoint to a given point in a Geofence. This finds all the Waypoints in
     * a Geofence and then finds and return the closest one to a given point.
     *
     * @param point - Target point to calculate closest Waypoint from
     * @param geofence - Target Geofence to search for Waypoints within to then return the closest
     *                 Waypoint from
     * @param map      - Target Map to get closest Waypoint from. If null, checks all Map instances
     *                 found in the Geofence
     * @return Waypoint - Closest Waypoint to specified PointF
     */
    public Waypoint getClosestWaypointInGeofence(@NonNull PointF point, @NonNull Geofence geofence, @Nullable Map map) {
        // A null map gathers Waypoints from all Maps of the Geofence before picking the closest.
        Waypoint[] waypoints = getWaypointsInGeofence(geofence, map);

        return getClosestWaypointFromPoint(point, waypoints);
    }

    /**
     * Create Geofence objects from server response which include details such as name, icon, color
     * and id, and GeofenceInstance objects which define a complete path (coordinates) on a Map for
     * a Geofence. The callback returns the Geofence data to indicate that the call is complete.
     *
     * @param onGeofencesReadyCallback - Callback called when the call to fetch the Geofence objects
     *                                 is complete
     */
    public synchronized void getGeofences(@NonNull final OnGeofencesReadyCallback onGeofencesReadyCallback) {
        // Returns without any request when no callback is given, since the results would have
        // nowhere to go.
        if (onGeofencesReadyCallback == null) {
            Log.e("JMap Error", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        String url = getGeofenceParentsCallUrl(core.getHostUrl(), core.getCustomerId(), controller.getActiveVenue().getId());
        core.getRequest(url, new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String response) {
                final Gson gson = new GsonBuilder().serializeNulls().create();

                // Get JSON Geofence parents response extract and parse
                String geofenceParentsResponse;
                // Greedy match from the first {"items": to the last ]} in the response, across lines
                // and whitespace. A response without such a substring goes to onError.
                Pattern pattern = Pattern.compile("\\{\\s*\"items\"\\s*:.*]\\s*\\}", Pattern.DOTALL); //pattern of what we want to extract
                Matcher matcher = pattern.matcher(response); //applying the pattern to the whole string
                if(!matcher.find()) {
                    onGeofencesReadyCallback.onError("No Geofence items in response");
                    return;
                }
                geofenceParentsResponse = matcher.group(0);
                // Each call replaces the whole collection, so instances attached by an earlier
                // call are discarded.
                geofenceCollection = gson.fromJson(geofenceParentsResponse, GeofenceCollection.class);

                // Get JSON Geofence instance response extract and parse
                String url = getGeofenceInstancesCallUrl(core.getHostUrl(), core.getCustomerId(), controller.getActiveVenue().getId());
                // The instances request starts only after the parents are parsed, because each
                // instance is attached to a parent already in geofenceCollection.
                core.getRequest(url, new HttpClient.DownloadCallbacks() {
                    @Override
                    public void onSuccess(String response) {
                        final Gson gson = new GsonBuilder().serializeNulls().create();
                        GeofenceInstancesResponse geofenceInstancesResponse = gson.fromJson(response, GeofenceInstancesResponse.class);
                        Geofence geofence;

                        // Iterate through each GeofenceInstance obtained from the server response and
                        // associate them to the Geofence parent with the matching ID
                        for(GeofenceInstancesResponse.Feature feature : geofenceInstancesResponse.features) {
                            // Features whose parent ID is not in the collection are dropped
                            // silently.
                            geofence = geofenceCollection.getById(feature.properties.parent.id);
                            if(geofence != null) {
                                geofence.addInstance(feature, controller.getActiveVenue());
                            }
                        }

                        // Success is reported only after both requests finish; a failure in either
                        // goes to onError instead.
                        onGeofencesReadyCallback.onSuccess(geofenceCollection);
                    }

                    @Override
                    public void onError(String message) {
                        onGeofencesReadyCallback.onError(message);
                    }
                });
            }

            @Override
            public void onError(String message) {
                onGeofencesReadyCallback.onError(message);
            }
        });
    }

    /**
     * Returns the GeofenceInstance object with a matching mapId that has an id as passed in.
     *
     * @param geofenceInstanceId - ID of the target GeofenceInstance
     * @param mapId - Target Map ID
     * @return GeofenceInstance - GeofenceInstance object with a matching mapId that has an id as passed in
     */
    public synchronized GeofenceInstance getGeofenceInstanceByIdWithMapId(int geofenceInstanceId, int mapId) {
        // Look up the Map in the Venue with a matching ID
        Map map = controller.getActiveVenue().getMaps().getById(mapId);

        // An ID not in the active Venue returns null without scanning the Geofences.
        if(map == null) {
            return null;
        }

        // A matching Map was found; Iterate through the GeofenceInstances to find one with
        // matching IDs
        for(Geofence geofence : geofenceCollection.getAll()) {
            for(GeofenceInstance geofenceInstance : geofence.getGeofenceInstances()) {
                // Both the instance ID and the Map ID must match; the first such instance found is
                // returned.
                if(geofenceInstance.getId() == geofenceInstanceId && geofenceInstance.floor.getMap().getId() == mapId) {
                    return geofenceInstance;
                }
            }
        }

        return null;
    }

    /**
     * Returns the API endpoint for geofences associated with a specific Venue.
     *
     * @param serverUrl - Base server URL
     * @param customerId - ID of the current Customer
     * @param venueId - Venue ID associated with the Customer
     * @return String - API endpoint for geofences associated with a specific Venue
     */
    private String getGeofenceParentsCallUrl(String serverUrl, int customerId, int venueId) {
        // Endpoint for the parent Geofences of the Venue.
        return serverUrl + "/JACS/api/customer/" + customerId + "/venue/" + venueId + "/geofence/full";
    }

    /**
     * Returns the API endpoint for all the instances of Geofences in a Venue.
     *
     * @param serverUrl - Base server URL
     * @param customerId - ID of the current Customer
     * @param venueId - Venue ID associated with the Customer
     * @return String - API endpoint for all the instances of Geofences in a Venue
     */
    private String getGeofenceInstancesCallUrl(String serverUrl, int customerId, int venueId) {
        // Endpoint for all GeofenceInstances of the Venue; each feature names its parent by ID.
        return serverUrl + "/JACS/api/customer/" + customerId + "/venue/" + venueId + "/geofence-instance/full";
    }

    /**
     * If the GeofenceInstance Polygon exists in the map of Polygon instances, returns it. Otherwise,
     * calls the GeofenceInstance Polygon creation method via GeofenceInstance.getPolygon().
     *
     * @param geofenceInstance - Target GeofenceInstance to get the Polygon from
     * @return Polygon - Polygon associated with the given GeofenceInstance
     */
    private Polygon getPolygonOfGeofenceInstance(GeofenceInstance geofenceInstance) {
        // A stored Polygon takes precedence over the one built by the instance. Either may be
        // null, so callers check.
        if(geofenceInstancePolygons.containsKey(geofenceInstance)) {
            return geofenceInstancePolygons.get(geofenceInstance);
        } else {
            return geofenceInstance.getPolygon();
        }
    }

    /**
     * Returns the closest Waypoint to a given point from an array of Waypoints.
     *
     * @param point - Target point to calculate closest Waypoint from
     * @param waypoints - Array of Waypoints to get closest Waypoint from
     * @return Waypoint - Closest Waypoint from a given point and array of Waypoints
     */
    private Waypoint getClosestWaypointFromPoint(PointF point, Waypoint[] waypoints) {
        Waypoint closestWaypoint;

        // Get closest Waypoint to given PointF
        closestWaypoint = controller.getActiveVenue().getClosestWaypointToCoordinate(point);

        // Get closest Waypoint in array of Waypoints to the given Map's closest Waypoint
        closestWaypoint = controller.getActiveVenue().getClosestWaypointInArrayToWaypoint(closestWaypoint, waypoints);

        return closestWaypoint;
    }

    /**
     * Called from a MovingObject's animation-complete callback: entries first, then exits, each
     * only when non-empty.
     */
    public interface OnMovingObjectListener {
        void onEnteredGeofence(MovingObject movingObject, GeofenceInstance[] geofenceInstances);
        void onExitedGeofence(MovingObject movingObject, GeofenceInstance[] geofenceInstances);
    }

    /**
     * onSuccess receives the collection only after both the parents and the instances have been
     * loaded.
     */
    public interface OnGeofencesReadyCallback {
        void onSuccess(GeofenceCollection geofenceCollection);
        void onError(String errorMessage);
    }

}
