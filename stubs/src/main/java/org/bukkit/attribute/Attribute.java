// Stand-in for the Paper API: the attributes a living entity has.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH, ATTACK_DAMAGE, SCALE, STEP_HEIGHT, KNOCKBACK_RESISTANCE
}
