/*
 * Forwards every item taken from a result slot by a server-side player to
 * `MulchCraftYieldFabricService.onCrafted`.
 */
package com.midedor.cobblemonskilltree.fabric.mixin;

import com.midedor.cobblemonskilltree.fabric.service.MulchCraftYieldFabricService;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ResultSlot.class)
public abstract class MulchCraftResultSlotMixin {
    /**
     * Injecting at `TAIL` means vanilla's own take handling has already run before the service
     * sees the crafted stack.
     */
    @Inject(method = "onTake", at = @At("TAIL"))
    private void cobblemonSkillTree$onCrafted(Player player, ItemStack crafted, CallbackInfo ci) {
        // Client-side player instances are ignored, so the service only ever receives
        // `ServerPlayer`s.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        MulchCraftYieldFabricService.onCrafted(serverPlayer, crafted);
    }
}
