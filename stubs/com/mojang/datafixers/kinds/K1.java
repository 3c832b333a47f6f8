// Stand-in for Mojang DataFixerUpper: a type constructor marker.
package com.mojang.datafixers.kinds;

public interface K1 {
}
