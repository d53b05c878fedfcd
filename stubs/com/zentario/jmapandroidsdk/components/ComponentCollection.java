// Stand-in for the map SDK's collections of a Venue's Destinations, Amenities and PathTypes.
package com.zentario.jmapandroidsdk.components;

import java.util.ArrayList;
import java.util.Arrays;

public class ComponentCollection<T extends Component> {
    private final T[] components;

    ComponentCollection(T[] components) {
        this.components = components;
    }

    /** The components with a Waypoint on the given Map. */
    public T[] getByMap(Map map) {
        ArrayList<T> found = new ArrayList<>();
        for (T component : components) {
            for (Waypoint waypoint : component.getWaypoints()) {
                if (waypoint.getMap() == map) {
                    found.add(component);
                    break;
                }
            }
        }
        return found.toArray(Arrays.copyOf(components, 0));
    }
}
