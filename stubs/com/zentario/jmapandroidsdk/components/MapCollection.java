// Stand-in for the map SDK's collection of a Venue's Maps.
package com.zentario.jmapandroidsdk.components;

public class MapCollection {
    private final Map[] maps;

    MapCollection(Map[] maps) {
        this.maps = maps;
    }

    public Map[] getAll() {
        return maps;
    }

    public Map getById(int id) {
        for (Map map : maps) {
            if (map.getId() == id) {
                return map;
            }
        }
        return null;
    }
}
