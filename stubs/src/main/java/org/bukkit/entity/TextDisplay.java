// Stand-in for the Paper API: a text display; only its background colour is kept, for the console's list.
package org.bukkit.entity;

import org.bukkit.Color;

public class TextDisplay extends Display {

    private Color background;

    public void setText(String text) {
    }

    public void setShadowed(boolean shadowed) {
    }

    public void setSeeThrough(boolean seeThrough) {
    }

    public void setDefaultBackground(boolean defaultBackground) {
    }

    public Color getBackgroundColor() {
        return background;
    }

    public void setBackgroundColor(Color color) {
        background = color;
    }
}
