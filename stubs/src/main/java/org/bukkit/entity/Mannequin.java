// Stand-in for the Paper API: a player-shaped body with a skin profile.
package org.bukkit.entity;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import net.kyori.adventure.text.Component;

public class Mannequin extends LivingEntity {

    private ResolvableProfile profile;

    public Mannequin() {
        super(20);
    }

    public ResolvableProfile getProfile() {
        return profile;
    }

    public void setProfile(ResolvableProfile profile) {
        this.profile = profile;
    }

    public void setDescription(Component description) {
        // Nothing is rendered.
    }

    public void setImmovable(boolean immovable) {
        // Nothing pushes entities in the stand-in server.
    }
}
