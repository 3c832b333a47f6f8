// Stand-in for Mojang's Brigadier (com.mojang.brigadier): the nameless top of a command tree, usable by every source.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
