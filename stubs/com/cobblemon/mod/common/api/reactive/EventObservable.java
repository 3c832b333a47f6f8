// Stand-in for Cobblemon's EventObservable: keeps its subscribers and calls them in order when an event is posted.
package com.cobblemon.mod.common.api.reactive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventObservable<T> {
    private final List<Consumer<T>> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Consumer<T> handler) {
        subscribers.add(handler);
    }

    // Cobblemon (here the host or a test) posts an event; each subscriber sees the changes made before it.
    public void post(T event) {
        for (Consumer<T> subscriber : subscribers) {
            subscriber.accept(event);
        }
    }
}
