// Stand-in for Cobblemon's BerryItem: the item of a berry.
package com.cobblemon.mod.common.item.berry;

import com.cobblemon.mod.common.api.berry.Berry;

import net.minecraft.world.item.Item;

public class BerryItem extends Item {
    public BerryItem(Berry berry) {
    }
}
