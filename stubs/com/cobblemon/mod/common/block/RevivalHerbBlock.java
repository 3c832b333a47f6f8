// Stand-in for Cobblemon's RevivalHerbBlock: the revival herb crop, with its age (0..8) and the herb it mutated into, if any.
package com.cobblemon.mod.common.block;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class RevivalHerbBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 8);
    public static final EnumProperty<Mutation> MUTATION = EnumProperty.create("mutation", Mutation.class);

    public RevivalHerbBlock() {
        super(AGE, MUTATION);
    }

    public enum Mutation implements StringRepresentable {
        NONE, MENTAL, MIRROR, POWER, WHITE;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
