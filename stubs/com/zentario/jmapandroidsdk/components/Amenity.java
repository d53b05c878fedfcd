// Stand-in for the map SDK's Amenity: a Venue component at one or more Waypoints.
package com.zentario.jmapandroidsdk.components;

public class Amenity extends Component {
    public Amenity(Waypoint... waypoints) {
        super(waypoints);
    }
}
