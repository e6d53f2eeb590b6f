// Stand-in for the Paper API: where a mob is sent to walk; the mob walks there each tick.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;

public final class Pathfinder {

    /** The point the mob walks to; null once it is there. */
    public Location destination;

    /**
     * Always true, speed ignored; Paper returns false when it finds no path.
     */
    public boolean moveTo(Location at, double speed) {
        destination = at.clone();
        return true;
    }
}
