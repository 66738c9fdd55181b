// Stand-in for NeoForge FML (net.neoforged.fml.event): written from this mod's callers; not the real class.
package net.neoforged.fml.event;

/** Marks events posted on the mod bus; NeoForge.EVENT_BUS refuses them. */
public interface IModBusEvent {
}
