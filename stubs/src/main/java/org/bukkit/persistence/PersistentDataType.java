// Stand-in for the Paper API: the types a data container holds.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {

    /**
     * Only three; Bukkit's interface has many more.
     */
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Double, Double> DOUBLE = new PersistentDataType<>(Double.class);

    final Class<C> type;

    private PersistentDataType(Class<C> type) {
        this.type = type;
    }
}
