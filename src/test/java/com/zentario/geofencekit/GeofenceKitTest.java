/*
 * Runs GeofenceKit under Robolectric against a local MapServer holding three geofences and six
 * instances, one of them under a parent ID the server never declared. Before each test, loadVenue
 * builds a two-map Venue with four Waypoints and a few components. It loads the collection through
 * getGeofences and keeps the parents and Lobby's three instances in fields; stopServer closes the
 * server after every test. The tests check drawing and removal in the Geofences layer, bounds and
 * polygons, and lookups by point, waypoint and ID. They also check which components and moving
 * objects lie inside, and the watch listener.
 */
package com.zentario.geofencekit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zentario.jmapandroidsdk.components.Amenity;
import com.zentario.jmapandroidsdk.components.Destination;
import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.components.PathType;
import com.zentario.jmapandroidsdk.components.Venue;
import com.zentario.jmapandroidsdk.components.Waypoint;
import com.zentario.jmapandroidsdk.http.HttpClient;
import com.zentario.jmapandroidsdk.jcontroller.JController;
import com.zentario.jmapandroidsdk.jcore.JCore;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.moving_objects.MovingObject;
import com.zentario.jmapandroidsdk.styles.JStyle;
import com.zentario.mapserver.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeofenceKitTest {
    private MapServer server;
    private JController controller;
    private GeofenceKit kit;
    private Map ground, first;
    private Waypoint w1, w2, w3, w4;
    private Destination d1;
    private Amenity a1;
    private PathType p1;
    private Geofence lobby, store, kiosk;
    private GeofenceInstance i10, i11, i12;

    /**
     * Returns a closed ring of five points, with the first corner repeated at the end; for
     * example, square(0, 0, 100) gives (0,0), (100,0), (100,100), (0,100), (0,0).
     */
    static double[][] square(double left, double top, double size) {
        return new double[][]{{left, top}, {left + size, top}, {left + size, top + size}, {left, top + size}, {left, top}};
    }

    @Before
    public void loadVenue() throws Exception {
        server = new MapServer(7, 42);
        server.addGeofence(1, "Lobby", "#3366FF");
        server.addGeofence(2, "Store", null);
        // Store has no colour and Kiosk has a text that is not #RRGGBB, and the drawing test
        // expects both to come out black.
        server.addGeofence(3, "Kiosk", "teal-ish");
        server.addGeofenceInstance(1, 10, "Lobby west", 1, square(0, 0, 100));
        server.addGeofenceInstance(1, 11, "Lobby upstairs", 2, square(0, 0, 100));
        server.addGeofenceInstance(1, 12, "Lobby east", 1, square(200, 0, 100));
        server.addGeofenceInstance(2, 20, "Store", 1, square(0, 200, 50));
        server.addGeofenceInstance(3, 30, "Kiosk", 1, square(400, 0, 10));
        // Instance 90 names parent 99, which the server never declared, so it is attached to
        // nothing: Lobby keeps three instances and getById(99) is null.
        server.addGeofenceInstance(99, 90, "Orphan", 1, square(0, 0, 100));

        ground = new Map(1);
        first = new Map(2);
        w1 = new Waypoint(ground, 50, 50);
        w2 = new Waypoint(ground, 250, 50);
        // w3 at (500, 500), and the extra Destination and PathType built on it, lie outside every
        // instance, so the lookups must leave them out.
        w3 = new Waypoint(ground, 500, 500);
        w4 = new Waypoint(first, 50, 50);
        d1 = new Destination(w1);
        a1 = new Amenity(w3, w2);
        p1 = new PathType(w1, w2, w4);
        Venue venue = new Venue(42, new Map[]{ground, first}, new Destination[]{d1, new Destination(w3)},
                new Amenity[]{a1}, new PathType[]{p1, new PathType(w3)});
        controller = new JController(venue);
        kit = new GeofenceKit(new JCore(server.getUrl(), 7), controller);

        // An array lets the anonymous callback hand the collection out, and onError throws so a
        // failed load fails setup instead of leaving the fields null.
        final GeofenceCollection[] loaded = new GeofenceCollection[1];
        kit.getGeofences(new GeofenceKit.OnGeofencesReadyCallback() {
            @Override
            public void onSuccess(GeofenceCollection geofenceCollection) {
                loaded[0] = geofenceCollection;
            }

            @Override
            public void onError(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        // Asserting right after the call shows the callback ran before getGeofences returned, and
        // that the kit keeps the very collection it passed on.
        assertSame(kit.geofenceCollection, loaded[0]);
        lobby = loaded[0].getById(1);
        store = loaded[0].getById(2);
        kiosk = loaded[0].getById(3);
        // These indexes assume Lobby's instances are attached in the order they were added above:
        // 10, 11, 12.
        i10 = lobby.getGeofenceInstances().get(0);
        i11 = lobby.getGeofenceInstances().get(1);
        i12 = lobby.getGeofenceInstances().get(2);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The assertions expect the kit's shapes to be in the layer named Geofences.
     */
    private JShapeDrawable[] shapes(Map map) {
        return controller.getShapesInLayer("Geofences", map);
    }

    @Test
    public void getGeofencesLoadsParentsWithTheirInstances() {
        assertEquals(3, kit.geofenceCollection.getAll().length);
        assertNull(kit.geofenceCollection.getById(99));
        assertEquals("Lobby", lobby.getName());
        assertEquals("#3366FF", lobby.getColor());
        assertEquals(3, lobby.getGeofenceInstances().size());
        assertEquals(11, i11.getId());
        assertEquals("Lobby upstairs", i11.name);
        assertSame(lobby, i11.parent);
        assertSame(first, i11.getFloor().getMap());
        assertEquals(1, store.getGeofenceInstances().size());
    }

    @Test
    public void getGeofencesReportsAFailedRequest() {
        final String[] error = new String[1];
        // The kit is given customer 8 while the server was set up with 7, and the test expects the
        // error text to carry the 404 status, which JCore puts in its HTTP message.
        new GeofenceKit(new JCore(server.getUrl(), 8), controller).getGeofences(new GeofenceKit.OnGeofencesReadyCallback() {
            @Override
            public void onSuccess(GeofenceCollection geofenceCollection) {
                throw new AssertionError("no venue of customer 8");
            }

            @Override
            public void onError(String errorMessage) {
                error[0] = errorMessage;
            }
        });
        assertTrue(error[0], error[0].contains("404"));
    }

    @Test
    public void getGeofencesReadsParentsOverSeveralLinesAndReportsAResponseWithoutItems() {
        final String[] parentsBody = {"{\n  \"items\": [\n    {\"id\": 1, \"name\": \"Lobby\"}\n  ]\n}\n"};
        // Only the parents request ends in /geofence/full and is answered from parentsBody, while
        // the instances request still reaches the server. Lobby therefore still gets 10, 11 and
        // 12, while the instances of the missing parents 2 and 3 are dropped.
        GeofenceKit parentsKit = new GeofenceKit(new JCore(server.getUrl(), 7) {
            @Override
            public void getRequest(String url, HttpClient.DownloadCallbacks callbacks) {
                if (url.endsWith("/geofence/full")) {
                    callbacks.onSuccess(parentsBody[0]);
                } else {
                    super.getRequest(url, callbacks);
                }
            }
        }, controller);
        final Object[] result = new Object[1];
        GeofenceKit.OnGeofencesReadyCallback callback = new GeofenceKit.OnGeofencesReadyCallback() {
            @Override
            public void onSuccess(GeofenceCollection geofenceCollection) {
                result[0] = geofenceCollection;
            }

            @Override
            public void onError(String errorMessage) {
                result[0] = errorMessage;
            }
        };
        parentsKit.getGeofences(callback);
        assertEquals(3, ((GeofenceCollection) result[0]).getById(1).getGeofenceInstances().size());

        // The body lives in an array so the overriding getRequest sees this change; a bare JSON
        // array has no items, and the kit must report an error string instead of a collection.
        parentsBody[0] = "[]";
        parentsKit.getGeofences(callback);
        assertTrue(result[0] instanceof String);
    }

    @Test
    public void drawPolygonsDrawsOneNamedShapePerInstanceInTheGeofenceColour() {
        // Lobby has two instances on ground and one on map 2, and the asserted IDs 1010 and 2011
        // match map ID times 1000 plus instance ID.
        kit.drawPolygonsOfGeofence(lobby, null, null);

        JShapeDrawable[] groundShapes = shapes(ground);
        assertEquals(2, groundShapes.length);
        assertEquals(1010, groundShapes[0].getId());
        assertEquals("Lobby west", groundShapes[0].getName());
        assertEquals(Color.parseColor("#3366FF"), groundShapes[0].getStyle().getColor());
        assertEquals(2011, shapes(first)[0].getId());
    }

    @Test
    public void drawPolygonsFallsBackToBlackAndRestylesADrawnId() {
        kit.drawPolygonsOfGeofence(store, null, null);
        kit.drawPolygonOfGeofenceInstance(kiosk.getGeofenceInstances().get(0), null);
        assertEquals(Color.BLACK, shapes(ground)[0].getStyle().getColor());
        assertEquals(Color.BLACK, shapes(ground)[1].getStyle().getColor());

        JStyle red = new JStyle();
        red.setColor(Color.RED);
        kit.drawPolygonsOfGeofence(lobby, ground, null);
        // Drawing Lobby on ground a second time, now in red, still leaves four shapes, so a shape
        // ID already drawn is restyled and not added again; limiting the draw to ground keeps map
        // 2 empty.
        kit.drawPolygonsOfGeofence(lobby, ground, red);
        assertEquals(4, shapes(ground).length);
        assertEquals(Color.RED, shapes(ground)[2].getStyle().getColor());
        assertEquals(0, shapes(first).length);
    }

    @Test
    public void removePolygonsRemovesTheInstancesOnTheGivenMap() {
        kit.drawPolygonsOfGeofence(lobby, null, null);
        // Removing on ground leaves instance 11 on map 2, which is then removed on its own.
        kit.removePolygonsOfGeofence(lobby, ground);
        assertEquals(0, shapes(ground).length);
        assertEquals(1, shapes(first).length);

        kit.removePolygonOfGeofenceInstance(i11);
        assertEquals(0, shapes(first).length);
    }

    @Test
    public void boundsAndPolygonsCoverTheInstancesOnTheMap() {
        // Lobby west spans 0 to 100 and Lobby east 200 to 300 on ground, so their union is (0, 0,
        // 300, 100); map 2 holds only the first square.
        assertEquals(new RectF(0, 0, 300, 100), kit.getBoundsOfGeofenceOnMap(lobby, ground));
        assertEquals(new RectF(0, 0, 100, 100), kit.getBoundsOfGeofenceOnMap(lobby, first));

        assertEquals(2, kit.getPolygonsOfGeofenceOnMap(lobby, ground).length);
        assertEquals(0, kit.getPolygonsOfGeofenceOnMap(store, first).length);
    }

    @Test
    public void watchedObjectHearsEntriesAndExitsUntilUnwatched() {
        // The cart starts at (500, 500), outside every instance, so its first move into an
        // instance counts as an entry.
        MovingObject cart = new MovingObject(1, 500, 500);
        controller.getMapDrawable(ground).addMapLayer("Carts").getMovingObjects().add(cart);
        final ArrayList<String> heard = new ArrayList<>();
        kit.watchMovingObject(cart, new GeofenceKit.OnMovingObjectListener() {
            @Override
            public void onEnteredGeofence(MovingObject movingObject, GeofenceInstance[] geofenceInstances) {
                heard.add("entered " + geofenceInstances[0].getId() + " of " + geofenceInstances.length);
            }

            @Override
            public void onExitedGeofence(MovingObject movingObject, GeofenceInstance[] geofenceInstances) {
                heard.add("exited " + geofenceInstances[0].getId() + " of " + geofenceInstances.length);
            }
        });

        // At (50, 50) the cart enters 10 only, since 90 was never attached, and (60, 60) stays
        // inside and is silent. At (250, 50) it enters 12 and leaves 10, reported in that order,
        // and the move after unwatching is not heard.
        cart.move(50, 50);
        cart.move(60, 60);
        cart.move(250, 50);
        kit.unwatchMovingObjects();
        cart.move(500, 500);

        assertEquals("[entered 10 of 1, entered 12 of 1, exited 10 of 1]", heard.toString());
    }

    @Test
    public void instancesAtAPointAreTheOnesOnTheCurrentMap() {
        // The current map is ground, so (50, 50) yields 10 but not 11, which covers the same
        // coordinates on map 2.
        assertArrayEquals(new GeofenceInstance[]{i10}, kit.getGeofenceInstancesByPoint(new PointF(50, 50)));
        assertArrayEquals(new GeofenceInstance[]{i12}, kit.getGeofenceInstancesByWaypoint(w2));
        assertEquals(0, kit.getGeofenceInstancesByWaypoint(w3).length);
    }

    @Test
    public void waypointsInside() {
        assertArrayEquals(new Waypoint[]{w1}, kit.getWaypointsInGeofenceInstance(i10));
        // With no map given, the result follows instance order (10 on ground, 11 on map 2, 12 on
        // ground), giving w1, w4, w2.
        assertArrayEquals(new Waypoint[]{w1, w4, w2}, kit.getWaypointsInGeofence(lobby, null));
        assertArrayEquals(new Waypoint[]{w1, w2}, kit.getWaypointsInGeofence(lobby, ground));
    }

    @Test
    public void destinationsAmenitiesAndPathTypesInside() {
        assertArrayEquals(new Destination[]{d1}, kit.getDestinationsInGeofenceInstance(i10));
        // The only Waypoint of d1 is on ground, so limiting Lobby to map 2 finds nothing.
        assertArrayEquals(new Destination[]{d1}, kit.getDestinationsInGeofence(lobby, null));
        assertEquals(0, kit.getDestinationsInGeofence(lobby, first).length);

        // a1 counts as inside because one of its Waypoints, w2, is in Lobby east, even though its
        // other one, w3, is not.
        assertArrayEquals(new Amenity[]{a1}, kit.getAmenitiesInGeofenceInstance(i12));
        assertArrayEquals(new Amenity[]{a1}, kit.getAmenitiesInGeofence(lobby, null));
        assertEquals(0, kit.getAmenitiesInGeofenceInstance(i10).length);

        assertArrayEquals(new PathType[]{p1}, kit.getPathTypesInGeofenceInstance(i11));
        // p1 has Waypoints in all three Lobby instances, but it is listed once.
        assertArrayEquals(new PathType[]{p1}, kit.getPathTypesInGeofence(lobby, null));
    }

    @Test
    public void movingObjectsInside() {
        MovingObject inside = new MovingObject(1, 60, 60);
        MovingObject outside = new MovingObject(1, 150, 60);
        MovingObject upstairs = new MovingObject(2, 60, 60);
        controller.getMapDrawable(ground).addMapLayer("Carts").getMovingObjects().add(inside);
        controller.getMapDrawable(ground).addMapLayer("Carts").getMovingObjects().add(outside);
        controller.getMapDrawable(first).addMapLayer("Carts").getMovingObjects().add(upstairs);

        assertArrayEquals(new MovingObject[]{inside}, kit.getMovingObjectsInGeofenceInstance(i10));
        // The object outside, at (150, 60), falls between Lobby west and Lobby east, while
        // upstairs is matched by instance 11 on map 2.
        assertArrayEquals(new MovingObject[]{inside, upstairs}, kit.getMovingObjectsInGeofence(lobby, null));
    }

    @Test
    public void closestWaypointInsideIsPickedAmongTheInstanceWaypoints() {
        assertSame(w2, kit.getClosestWaypointInGeofence(new PointF(240, 40), lobby, ground));
        // w3 at (500, 500) is 100 from the point, nearer than w2 at about 430, but only Waypoints
        // inside Lobby east are candidates.
        assertSame(w2, kit.getClosestWaypointInGeofenceInstance(new PointF(500, 400), i12));
    }

    @Test
    public void instanceLookupNeedsTheIdOnThatMap() {
        // Instance 11 lies on map 2 only, so the same ID with map 1 gives null, and so does an
        // unknown map.
        assertSame(i11, kit.getGeofenceInstanceByIdWithMapId(11, 2));
        assertNull(kit.getGeofenceInstanceByIdWithMapId(11, 1));
        assertNull(kit.getGeofenceInstanceByIdWithMapId(10, 99));
    }
}
