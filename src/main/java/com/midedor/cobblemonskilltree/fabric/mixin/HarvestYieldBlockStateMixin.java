/*
 * Hooks block drop generation so that a drop list produced for a server-side player is passed
 * through `HarvestYieldFabricService.apply`. The returned list replaces the vanilla result only
 * when the service hands back a different list object.
 */
package com.midedor.cobblemonskilltree.fabric.mixin;

import com.midedor.cobblemonskilltree.fabric.service.HarvestYieldFabricService;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.storage.loot.LootParams;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class HarvestYieldBlockStateMixin {
    /**
     * The hook runs at return, so `cir.getReturnValue()` already holds the drops that vanilla
     * computed from the loot parameters.
     */
    @Inject(method = "getDrops", at = @At("RETURN"), cancellable = true)
    private void cobblemonSkillTree$applyHarvestYield(LootParams.Builder lootParams,
                                                      CallbackInfoReturnable<List<ItemStack>> cir) {
        // The breaking entity is optional in the loot context; when it is absent or is not a
        // server player, the drops stay unchanged.
        Entity entity = lootParams.getOptionalParameter(LootContextParams.THIS_ENTITY);
        if (!(entity instanceof ServerPlayer player)) return;

        // The double cast is needed because the mixin class is not a `BlockState` at compile time,
        // although at runtime `this` is the block state whose drops are being computed.
        BlockState state = (BlockState) (Object) this;
        List<ItemStack> original = cir.getReturnValue();

        List<ItemStack> modified = HarvestYieldFabricService.apply(player, state, original);
        // This is a reference comparison: returning the same list instance signals "no change" and
        // leaves the callback's value untouched.
        if (modified != original) cir.setReturnValue(modified);
    }
}
