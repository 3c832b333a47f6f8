/*
 * Injects into Cobblemon's cooking pot result slot so that, after its onTake body has run, a
 * player taking a cooked item passes that player and the stack to
 * CampfirePotCookedExperienceSource.trigger.
 */
package com.midedor.cobblemonskilltree.mixin;

import com.cobblemon.mod.common.block.campfirepot.CookingPotResultSlot;
import com.midedor.cobblemonskilltree.experience.CampfirePotCookedExperienceSource;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CookingPotResultSlot.class)
public abstract class CampfirePotResultSlotMixin {
    @Inject(method = "onTake", at = @At("TAIL"))
    private void cobblemonSkillTree$onCooked(Player player, ItemStack cooked, CallbackInfo ci) {
        // onTake can also run on the client, so takers that are not a ServerPlayer are skipped;
        // the trigger needs a ServerPlayer.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        CampfirePotCookedExperienceSource.trigger(serverPlayer, cooked);
    }
}
