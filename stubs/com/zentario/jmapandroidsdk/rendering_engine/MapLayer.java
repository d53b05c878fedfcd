// Stand-in for the map SDK's MapLayer: the shapes and MovingObjects of one named layer of a Map.
package com.zentario.jmapandroidsdk.rendering_engine;

import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.moving_objects.MovingObject;

import java.util.ArrayList;

/**
 * Keeps shapes in insertion order; getShapeDrawables returns a fresh array, while getMovingObjects
 * hands out the live list.
 */
public class MapLayer {
    private final String name;
    private final ArrayList<JShapeDrawable> shapeDrawables = new ArrayList<>();
    private final ArrayList<MovingObject> movingObjects = new ArrayList<>();

    public MapLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public JShapeDrawable[] getShapeDrawables() {
        return shapeDrawables.toArray(new JShapeDrawable[0]);
    }

    public void addComponent(JShapeDrawable shapeDrawable) {
        shapeDrawables.add(shapeDrawable);
    }

    public void removeComponent(JShapeDrawable shapeDrawable) {
        shapeDrawables.remove(shapeDrawable);
    }

    public ArrayList<MovingObject> getMovingObjects() {
        return movingObjects;
    }
}
