// Stand-in for the Paper API: a player died.
package org.bukkit.event.entity;

import java.util.ArrayList;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {

    public PlayerDeathEvent(Player player) {
        // Drops start empty and experience at zero, while Bukkit passes the player's real ones.
        super(player, new ArrayList<>(), 0);
    }

    public Player getPlayer() {
        return (Player) entity;
    }
}
