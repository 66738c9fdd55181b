// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.client.turtle;

import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.upgrades.UpgradeType;
import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterTurtleModellersEvent extends Event implements IModBusEvent {
    private final Map<UpgradeType<?>, TurtleUpgradeModeller<?>> modellers = new LinkedHashMap<>();

    public <T extends ITurtleUpgrade> void register(UpgradeType<T> type, TurtleUpgradeModeller<T> modeller) {
        modellers.put(type, modeller);
    }

    public Map<UpgradeType<?>, TurtleUpgradeModeller<?>> getModellers() {
        return modellers;
    }
}
