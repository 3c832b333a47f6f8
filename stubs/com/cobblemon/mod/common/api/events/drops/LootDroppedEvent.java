// Stand-in for Cobblemon's LootDroppedEvent: an entity is about to drop the entries picked from its drop table; listeners may add to them.
package com.cobblemon.mod.common.api.events.drops;

import com.cobblemon.mod.common.api.drop.DropEntry;
import com.cobblemon.mod.common.api.drop.DropTable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class LootDroppedEvent {
    private final DropTable table;
    private final ServerPlayer player;
    private final LivingEntity entity;
    private final List<DropEntry> drops;

    public LootDroppedEvent(DropTable table, ServerPlayer player, LivingEntity entity, List<DropEntry> drops) {
        this.table = table;
        this.player = player;
        this.entity = entity;
        this.drops = new ArrayList<>(drops);
    }

    public DropTable getTable() {
        return table;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    // The entries that will drop, after the listeners ran.
    public List<DropEntry> getDrops() {
        return drops;
    }
}
