// Stand-in for the map SDK's Destination: a Venue component at one or more Waypoints.
package com.zentario.jmapandroidsdk.components;

public class Destination extends Component {
    public Destination(Waypoint... waypoints) {
        super(waypoints);
    }
}
