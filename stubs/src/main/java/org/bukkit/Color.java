// Stand-in for the Paper API: a colour with alpha.
package org.bukkit;

public final class Color {

    private final int alpha;
    private final int red;
    private final int green;
    private final int blue;

    private Color(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int rgb) {
        return fromARGB(255, rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
    }

    /**
     * No range check here; Bukkit throws for a part outside 0 to 255.
     */
    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color(alpha, red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    /** #AARRGGBB. */
    @Override
    public String toString() {
        return String.format("#%02X%02X%02X%02X", alpha, red, green, blue);
    }
}
