// Stand-in for Pufferfish's Skills: BuiltinPrototypes, the prototypes of the game's own values that operations can lead to.
package net.puffish.skillsmod.api.calculation.prototype;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class BuiltinPrototypes {
    public static final Prototype<ServerPlayer> PLAYER = Prototype.create(ResourceLocation.fromNamespaceAndPath("puffish_skills", "player"));
    public static final Prototype<ItemStack> ITEM_STACK = Prototype.create(ResourceLocation.fromNamespaceAndPath("puffish_skills", "item_stack"));

    private BuiltinPrototypes() {
    }
}
