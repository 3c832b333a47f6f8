// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-in needs (air only).
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();

    private Blocks() {
    }
}
