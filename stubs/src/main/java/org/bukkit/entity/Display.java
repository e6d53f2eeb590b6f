// Stand-in for the Paper API: a display entity; nothing is rendered, so its looks are not kept.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

public abstract class Display extends Entity {

    public enum Billboard {
        FIXED
    }

    public record Brightness(int blockLight, int skyLight) {
    }

    public void setBillboard(Billboard billboard) {
    }

    public void setBrightness(Brightness brightness) {
    }

    public void setTeleportDuration(int ticks) {
    }

    public void setViewRange(float range) {
    }

    public void setTransformation(Transformation transformation) {
    }

    public void setGlowColorOverride(Color color) {
    }
}
