package com.midedor.cobblemonskilltree.fabric.mixin;

import com.midedor.cobblemonskilltree.fabric.service.HarvestYieldFabricService;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_181;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_4970;
import net.minecraft.class_8567;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4970.class_4971.class)
public abstract class HarvestYieldBlockStateMixin {
    @Inject(method = "getDrops", at = @At("RETURN"), cancellable = true)
    private void cobblemonSkillTree$applyHarvestYield(class_8567.class_8568 lootParams,
                                                      CallbackInfoReturnable<List<class_1799>> cir) {
        class_1297 entity = lootParams.method_51876(class_181.field_1226);
        if (!(entity instanceof class_3222 player)) return;

        class_2680 state = (class_2680) (Object) this;
        List<class_1799> original = cir.getReturnValue();

        List<class_1799> modified = HarvestYieldFabricService.apply(player, state, original);
        if (modified != original) cir.setReturnValue(modified);
    }
}
