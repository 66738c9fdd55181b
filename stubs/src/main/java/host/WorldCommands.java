// Host example: world console commands (blocks, QIO frequencies, chests, recipes, Mekanism plants, chunks).
package host;

import static host.Console.fail;
import static host.Console.frequency;
import static host.Console.item;
import static host.Console.opts;
import static host.Console.pos;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.heat.IHeatCapacitor;
import mekanism.api.security.SecurityMode;
import mekanism.common.capabilities.BasicEnergyContainer;
import mekanism.common.capabilities.BasicFluidTank;
import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.lib.frequency.Frequency;
import mekanism.common.lib.frequency.FrequencyType;
import mekanism.common.lib.multiblock.MultiblockData;
import mekanism.common.registries.MekanismBlocks;
import mekanism.common.tile.prefab.TileEntityMultiblock;
import mekanism.common.tile.prefab.TileEntityStructurePart;
import mekanism.common.tile.qio.TileEntityQIODashboard;
import mekanism.generators.common.tile.turbine.TileEntityTurbineRotor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

final class WorldCommands {
    /** Plant kind: its casing block and its port block. */
    private static final Map<String, List<String>> PLANTS = Map.of(
            "fission", List.of("mekanismgenerators:fission_reactor_casing", "mekanismgenerators:fission_reactor_port"),
            "fusion", List.of("mekanismgenerators:fusion_reactor_frame", "mekanismgenerators:fusion_reactor_port"),
            "turbine", List.of("mekanismgenerators:turbine_casing"),
            "boiler", List.of("mekanism:boiler_casing", "mekanism:boiler_valve"),
            "sps", List.of("mekanism:sps_casing", "mekanism:sps_port"),
            "induction", List.of("mekanism:induction_casing", "mekanism:induction_port"));
    private static int recipes;

    static void register() {
        Console.register("block", (h, a, out) -> {
            place(h, pos(a, 0), block(a[3]));
            out.println("placed " + a[3] + " at " + pos(a, 0).toShortString());
        });
        Console.register("frequency", (h, a, out) -> {
            Map<String, String> o = opts(a, 1);
            ServerPlayer owner = o.containsKey("owner") ? h.player(o.get("owner")) : null;
            UUID uuid = owner == null ? null : owner.getUUID();
            boolean pub = o.containsKey("public") || owner == null;
            QIOFrequency f = FrequencyType.QIO.getOrCreateFrequency(new Frequency.FrequencyIdentity(a[0],
                    pub ? SecurityMode.PUBLIC : SecurityMode.PRIVATE, pub ? null : uuid), uuid);
            for (int i = Integer.parseInt(o.getOrDefault("drives", "1")); i > 0; i--) f.addDrive(new QIOFrequency.Drive(16_000, 128));
            out.println("frequency " + a[0] + (pub ? " public" : " private to " + owner.getScoreboardName()) + ": "
                    + f.getTotalItemCountCapacity() + " items, " + f.getTotalItemTypeCapacity() + " types");
        });
        Console.register("store", (h, a, out) -> {
            ItemStack left = frequency(h, a[0]).addItem(new ItemStack(item(a[1]), Integer.parseInt(a[2])));
            out.println("stored " + (Integer.parseInt(a[2]) - left.getCount()) + " " + a[1] + (left.isEmpty() ? "" : ", " + left.getCount() + " did not fit"));
        });
        Console.register("stored", (h, a, out) -> {
            QIOFrequency f = frequency(h, a[0]);
            f.forAllStored((s, n) -> out.println(BuiltInRegistries.ITEM.getKey(s.getItem()) + " " + n));
            out.println("total " + f.getTotalItemCount() + " of " + f.getTotalItemCountCapacity());
        });
        Console.register("dashboard", (h, a, out) -> {
            // Placed as from a dashboard item that carries the frequency: the tile has it before the place event.
            ServerLevel level = h.level(a.length > 4 ? a[4] : null);
            level.setBlock(pos(a, 0), MekanismBlocks.QIO_DASHBOARD.get().defaultBlockState(), Block.UPDATE_ALL);
            if (a.length > 3) ((TileEntityQIODashboard) level.getBlockEntity(pos(a, 0))).setFrequency(frequency(h, a[3]));
            // Here too the block and its frequency stay even if a listener cancels the place
            // event.
            NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos(a, 0)));
            out.println("dashboard at " + pos(a, 0).toShortString() + (a.length > 3 ? " on " + a[3] : "") + (a.length > 4 ? " in " + a[4] : ""));
        });
        Console.register("chest", (h, a, out) -> {
            Container c = (Container) place(h, pos(a, 0), block("minecraft:chest"));
            int slot = 0;
            for (int i = 3; i + 1 < a.length; i += 2) {
                for (int n = Integer.parseInt(a[i + 1]); n > 0; slot++) {
                    ItemStack s = new ItemStack(item(a[i]), n);
                    s.setCount(Math.min(n, s.getMaxStackSize()));
                    c.setItem(slot, s);
                    n -= s.getCount();
                }
            }
            out.println("chest at " + pos(a, 0).toShortString() + " with " + slot + " stacks");
        });
        Console.register("recipe", (h, a, out) -> {
            List<String[]> rows = new ArrayList<>();
            for (int i = 2; i < a.length; i++) rows.add(a[i].split(","));
            int w = rows.stream().mapToInt(r -> r.length).max().orElse(0);
            List<Ingredient> cells = new ArrayList<>();
            for (String[] r : rows) {
                for (int x = 0; x < w; x++) cells.add(x >= r.length || r[x].equals("_") ? Ingredient.EMPTY : Ingredient.of(item(r[x])));
            }
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("host", "recipe_" + ++recipes);
            h.server().getRecipeManager().addRecipe(new RecipeHolder<>(id,
                    new ShapedRecipe(w, rows.size(), cells, new ItemStack(item(a[0]), Integer.parseInt(a[1])))));
            out.println("recipe " + id + ": " + a[1] + " " + a[0] + " from " + w + "x" + rows.size());
        });
        Console.register("plant", (h, a, out) -> {
            BlockEntity be = place(h, pos(a, 1), block(kind(a[0]).get(0)));
            Map<String, String> o = opts(a, 4);
            String of = o.remove("of");
            MultiblockData data = of == null ? ((TileEntityMultiblock<?>) be).getMultiblock().form(27) : structure(h, pos(of.split(","), 0));
            if (of != null) joinCasing(be, data);
            set(data, o);
            out.println(a[0] + " plant at " + pos(a, 1).toShortString() + ", volume " + data.getVolume());
        });
        Console.register("port", (h, a, out) -> {
            if (kind(a[0]).size() < 2) fail("no port for " + a[0]);
            MultiblockData data = structure(h, pos(a, 5));
            joinCasing(place(h, pos(a, 1), block(kind(a[0]).get(1))), data);
            out.println(a[0] + " port at " + pos(a, 1).toShortString() + " of " + pos(a, 5).toShortString());
        });
        Console.register("plant-set", (h, a, out) -> {
            set(structure(h, pos(a, 0)), opts(a, 3));
            out.println("set " + String.join(" ", List.of(a).subList(3, a.length)));
        });
        Console.register("rotor", (h, a, out) -> {
            var rotor = (TileEntityTurbineRotor) place(h, pos(a, 0), block("mekanismgenerators:turbine_rotor"));
            Map<String, String> o = opts(a, 3);
            if (o.containsKey("of")) join(rotor, structure(h, pos(o.get("of").split(","), 0)));
            for (int i = Integer.parseInt(o.getOrDefault("blades", "0")); i > 0; i--) rotor.addBlade(true);
            out.println("rotor at " + pos(a, 0).toShortString() + " with " + rotor.getBlades() + " blades");
        });
        Console.register("break", (h, a, out) -> {
            ServerLevel level = h.level(null);
            BlockPos pos = pos(a, 0);
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
            // The event's outcome is ignored and the block is destroyed anyway, whereas NeoForge
            // stops the break when a listener cancels BreakEvent.
            NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos));
            level.destroyBlock(pos, false, null);
            out.println("broke " + id + " at " + pos.toShortString());
        });
        Console.register("forced", (h, a, out) -> {
            for (ServerLevel level : h.server().getAllLevels()) {
                level.getForcedChunks().forEach(c -> out.println(level.dimension().location() + " " + c.x + " " + c.z));
            }
        });
        Console.register("unload", (h, a, out) -> {
            ServerLevel level = h.level(null);
            int x = Integer.parseInt(a[0]), z = Integer.parseInt(a[1]);
            boolean forced = level.getForcedChunks().stream().anyMatch(c -> c.x == x && c.z == z);
            out.println(level.unloadChunk(x, z) ? "unloaded" : forced ? "kept: forced" : "not loaded");
        });
    }

    static Block block(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        return BuiltInRegistries.BLOCK.containsKey(rl) ? BuiltInRegistries.BLOCK.get(rl) : fail("unknown block " + id);
    }

    /** Places the block in the overworld as a player would, and returns its block entity (null if none). */
    static BlockEntity place(Host h, BlockPos pos, Block block) {
        ServerLevel level = h.level(null);
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        // Cancellation of the place event is not checked, so the block stays, unlike NeoForge,
        // which puts the old block back when a listener cancels EntityPlaceEvent.
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos));
        return level.getBlockEntity(pos);
    }

    private static List<String> kind(String kind) {
        List<String> blocks = PLANTS.get(kind);
        return blocks != null ? blocks : fail("unknown plant kind " + kind + " (" + String.join(", ", PLANTS.keySet()) + ")");
    }

    private static MultiblockData structure(Host h, BlockPos pos) {
        return switch (h.level(null).getBlockEntity(pos)) {
            case TileEntityMultiblock<?> m -> m.getMultiblock();
            case TileEntityStructurePart<?> p when p.getStructure() != null -> p.getStructure();
            case null, default -> fail("no plant at " + pos.toShortString());
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void join(BlockEntity part, MultiblockData data) {
        ((TileEntityStructurePart) part).setStructure(data);
    }

    /** Makes a casing or port one more block of an existing structure. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void joinCasing(BlockEntity casing, MultiblockData data) {
        ((TileEntityMultiblock) casing).setMultiblock(data);
    }

    /** Sets the structure's public fields by name; tanks, energy, fluid and heat take their amount. */
    private static void set(MultiblockData data, Map<String, String> values) throws ReflectiveOperationException {
        for (var e : values.entrySet()) {
            Field f;
            try {
                f = data.getClass().getField(e.getKey());
            } catch (NoSuchFieldException x) {
                throw new IllegalArgumentException("no field " + e.getKey() + " on " + data.getClass().getSimpleName());
            }
            String v = e.getValue();
            Class<?> t = f.getType();
            switch (f.get(data)) {
                case BasicChemicalTank tank -> tank.setStack(tank.getStack().type().toString(), Long.parseLong(v));
                case BasicEnergyContainer energy -> energy.setEnergy(Long.parseLong(v));
                case BasicFluidTank fluid -> fluid.setAmount(Integer.parseInt(v));
                case IHeatCapacitor.Basic heat -> heat.temperature = Double.parseDouble(v);
                case null, default -> f.set(data, t == boolean.class ? Boolean.parseBoolean(v) : t == int.class ? Integer.parseInt(v)
                        : t == long.class ? Long.parseLong(v) : t == double.class ? Double.parseDouble(v)
                        : t.isEnum() ? enumValue(t, v) : v);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> t, String v) {
        return Enum.valueOf((Class) t, v.toUpperCase());
    }
}
