// Stand-in for Pufferfish's Skills: OperationFactory, an operation that turns a prototype's value into another prototype's value.
package net.puffish.skillsmod.api.calculation.operation;

import java.util.function.Function;

@FunctionalInterface
public interface OperationFactory<T, R> {
    R apply(T value);

    static <T, R> OperationFactory<T, R> create(Function<T, R> function) {
        return function::apply;
    }
}
