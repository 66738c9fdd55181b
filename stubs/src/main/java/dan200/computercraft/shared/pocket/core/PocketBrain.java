// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.pocket.core;

import dan200.computercraft.api.component.ComputerComponents;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.pocket.IPocketAccess;
import dan200.computercraft.api.pocket.IPocketUpgrade;
import dan200.computercraft.api.upgrades.UpgradeData;
import dan200.computercraft.shared.computer.core.ComputerFamily;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.core.ServerContext;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/** A pocket computer carried by an entity: its computer follows the holder and sees its upgrade as "back". */
public class PocketBrain implements IPocketAccess {
    private final ServerComputer computer;
    private Entity holder;
    private @Nullable UpgradeData<IPocketUpgrade> upgrade;
    private @Nullable IPeripheral peripheral;

    public PocketBrain(Entity holder, int id, ComputerFamily family, @Nullable UpgradeData<IPocketUpgrade> upgrade) {
        this.holder = holder;
        this.upgrade = upgrade;
        ServerLevel level = (ServerLevel) holder.level();
        computer = new ServerComputer(level, holder.blockPosition(), id, null, family, 26, 20) {
            @Override
            public void tick() {
                setPosition((ServerLevel) PocketBrain.this.holder.level(), PocketBrain.this.holder.blockPosition());
                super.tick();
            }
        };
        computer.addComponent(ComputerComponents.POCKET, this);
        ServerContext.get(level.getServer()).registry().add(computer);
    }

    public ServerComputer getComputer() {
        return computer;
    }

    @Override
    public Entity getEntity() {
        return holder;
    }

    /** Who holds it now: a player, or the item entity it lies as when dropped. */
    public void setHolder(Entity holder) {
        this.holder = holder;
    }

    @Override
    public @Nullable UpgradeData<IPocketUpgrade> getUpgrade() {
        return upgrade;
    }

    @Override
    public void setUpgrade(@Nullable UpgradeData<IPocketUpgrade> upgrade) {
        this.upgrade = upgrade;
        invalidatePeripheral();
    }

    @Override
    public @Nullable DataComponentPatch getUpgradeData() {
        return upgrade == null ? null : upgrade.data();
    }

    @Override
    public void setUpgradeData(DataComponentPatch data) {
        if (upgrade != null) upgrade = upgrade.withData(data);
    }

    @Override
    public void invalidatePeripheral() {
        peripheral = null;
    }

    public @Nullable IPeripheral getPeripheral() {
        if (peripheral == null && upgrade != null) peripheral = upgrade.upgrade().createPeripheral(this);
        return peripheral;
    }
}
