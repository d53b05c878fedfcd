// Stand-in for the map SDK's MovingObject: an object shown on a Map. A move sets its position at once
// and then calls the watch callback as the engine's animation would on each frame and at its end.
package com.zentario.jmapandroidsdk.rendering_engine.moving_objects;

import android.graphics.PointF;

public class MovingObject {
    private final int mapId;
    private float x;
    private float y;
    private MovingObjectCallback watchMovingObjectCallback;

    public MovingObject(int mapId, float x, float y) {
        this.mapId = mapId;
        this.x = x;
        this.y = y;
    }

    public int getMapId() {
        return mapId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setWatchMovingObjectCallback(MovingObjectCallback callback) {
        this.watchMovingObjectCallback = callback;
    }

    public void move(float x, float y) {
        this.x = x;
        this.y = y;
        if (watchMovingObjectCallback != null) {
            watchMovingObjectCallback.onLocationChanged(new PointF(x, y));
            watchMovingObjectCallback.onAnimationComplete(new PointF(x, y));
        }
    }

    public interface MovingObjectCallback {
        void onLocationChanged(PointF location);
        void onAnimationComplete(PointF location);
    }
}
