// Stand-in for Minecraft's chat Style: here it keeps nothing (nothing reads a style or its colour).
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }

    public Style withColor(int rgb) {
        return this;
    }
}
