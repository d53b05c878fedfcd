// Stand-in for the map SDK's JStyle: how a shape is drawn.
package com.zentario.jmapandroidsdk.styles;

public class JStyle {
    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
