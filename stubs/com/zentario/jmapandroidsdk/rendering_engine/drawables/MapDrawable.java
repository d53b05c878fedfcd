// Stand-in for the map SDK's MapDrawable: the named layers drawn on one Map; its id is the Map's.
package com.zentario.jmapandroidsdk.rendering_engine.drawables;

import com.zentario.jmapandroidsdk.rendering_engine.MapLayer;

import java.util.ArrayList;

public class MapDrawable {
    private final int id;
    private final ArrayList<MapLayer> mapLayers = new ArrayList<>();

    public MapDrawable(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public MapLayer getMapLayer(String name) {
        for (MapLayer mapLayer : mapLayers) {
            if (mapLayer.getName().equals(name)) {
                return mapLayer;
            }
        }
        return null;
    }

    /** The layer of that name, made when it is absent. */
    public MapLayer addMapLayer(String name) {
        MapLayer mapLayer = getMapLayer(name);
        if (mapLayer == null) {
            mapLayer = new MapLayer(name);
            mapLayers.add(mapLayer);
        }
        return mapLayer;
    }

    public ArrayList<MapLayer> getAllMapLayers() {
        return mapLayers;
    }
}
