// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared;

import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.upgrades.UpgradeData;
import dan200.computercraft.shared.computer.blocks.ComputerBlock;
import dan200.computercraft.shared.computer.blocks.ComputerBlockEntity;
import dan200.computercraft.shared.computer.core.ComputerFamily;
import dan200.computercraft.shared.computer.inventory.ComputerMenuWithoutInventory;
import dan200.computercraft.shared.turtle.blocks.TurtleBlockEntity;
import java.util.Set;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRegistry {
    private static final String MOD = "computercraft";

    public static void register(IEventBus modBus) {
        Blocks.REGISTER.register(modBus);
        BlockEntities.REGISTER.register(modBus);
        Items.REGISTER.register(modBus);
        Menus.REGISTER.register(modBus);
        DataComponents.REGISTER.register(modBus);
    }

    public static final class Blocks {
        static final DeferredRegister<Block> REGISTER = DeferredRegister.create(Registries.BLOCK, MOD);
        public static final DeferredHolder<Block, ComputerBlock> COMPUTER_NORMAL = computer("computer_normal", ComputerFamily.NORMAL, false);
        public static final DeferredHolder<Block, ComputerBlock> COMPUTER_ADVANCED = computer("computer_advanced", ComputerFamily.ADVANCED, false);
        public static final DeferredHolder<Block, ComputerBlock> COMPUTER_COMMAND = computer("computer_command", ComputerFamily.COMMAND, false);
        public static final DeferredHolder<Block, ComputerBlock> TURTLE_NORMAL = computer("turtle_normal", ComputerFamily.NORMAL, true);
        public static final DeferredHolder<Block, ComputerBlock> TURTLE_ADVANCED = computer("turtle_advanced", ComputerFamily.ADVANCED, true);

        private static DeferredHolder<Block, ComputerBlock> computer(String name, ComputerFamily family, boolean turtle) {
            return REGISTER.register(name, () -> new ComputerBlock(Block.Properties.of().strength(2).tag(BlockTags.MINEABLE_WITH_PICKAXE),
                family, turtle ? BlockEntities.TURTLE : BlockEntities.COMPUTER));
        }
    }

    public static final class BlockEntities {
        static final DeferredRegister<BlockEntityType<?>> REGISTER = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ComputerBlockEntity>> COMPUTER = REGISTER.register("computer",
            () -> new BlockEntityType<>((pos, state) -> new ComputerBlockEntity(BlockEntities.COMPUTER.get(), pos, state, family(state.getBlock())),
                Set.of(Blocks.COMPUTER_NORMAL.get(), Blocks.COMPUTER_ADVANCED.get(), Blocks.COMPUTER_COMMAND.get())));
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TurtleBlockEntity>> TURTLE = REGISTER.register("turtle",
            () -> new BlockEntityType<>((pos, state) -> new TurtleBlockEntity(BlockEntities.TURTLE.get(), pos, state, family(state.getBlock())),
                Set.of(Blocks.TURTLE_NORMAL.get(), Blocks.TURTLE_ADVANCED.get())));

        private static ComputerFamily family(Block block) {
            return ((ComputerBlock) block).getFamily();
        }
    }

    public static final class Items {
        static final DeferredRegister.Items REGISTER = DeferredRegister.createItems(MOD);

        static {
            for (String name : new String[]{"computer_normal", "computer_advanced", "computer_command", "turtle_normal", "turtle_advanced", "pocket_computer_advanced"}) {
                // These are plain items, so placing one does not place its computer block, unlike
                // CC: Tweaked's computer block items.
                REGISTER.register(name, () -> new Item(new Item.Properties()));
            }
        }
    }

    public static final class Menus {
        static final DeferredRegister<MenuType<?>> REGISTER = DeferredRegister.create(Registries.MENU, MOD);
        public static final DeferredHolder<MenuType<?>, MenuType<ComputerMenuWithoutInventory>> COMPUTER = REGISTER.register("computer",
            () -> new MenuType<>((id, inventory) -> new ComputerMenuWithoutInventory(Menus.COMPUTER.get(), id, inventory, p -> true, null)));
    }

    public static final class DataComponents {
        static final DeferredRegister.DataComponents REGISTER = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, MOD);
        /**
         * These component types have no codec, so upgrade data is neither saved nor sent to
         * clients, unlike CC: Tweaked's components.
         */
        public static final DeferredHolder<DataComponentType<?>, DataComponentType<UpgradeData<ITurtleUpgrade>>> LEFT_TURTLE_UPGRADE =
            REGISTER.registerComponentType("left_turtle_upgrade", b -> b);
        public static final DeferredHolder<DataComponentType<?>, DataComponentType<UpgradeData<ITurtleUpgrade>>> RIGHT_TURTLE_UPGRADE =
            REGISTER.registerComponentType("right_turtle_upgrade", b -> b);
    }
}
