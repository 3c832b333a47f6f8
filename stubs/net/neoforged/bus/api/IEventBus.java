// Stand-in for NeoForge's IEventBus: listeners added, events posted to the listeners of the event's type.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> T post(T event);
}
