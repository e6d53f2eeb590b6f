// Stand-in for the Paper API: a player has moved to another world.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerChangedWorldEvent extends Event {

    private final Player player;

    /**
     * Keeps no from world; Bukkit's has getFrom.
     */
    public PlayerChangedWorldEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
