// Stand-in for the Paper API: a pet with an owner.
package org.bukkit.entity;

public interface Tameable {

    Entity getOwner();
}
