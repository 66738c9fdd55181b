// Stand-in for NeoForge (net.neoforged.neoforge.event.server): written from this mod's callers; not the real class.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {
}
