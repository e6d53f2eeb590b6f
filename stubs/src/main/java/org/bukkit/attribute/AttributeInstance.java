// Stand-in for the Paper API: an attribute's value; with no modifiers it is the base value.
package org.bukkit.attribute;

public final class AttributeInstance {

    private double base;

    public AttributeInstance(double base) {
        this.base = base;
    }

    public double getValue() {
        return base;
    }

    public void setBaseValue(double value) {
        base = value;
    }
}
