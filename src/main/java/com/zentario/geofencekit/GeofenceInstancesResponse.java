/*
 * Holds a geofence feature collection as field-only nested classes laid out like a GeoJSON
 * FeatureCollection.
 */
package com.zentario.geofencekit;

class GeofenceInstancesResponse {
    String type;
    Feature[] features;
    float[] bbox;

    /**
     * Feature is a non-static inner class, so creating one directly needs an enclosing response
     * instance.
     */
    class Feature {
        String type;
        Properties properties;
        Geometry geometry;

        class Geometry {
            String type;
            /**
             * Nested as rings, then positions per ring, then the numbers of each position.
             */
            double[][][] coordinates;
        }

        class Properties {
            Parent parent;
            String instanceName;
            int instanceId;
            String featureType;
            int buildingId;
            int floorId;
            int venueId;
            int mapId;
            int elevation;
            int altitude;
            int floorSequence;

            class Parent {
                int id;
                String name;
                String externalId;
            }
        }
    }
}
