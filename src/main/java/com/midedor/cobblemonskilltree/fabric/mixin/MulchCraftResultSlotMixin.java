package com.midedor.cobblemonskilltree.fabric.mixin;

import com.midedor.cobblemonskilltree.fabric.service.MulchCraftYieldFabricService;

import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1734.class)
public abstract class MulchCraftResultSlotMixin {
    @Inject(method = "onTake", at = @At("TAIL"))
    private void cobblemonSkillTree$onCrafted(class_1657 player, class_1799 crafted, CallbackInfo ci) {
        if (!(player instanceof class_3222 serverPlayer)) return;
        MulchCraftYieldFabricService.onCrafted(serverPlayer, crafted);
    }
}
