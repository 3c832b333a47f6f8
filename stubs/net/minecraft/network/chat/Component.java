// Stand-in for Minecraft's chat Component: text that can be shown to a player or a console.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
