// Stand-in for the map SDK's JController: the active Venue, the Map shown, and one MapDrawable per Map
// that keeps what is drawn in its layers. It renders nothing.
package com.zentario.jmapandroidsdk.jcontroller;

import android.graphics.Path;

import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.components.Venue;
import com.zentario.jmapandroidsdk.rendering_engine.MapLayer;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;
import com.zentario.jmapandroidsdk.styles.JStyle;

import java.util.ArrayList;

public class JController {
    private final Venue activeVenue;
    private final ArrayList<MapDrawable> mapDrawables = new ArrayList<>();
    private final Map currentMap;

    /** Shows the Venue's first Map. */
    public JController(Venue activeVenue) {
        this.activeVenue = activeVenue;
        for (Map map : activeVenue.getMaps().getAll()) {
            mapDrawables.add(new MapDrawable(map.getId()));
        }
        currentMap = activeVenue.getMaps().getAll()[0];
    }

    public Venue getActiveVenue() {
        return activeVenue;
    }

    public Map getCurrentMap() {
        return currentMap;
    }

    public ArrayList<MapDrawable> getMapDrawables() {
        return mapDrawables;
    }

    public MapDrawable getMapDrawable(Map map) {
        for (MapDrawable mapDrawable : mapDrawables) {
            if (mapDrawable.getId() == map.getId()) {
                return mapDrawable;
            }
        }
        return null;
    }

    public JShapeDrawable[] getShapesInLayer(String layerName, Map map) {
        MapLayer mapLayer = getMapDrawable(map).getMapLayer(layerName);
        return mapLayer == null ? new JShapeDrawable[0] : mapLayer.getShapeDrawables();
    }

    public void drawShapeOnMap(Path path, Map map, JStyle style, int id, String name, String layerName) {
        getMapDrawable(map).addMapLayer(layerName).addComponent(new JShapeDrawable(path, style, id, name));
    }
}
