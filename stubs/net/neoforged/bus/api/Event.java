// Stand-in for NeoForge's bus Event: the base class of posted events.
package net.neoforged.bus.api;

public abstract class Event {
}
