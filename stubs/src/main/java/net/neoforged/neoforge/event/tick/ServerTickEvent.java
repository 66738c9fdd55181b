// Stand-in for NeoForge (net.neoforged.neoforge.event.tick): written from this mod's callers; not the real class.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    /** Posted by the host at the end of each server tick. */
    public static class Post extends ServerTickEvent {
    }
}
