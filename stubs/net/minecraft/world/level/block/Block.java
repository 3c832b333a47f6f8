// Stand-in for Minecraft's Block: a kind of block with its block-state properties.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Block {
    private final List<Property<?>> properties;
    private final BlockState defaultState;

    /**
     * Takes block-state properties directly, unlike Minecraft, whose constructor takes
     * BlockBehaviour.Properties.
     */
    public Block(Property<?>... properties) {
        this.properties = List.of(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.getPossibleValues().iterator().next());
        }
        this.defaultState = new BlockState(this, values);
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
