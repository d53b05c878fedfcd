/*
 * Builds a two-map venue against a local MapServer, loads its geofences through GeofenceKit and
 * draws each one on every map. It then prints the drawn shapes, the instances found at two points,
 * and the entry and exit events of a cart moved across the ground map. The kit reads data only
 * through the JCore pointed at the server, and reads maps through the JController built on the
 * same Venue. That is why the Map objects handed to the Venue are the ones later queried for
 * shapes.
 */
package com.zentario.geofencekit;

import android.graphics.PointF;

import com.zentario.jmapandroidsdk.components.Amenity;
import com.zentario.jmapandroidsdk.components.Destination;
import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.components.PathType;
import com.zentario.jmapandroidsdk.components.Venue;
import com.zentario.jmapandroidsdk.jcontroller.JController;
import com.zentario.jmapandroidsdk.jcore.JCore;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.moving_objects.MovingObject;
import com.zentario.mapserver.MapServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: plays an app that shows a venue with two Maps and uses GeofenceKit on it. It runs
 * under Robolectric, the Android host here, by the README's example command, and is not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceKitExample {

    @Test
    public void run() throws Exception {
        MapServer server = new MapServer(7, 42);
        server.addGeofence(1, "Lobby", "#3366FF");
        server.addGeofence(2, "Cafe", "#FF9900");
        // Lobby has one instance on each map, IDs 1 and 2, and Cafe has one on map 1 spanning x
        // 200 to 280, so no instance covers (150, 150).
        server.addGeofenceInstance(1, 10, "Lobby, ground floor", 1, GeofenceKitTest.square(0, 0, 100));
        server.addGeofenceInstance(1, 11, "Lobby, first floor", 2, GeofenceKitTest.square(0, 0, 100));
        server.addGeofenceInstance(2, 20, "Cafe", 1, GeofenceKitTest.square(200, 0, 80));

        final Map ground = new Map(1);
        Map first = new Map(2);
        Venue venue = new Venue(42, new Map[]{ground, first}, new Destination[0], new Amenity[0], new PathType[0]);
        final JController controller = new JController(venue);
        final GeofenceKit geofenceKit = new GeofenceKit(new JCore(server.getUrl(), 7), controller);

        geofenceKit.getGeofences(new GeofenceKit.OnGeofencesReadyCallback() {
            @Override
            public void onSuccess(GeofenceCollection geofenceCollection) {
                for (Geofence geofence : geofenceCollection.getAll()) {
                    System.out.println("Loaded " + geofence.getName() + " with " + geofence.getGeofenceInstances().size() + " instance(s)");
                    // A null map and a null style draw each instance on its own map in the
                    // geofence's colour, as the drawing tests also expect.
                    geofenceKit.drawPolygonsOfGeofence(geofence, null, null);
                }
            }

            @Override
            public void onError(String errorMessage) {
                System.out.println("Loading failed: " + errorMessage);
            }
        });
        // Stopping the server here relies on getGeofences having run its callback before it
        // returned, which GeofenceKitTest also assumes.
        server.stop();

        for (Map map : venue.getMaps().getAll()) {
            for (JShapeDrawable shape : controller.getShapesInLayer("Geofences", map)) {
                // Masking with 0xFFFFFF drops the alpha byte of the ARGB int, so #3366FF, held as
                // 0xFF3366FF, prints as 3366FF.
                System.out.printf("Drawn on map %d: shape %d \"%s\" colour #%06X%n", map.getId(), shape.getId(), shape.getName(), shape.getStyle().getColor() & 0xFFFFFF);
            }
        }

        // The controller shows the Venue's first Map, so the lookup is on ground: (50, 50) prints
        // Lobby, ground floor, and (150, 150) prints no names.
        for (PointF point : new PointF[]{new PointF(50, 50), new PointF(150, 150)}) {
            System.out.print("Instances at (" + point.x + ", " + point.y + ") on the current map:");
            for (GeofenceInstance geofenceInstance : geofenceKit.getGeofenceInstancesByPoint(point)) {
                System.out.print(" " + geofenceInstance.getName());
            }
            System.out.println();
        }

        MovingObject cart = new MovingObject(ground.getId(), 150, 150);
        // The cart is put in a layer of the ground map before it is watched, in the same way as in
        // the tests.
        controller.getMapDrawable(ground).addMapLayer("Carts").getMovingObjects().add(cart);
        geofenceKit.watchMovingObject(cart, new GeofenceKit.OnMovingObjectListener() {
            @Override
            public void onEnteredGeofence(MovingObject movingObject, GeofenceInstance[] geofenceInstances) {
                for (GeofenceInstance geofenceInstance : geofenceInstances) {
                    System.out.println("  cart entered " + geofenceInstance.getName());
                }
            }

            @Override
            public void onExitedGeofence(MovingObject movingObject, GeofenceInstance[] geofenceInstances) {
                for (GeofenceInstance geofenceInstance : geofenceInstances) {
                    System.out.println("  cart exited " + geofenceInstance.getName());
                }
            }
        });
        // Starting at (150, 150) outside every instance, the cart enters the Lobby ground floor
        // instance at (40, 60), enters Cafe and leaves Lobby at (240, 40), then leaves Cafe at
        // (150, 150).
        for (PointF point : new PointF[]{new PointF(40, 60), new PointF(240, 40), new PointF(150, 150)}) {
            System.out.println("Cart moves to (" + point.x + ", " + point.y + ")");
            cart.move(point.x, point.y);
        }
        // After this the listener is dropped, and the tests check that later moves report nothing.
        geofenceKit.unwatchMovingObjects();
    }
}
