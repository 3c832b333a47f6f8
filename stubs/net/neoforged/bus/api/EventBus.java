// Stand-in for NeoForge's event bus.
// A listener's event type is learnt on first delivery: a cast that fails at the listener's own boundary means
// "not this listener's type" (NeoForge reads the type from the lambda instead, which needs JDK internals).
package net.neoforged.bus.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();
    private final Map<Consumer<Event>, List<Class<?>>> rejected = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add((Consumer<Event>) listener);
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Consumer<Event> listener : listeners) {
            List<Class<?>> skip = rejected.computeIfAbsent(listener, ignored -> new ArrayList<>());
            if (skip.contains(event.getClass())) {
                continue;
            }
            try {
                listener.accept(event);
            } catch (ClassCastException exception) {
                StackTraceElement[] trace = exception.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())) {
                    throw exception;
                }
                skip.add(event.getClass());
            }
        }
        return event;
    }
}
