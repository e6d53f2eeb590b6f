// Stand-in for the Paper API: a display's transformation; nothing is rendered, so it is not kept.
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public final class Transformation {

    public Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale,
                          AxisAngle4f rightRotation) {
    }
}
