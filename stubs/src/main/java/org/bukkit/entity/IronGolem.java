// Stand-in for the Paper API: an iron golem, 100 health, drops iron.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class IronGolem extends Mob {

    public IronGolem() {
        super(100);
    }

    public void setPlayerCreated(boolean playerCreated) {
        // Nothing in the stand-in server tells built golems from others.
    }

    @Override
    List<ItemStack> drops() {
        // Always 3 ingots; real golems drop 3 to 5.
        return new ArrayList<>(List.of(new ItemStack(Material.IRON_INGOT, 3)));
    }
}
