// Stand-in for the map SDK's Polygon: a ring of points on a Map.
package com.zentario.jmapandroidsdk.main;

import android.graphics.Path;
import android.graphics.PointF;

public class Polygon {
    private final PointF[] points;

    public Polygon(PointF[] points) {
        this.points = points;
    }

    /** Even-odd ray casting: whether (x, y) lies inside the ring. */
    public boolean contains(float x, float y) {
        boolean inside = false;
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            PointF a = points[i];
            PointF b = points[j];
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** A closed Path through the points. */
    public Path getPolygonPath() {
        Path path = new Path();
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                path.moveTo(points[i].x, points[i].y);
            } else {
                path.lineTo(points[i].x, points[i].y);
            }
        }
        path.close();
        return path;
    }
}
