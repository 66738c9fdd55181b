// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.impl;

import dan200.computercraft.api.turtle.ITurtleUpgrade;

public final class TurtleUpgrades {
    public static UpgradeManager<ITurtleUpgrade> instance() {
        return UpgradeManager.TURTLE;
    }
}
