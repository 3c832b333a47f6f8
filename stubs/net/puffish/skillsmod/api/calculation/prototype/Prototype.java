// Stand-in for Pufferfish's Skills: Prototype, a named kind of value with the operations registered on it.
package net.puffish.skillsmod.api.calculation.prototype;

import net.minecraft.resources.ResourceLocation;
import net.puffish.skillsmod.api.calculation.operation.OperationFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Prototype<T> {
    private final ResourceLocation id;
    private final Map<ResourceLocation, Operation<T, ?>> operations = new LinkedHashMap<>();

    private Prototype(ResourceLocation id) {
        this.id = id;
    }

    public static <T> Prototype<T> create(ResourceLocation id) {
        return new Prototype<>(id);
    }

    /** Adds (or replaces) the operation {@code id}, whose result is a value of {@code view}. */
    public <R> void registerOperation(ResourceLocation id, Prototype<R> view, OperationFactory<T, R> factory) {
        operations.put(id, new Operation<>(view, factory));
    }

    private record Operation<T, R>(Prototype<R> view, OperationFactory<T, R> factory) {
    }
}
