// Stand-in for Minecraft's Items: the vanilla items the stand-in needs (air only).
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item();

    private Items() {
    }
}
