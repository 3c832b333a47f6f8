// Stand-in for Mojang DataFixerUpper: combines the fields gathered in Products into one value.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    <R> App<F, R> combine(List<App<F, ?>> fields, Function<Object[], R> function);

    interface Mu {
    }
}
