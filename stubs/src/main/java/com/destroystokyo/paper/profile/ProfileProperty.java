// Stand-in for the Paper API: a property of a player profile, such as its skin texture.
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value, String signature) {

    public ProfileProperty(String name, String value) {
        this(name, value, null);
    }
}
