// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.turtle.core;

import com.mojang.authlib.GameProfile;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.ITurtleCommand;
import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.turtle.TurtleCommandResult;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.api.upgrades.UpgradeData;
import dan200.computercraft.shared.computer.core.ComputerFamily;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.turtle.blocks.TurtleBlockEntity;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class TurtleBrain implements ITurtleAccess {
    /** The server's setting: whether turtles need fuel to move. */
    public static boolean fuelNeeded = true;
    private TurtleBlockEntity owner;
    private final SimpleContainer inventory = new SimpleContainer(16) {
        @Override
        public void setChanged() {
            owner.setChanged();
        }
    };
    private final Map<TurtleSide, UpgradeData<ITurtleUpgrade>> upgrades = new EnumMap<>(TurtleSide.class);
    private final Map<TurtleSide, IPeripheral> peripherals = new EnumMap<>(TurtleSide.class);
    private Direction direction = Direction.NORTH;
    private int selectedSlot;
    private int fuel;
    private @Nullable GameProfile owningPlayer;

    public TurtleBrain(TurtleBlockEntity owner) {
        this.owner = owner;
    }

    public void setOwner(TurtleBlockEntity owner) {
        this.owner = owner;
    }

    @Override
    public Level getLevel() {
        return owner.getLevel();
    }

    @Override
    public BlockPos getPosition() {
        return owner.getBlockPos();
    }

    @Override
    public boolean teleportTo(Level level, BlockPos pos) {
        return owner.moveTo(level, pos);
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public void setDirection(Direction direction) {
        this.direction = direction;
        ServerComputer computer = owner.getServerComputer();
        if (computer != null) computer.setFacing(direction);
        owner.setChanged();
    }

    @Override
    public Container getInventory() {
        return inventory;
    }

    @Override
    public int getSelectedSlot() {
        return selectedSlot;
    }

    @Override
    public void setSelectedSlot(int slot) {
        if (slot >= 0 && slot < inventory.getContainerSize()) selectedSlot = slot;
    }

    @Override
    public @Nullable GameProfile getOwningPlayer() {
        return owningPlayer;
    }

    public void setOwningPlayer(@Nullable GameProfile owningPlayer) {
        this.owningPlayer = owningPlayer;
    }

    @Override
    public boolean isFuelNeeded() {
        return fuelNeeded;
    }

    @Override
    public int getFuelLevel() {
        return fuel;
    }

    @Override
    public int getFuelLimit() {
        // Fixed at the default limits, which CC: Tweaked reads from its config.
        return owner.getFamily() == ComputerFamily.ADVANCED ? 100000 : 20000;
    }

    @Override
    public void addFuel(int amount) {
        fuel = Math.max(0, Math.min(getFuelLimit(), fuel + amount));
        owner.setChanged();
    }

    /** Commands run at once, on the calling thread. */
    @Override
    public MethodResult executeCommand(ITurtleCommand command) {
        // CC: Tweaked instead queues the command for the turtle's next tick, and the Lua call
        // yields until a turtle_response event brings its result.
        TurtleCommandResult result = command.execute(this);
        return result.isSuccess() ? MethodResult.of(true) : MethodResult.of(false, result.getErrorMessage());
    }

    @Override
    public @Nullable ITurtleUpgrade getUpgrade(TurtleSide side) {
        UpgradeData<ITurtleUpgrade> data = upgrades.get(side);
        return data == null ? null : data.upgrade();
    }

    @Override
    public void setUpgrade(TurtleSide side, @Nullable UpgradeData<ITurtleUpgrade> upgrade) {
        if (upgrade == null) upgrades.remove(side);
        else upgrades.put(side, upgrade);
        peripherals.remove(side);
        owner.setChanged();
    }

    @Override
    public @Nullable IPeripheral getPeripheral(TurtleSide side) {
        ITurtleUpgrade upgrade = getUpgrade(side);
        if (upgrade != null && !peripherals.containsKey(side)) peripherals.put(side, upgrade.createPeripheral(this, side));
        return peripherals.get(side);
    }

    @Override
    public @Nullable DataComponentPatch getUpgradeData(TurtleSide side) {
        UpgradeData<ITurtleUpgrade> data = upgrades.get(side);
        return data == null ? null : data.data();
    }

    @Override
    public void setUpgradeData(TurtleSide side, DataComponentPatch data) {
        UpgradeData<ITurtleUpgrade> current = upgrades.get(side);
        if (current != null) upgrades.put(side, current.withData(data));
        owner.setChanged();
    }

    public static void storeOrDrop(ITurtleAccess turtle, ItemStack stack) {
        ItemStack rest = ((SimpleContainer) turtle.getInventory()).addItem(stack);
        BlockPos p = turtle.getPosition();
        if (!rest.isEmpty()) turtle.getLevel().addFreshEntity(new ItemEntity(turtle.getLevel(), p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, rest));
    }
}
