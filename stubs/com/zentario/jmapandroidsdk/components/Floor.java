// Stand-in for the map SDK's Floor: the level of a building that one Map shows.
package com.zentario.jmapandroidsdk.components;

public class Floor {
    private final Map map;

    public Floor(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }
}
