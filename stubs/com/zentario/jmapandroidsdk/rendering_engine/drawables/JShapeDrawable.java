// Stand-in for the map SDK's JShapeDrawable: a shape drawn on a Map. It keeps what it is given and renders nothing.
package com.zentario.jmapandroidsdk.rendering_engine.drawables;

import android.graphics.Path;

import com.zentario.jmapandroidsdk.styles.JStyle;

public class JShapeDrawable {
    private final Path path;
    private final int id;
    private final String name;
    private JStyle style;

    public JShapeDrawable(Path path, JStyle style, int id, String name) {
        this.path = path;
        this.style = style;
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JStyle getStyle() {
        return style;
    }

    public void setStyle(JStyle style) {
        this.style = style;
    }
}
