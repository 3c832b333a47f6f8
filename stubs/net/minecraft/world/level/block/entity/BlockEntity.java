// Stand-in for Minecraft's BlockEntity: the extra data of a block (none here).
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
