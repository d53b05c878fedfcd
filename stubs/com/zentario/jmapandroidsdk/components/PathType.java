// Stand-in for the map SDK's PathType: a Venue component at one or more Waypoints.
package com.zentario.jmapandroidsdk.components;

public class PathType extends Component {
    public PathType(Waypoint... waypoints) {
        super(waypoints);
    }
}
