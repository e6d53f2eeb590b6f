// Stand-in for the Paper API: a skin profile, by name or by id and texture properties.
package io.papermc.paper.datacomponent.item;

import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A record here, so it can be built directly; Paper's is an interface obtained through
 * resolvableProfile().
 */
public record ResolvableProfile(UUID uuid, String name, List<ProfileProperty> properties) {

    public static Builder resolvableProfile() {
        return new Builder();
    }

    public static final class Builder {

        private UUID uuid;
        private String name;
        private final List<ProfileProperty> properties = new ArrayList<>();

        public Builder uuid(UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder addProperty(ProfileProperty property) {
            properties.add(property);
            return this;
        }

        public ResolvableProfile build() {
            return new ResolvableProfile(uuid, name, List.copyOf(properties));
        }
    }
}
