// Stand-in for Pufferfish's Skills: Result, either a success value or a failure value.
package net.puffish.skillsmod.api.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Result<S, F> {
    private final boolean success;
    private final S successValue;
    private final F failureValue;

    private Result(boolean success, S successValue, F failureValue) {
        this.success = success;
        this.successValue = successValue;
        this.failureValue = failureValue;
    }

    public static <S, F> Result<S, F> success(S value) {
        return new Result<>(true, value, null);
    }

    public static <S, F> Result<S, F> failure(F value) {
        return new Result<>(false, null, value);
    }

    /** On success, the result of {@code function} applied to the value; on failure, the same failure. */
    public <N> Result<N, F> andThen(Function<S, Result<N, F>> function) {
        return success ? function.apply(successValue) : failure(failureValue);
    }

    public Optional<S> getSuccess() {
        return success ? Optional.ofNullable(successValue) : Optional.empty();
    }

    public Optional<F> getFailure() {
        return success ? Optional.empty() : Optional.ofNullable(failureValue);
    }

    /** Hands the failure value (if any) to {@code consumer}; returns this result. */
    public Result<S, F> ifFailure(Consumer<F> consumer) {
        if (!success) {
            consumer.accept(failureValue);
        }
        return this;
    }
}
