// Stand-in for Mojang DataFixerUpper: a value of kind F holding an A (type marker).
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
