// Stand-in for Minecraft's LootContext: a loot roll's parameters and the loot table being rolled.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public final class LootContext {
    private final LootParams params;
    private ResourceLocation queriedLootTableId;

    private LootContext(LootParams params) {
        this.params = params;
    }

    public <T> T getParamOrNull(LootContextParam<T> param) {
        return params.getParamOrNull(param);
    }

    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }

    // NeoForge's addition: the loot table being rolled.
    public void setQueriedLootTableId(ResourceLocation id) {
        this.queriedLootTableId = id;
    }

    public static class Builder {
        private final LootParams params;
        public Builder(LootParams params) {
            this.params = params;
        }

        public LootContext create(java.util.Optional<ResourceLocation> randomSequence) {
            return new LootContext(params);
        }
    }
}
