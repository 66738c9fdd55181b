/*
 * Exposes a Lua API named "mekacc" to ComputerCraft computers, mounting Lua programs, modules and
 * an autorun script from this mod's server resources into the computer's ROM, plus turtle helpers.
 * startup tries the mounts once, and update keeps retrying them until something is mounted and the
 * modules succeeded; shutdown unmounts every recorded path and clears both flags. Mounting reads
 * bytes through the server resource manager, so a computer without a level gets nothing until a
 * later update. The remaining Lua functions report mod presence and turtle state, delegate chest
 * transfers to ChestAccess, install turbine blades into a rotor, and craft from the turtle's
 * top-left 3x3 slots.
 */
package za.co.lorvivio.lorvivio_mekacc.compat;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.component.ComputerComponents;
import dan200.computercraft.api.filesystem.Mount;
import dan200.computercraft.api.lua.IComputerSystem;
import dan200.computercraft.api.lua.ILuaAPI;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.turtle.TurtleSide;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mekanism.generators.common.item.ItemTurbineBlade;
import mekanism.generators.common.tile.turbine.TileEntityTurbineRotor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import za.co.lorvivio.lorvivio_mekacc.Config;
import za.co.lorvivio.lorvivio_mekacc.chest.ChestAccess;
import za.co.lorvivio.lorvivio_mekacc.network.PairingCodesSavedData;
import za.co.lorvivio.lorvivio_mekacc.registry.ModItems;
import za.co.lorvivio.lorvivio_mekacc.turtle.TurtlePaxelUpgrade;

/**
 * Mounts the bundled MekAccessControl ROM and exposes compat helpers.
 */
public final class MekAccRomApi implements ILuaAPI {
    private static final Logger LOGGER = LoggerFactory.getLogger(MekAccRomApi.class);

    /**
     * Each program is mounted on its own as a single file under rom/programs/, so it sits beside
     * the stock programs instead of replacing the folder.
     */
    private static final String[] PROGRAM_FILES = {"qio.lua", "mekanism.lua", "pairingcode.lua"};
    /**
     * Paths are relative to rom/modules/main/ and are mounted one file each; if not one of them
     * mounts, mountRom falls back to mounting the whole mekacc resource folder as a directory.
     */
    private static final String[] MODULE_FILES = {
            "mekacc/storage.lua", "mekacc/craft.lua", "mekacc/builder.lua",
            "mekacc/items.lua", "mekacc/sizes.lua", "mekacc/ports.lua", "mekacc/plant.lua", "mekacc/jobs.lua",
            "mekacc/coord.lua", "mekacc/resume.lua",
            "mekacc/blueprint/fission.lua", "mekacc/blueprint/fusion.lua", "mekacc/blueprint/sps.lua",
            "mekacc/blueprint/naquadah.lua", "mekacc/blueprint/induction_core.lua",
            "mekacc/blueprint/induction.lua", "mekacc/blueprint/reinforced.lua", "mekacc/blueprint/tep.lua",
            "mekacc/blueprint/turbine.lua", "mekacc/blueprint/boiler.lua"
    };
    /**
     * Mounted into rom/autorun, whose files the ComputerCraft shell runs when it boots.
     */
    private static final String AUTORUN_CRAFTY = "autorun/mekacc_crafty.lua";

    private final IComputerSystem computer;
    /**
     * Holds the paths that computer.mount actually returned; mountFile checks it to skip files
     * already mounted, and shutdown unmounts from it.
     */
    private final List<String> mountedPaths = new ArrayList<>();
    /**
     * True once any path at all has been mounted, not necessarily every file.
     */
    private boolean mounted;
    /**
     * True when at least one module file, or the fallback module directory, is mounted.
     */
    private boolean modulesMounted;

    public MekAccRomApi(IComputerSystem computer) {
        this.computer = computer;
    }

    @Override
    public String[] getNames() {
        return new String[]{"mekacc"};
    }

    @Override
    public void startup() {
        mountRom();
    }

    /**
     * The computer calls this repeatedly, so a startup that ran before the computer had a level,
     * or that mounted no modules, gets retried here.
     */
    @Override
    public void update() {
        if (!mounted || !modulesMounted) {
            mountRom();
        }
    }

    /**
     * Unmounting every recorded path and resetting both flags lets a later startup mount
     * everything afresh.
     */
    @Override
    public void shutdown() {
        for (String path : mountedPaths) {
            unmountQuiet(path);
        }
        mountedPaths.clear();
        mounted = false;
        modulesMounted = false;
    }

    /**
     * Mount order is single program files, the autorun file, module files (or the module
     * directory), the whole ROM at rom/mekacc, then the program directory. An exception part way
     * through is only logged and leaves the flags as they were, so update retries.
     */
    private void mountRom() {
        ServerLevel level = computer.getLevel();
        // Without a level there is no server to read resources from; returning here leaves both
        // flags false so update tries again.
        if (level == null) {
            return;
        }
        MinecraftServer server = level.getServer();
        try {
            for (String file : PROGRAM_FILES) {
                // For qio.lua this reads resource computercraft/lua/rom/programs/qio.lua, mounts
                // it at rom/programs/qio.lua and labels it prog_qio.lua, which mountFile prefixes
                // with mekacc_.
                mountFile(server, "computercraft/lua/rom/programs/" + file,
                    "rom/programs/" + file, "prog_" + file);
            }
            mountFile(server, "computercraft/lua/rom/" + AUTORUN_CRAFTY,
                "rom/" + AUTORUN_CRAFTY, "autorun_crafty");

            int moduleCount = 0;
            for (String rel : MODULE_FILES) {
                String desired = "rom/modules/main/" + rel;
                if (mountFile(server, "computercraft/lua/rom/modules/main/" + rel,
                    desired, "mod_" + rel.replace('/', '_'))) {
                    moduleCount++;
                }
            }
            modulesMounted = moduleCount > 0;
            if (!modulesMounted) {
                Mount modules = ComputerCraftAPI.createResourceMount(
                    server, "lorvivio_mekacc", "computercraft/lua/rom/modules/main/mekacc");
                if (modules != null) {
                    String p = computer.mount("rom/modules/main/mekacc", modules, "mekacc_modules");
                    if (p != null) {
                        mountedPaths.add(p);
                        modulesMounted = true;
                    }
                }
            }

            // The whole resource ROM is also exposed as one directory at rom/mekacc, in addition
            // to the per-file mounts.
            Mount full = ComputerCraftAPI.createResourceMount(
                server, "lorvivio_mekacc", "computercraft/lua/rom");
            if (full != null) {
                String p = computer.mount("rom/mekacc", full, "mekacc_full");
                if (p != null) {
                    mountedPaths.add(p);
                }
            }

            Mount programs = ComputerCraftAPI.createResourceMount(
                server, "lorvivio_mekacc", "computercraft/lua/rom/programs");
            if (programs != null) {
                // Turtles get the program folder at rom/programs/turtle and other computers at
                // rom/programs/advanced.
                boolean isTurtle = computer.getComponent(ComputerComponents.TURTLE) != null;
                String desired = isTurtle ? "rom/programs/turtle" : "rom/programs/advanced";
                String p = computer.mount(desired, programs, "mekacc_progdir");
                if (p != null) {
                    mountedPaths.add(p);
                }
            }

            mounted = !mountedPaths.isEmpty();
            if (mounted) {
                LOGGER.info("MekAcc ROM mounted programs+modules (modulesOk={}): {}",
                        modulesMounted, mountedPaths);
            } else {
                LOGGER.warn("MekAcc ROM mounts failed (no paths mounted)");
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to mount MekAcc ROM: {}", e.toString());
        }
    }

    /**
     * Returns true when the path is already recorded or the mount succeeds. It returns false for a
     * missing resource, a null path from computer.mount, or an exception, which is logged at debug
     * level only.
     */
    private boolean mountFile(MinecraftServer server, String resourcePath, String mountPath, String label) {
        if (mountedPaths.contains(mountPath)) {
            return true;
        }
        byte[] data = readResource(server, resourcePath);
        if (data == null) {
            LOGGER.warn("Missing ROM resource: {}", resourcePath);
            return false;
        }
        try {
            String actual = computer.mount(mountPath, new SingleFileMount(data), "mekacc_" + label);
            if (actual == null) {
                return false;
            }
            mountedPaths.add(actual);
            return true;
        } catch (Exception e) {
            LOGGER.debug("Mount {} failed: {}", mountPath, e.toString());
            return false;
        }
    }

    /**
     * Looks the path up under the lorvivio_mekacc namespace in the server's resource manager and
     * reads it fully into memory; returns null when the resource is absent or reading fails.
     */
    private static byte[] readResource(MinecraftServer server, String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lorvivio_mekacc", path);
        Optional<Resource> res = server.getResourceManager().getResource(id);
        if (res.isEmpty()) {
            return null;
        }
        try (InputStream in = res.get().open()) {
            return in.readAllBytes();
        } catch (IOException e) {
            LOGGER.warn("Failed reading resource {}: {}", id, e.toString());
            return null;
        }
    }

    /**
     * Exceptions are swallowed so one failing unmount does not stop shutdown from unmounting the
     * remaining paths.
     */
    private void unmountQuiet(String path) {
        if (path == null) {
            return;
        }
        try {
            computer.unmount(path);
        } catch (Exception ignored) {
        }
    }

    @LuaFunction
    public final boolean isMounted() {
        return mounted;
    }

    @LuaFunction
    public final boolean modulesOk() {
        return modulesMounted;
    }

    /**
     * Checks the upgrade on each turtle side. It accepts a TurtlePaxelUpgrade, an upgrade whose
     * crafting item is this mod's DIAMOND_PAXEL, or any item with path diamond_paxel in the
     * lorvivio_mekacc or mekanismtools namespace. Non-turtles return false.
     */
    @LuaFunction
    public final boolean hasPaxel() {
        ITurtleAccess turtle = computer.getComponent(ComputerComponents.TURTLE);
        if (turtle == null) {
            return false;
        }
        for (TurtleSide side : TurtleSide.values()) {
            ITurtleUpgrade upgrade = turtle.getUpgrade(side);
            if (upgrade == null) {
                continue;
            }
            if (upgrade instanceof TurtlePaxelUpgrade) {
                return true;
            }
            // Any Throwable from an upgrade's crafting item is ignored, so the check moves on to
            // the next side instead of raising a Lua error.
            try {
                ItemStack craft = upgrade.getCraftingItem();
                if (craft.isEmpty()) {
                    continue;
                }
                if (craft.is(ModItems.DIAMOND_PAXEL.get())) {
                    return true;
                }
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(craft.getItem());
                if (id != null && "diamond_paxel".equals(id.getPath())
                        && ("lorvivio_mekacc".equals(id.getNamespace())
                        || "mekanismtools".equals(id.getNamespace()))) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    @LuaFunction
    public final boolean hasMod(String modId) {
        // Null or blank ids count as not loaded; other ids are trimmed before the lookup.
        if (modId == null || modId.isBlank()) {
            return false;
        }
        return ModList.get().isLoaded(modId.trim());
    }

    @LuaFunction
    public final boolean hasMekExtras() {
        return ModList.get().isLoaded("mekanism_extras");
    }

    @LuaFunction
    public final boolean hasNaquadah() {
        // Gives the same answer as hasMekExtras.
        return hasMekExtras();
    }

    @LuaFunction
    public final String programPath() {
        return "rom/programs/mekanism";
    }

    @LuaFunction
    public final int minFuelBuffer() {
        // Reads the config value on each call, so a changed config shows up without remounting.
        return Config.MIN_FUEL_BUFFER.get();
    }

    /**
     * The LuaException message becomes the Lua error text when a non-turtle computer calls a
     * turtle-only function.
     */
    private ITurtleAccess requireTurtle(String why) throws LuaException {
        ITurtleAccess turtle = computer.getComponent(ComputerComponents.TURTLE);
        if (turtle == null) {
            throw new LuaException(why);
        }
        return turtle;
    }

    @LuaFunction
    public final Map<String, Object> getPosition() throws LuaException {
        ITurtleAccess turtle = requireTurtle("getPosition requires a turtle");
        Map<String, Object> out = new LinkedHashMap<>();
        BlockPos pos = turtle.getPosition();
        out.put("x", pos.getX());
        out.put("y", pos.getY());
        out.put("z", pos.getZ());
        // The dimension key is added only when the turtle's level is a ServerLevel; otherwise the
        // table holds just x, y and z.
        if (turtle.getLevel() instanceof ServerLevel level) {
            out.put("dimension", level.dimension().location().toString());
        }
        return out;
    }

    @LuaFunction
    public final String getFacing() throws LuaException {
        ITurtleAccess turtle = requireTurtle("getFacing requires a turtle");
        return turtle.getDirection().getSerializedName();
    }

    /**
     * mainThread = true makes ComputerCraft run this on the server thread, where world and
     * inventory access is done. A missing slot argument is passed to ChestAccess as 0.
     */
    @LuaFunction(mainThread = true)
    public final long chestExport(String side, String itemId, int count, Optional<Integer> slot) throws LuaException {
        ITurtleAccess turtle = requireTurtle("chestExport requires a turtle");
        int toSlot = slot.map(Integer::intValue).orElse(0);
        return ChestAccess.exportToTurtle(turtle, side, itemId, count, toSlot);
    }

    /**
     * This overload carries no LuaFunction annotation, so only Java code can call it.
     */
    public final long chestExport(String side, String itemId, int count) throws LuaException {
        return chestExport(side, itemId, count, Optional.empty());
    }

    @LuaFunction(mainThread = true)
    public final long chestImport(String side, int slot, Optional<Integer> count) throws LuaException {
        ITurtleAccess turtle = requireTurtle("chestImport requires a turtle");
        int n = count.map(Integer::intValue).orElse(0);
        return ChestAccess.importFromTurtle(turtle, side, slot, n);
    }

    public final long chestImport(String side, int slot) throws LuaException {
        return chestImport(side, slot, Optional.empty());
    }

    @LuaFunction(mainThread = true)
    public final long chestCount(String side, String itemId) throws LuaException {
        ITurtleAccess turtle = requireTurtle("chestCount requires a turtle");
        return ChestAccess.countInChest(turtle, side, itemId);
    }

    /**
     * Fetches the stored code for the given computer id, which need not be this computer, and
     * returns it in the display format from PairingCodesSavedData.
     */
    @LuaFunction
    public final String pairingCode(int computerId) {
        String raw = PairingCodesSavedData.forComputer(computerId);
        return PairingCodesSavedData.formatDisplay(raw);
    }

    /**
     * Takes a 1-based turtle slot and reads inventory index slot - 1. It returns 1 after adding
     * one blade and taking one item. It returns 0 and leaves the inventory alone when the slot is
     * empty, holds no turbine blade, no rotor is at x,y,z, or addBlade refuses.
     */
    @LuaFunction(mainThread = true)
    public final int installTurbineBlade(int x, int y, int z, int slot) throws LuaException {
        ITurtleAccess turtle = requireTurtle("installTurbineBlade requires a turtle");
        if (slot < 1 || slot > turtle.getInventory().getContainerSize()) {
            throw new LuaException("slot out of range (1-based turtle slot)");
        }
        Level level = turtle.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) {
            throw new LuaException("installTurbineBlade requires a server-level turtle");
        }
        ItemStack stack = turtle.getInventory().getItem(slot - 1);
        if (stack.isEmpty()) {
            return 0;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // An item with id mekanismgenerators:turbine_blade is accepted directly; any other id is
        // still accepted if the item is an ItemTurbineBlade.
        if (itemId == null || !"turbine_blade".equals(itemId.getPath())
            || !"mekanismgenerators".equals(itemId.getNamespace())) {
            if (!(stack.getItem() instanceof ItemTurbineBlade)) {
                return 0;
            }
        }
        BlockPos pos = new BlockPos(x, y, z);
        BlockEntity tile = serverLevel.getBlockEntity(pos);
        if (!(tile instanceof TileEntityTurbineRotor rotor)) {
            return 0;
        }
        if (!rotor.addBlade(true)) {
            return 0;
        }
        if (!stack.isEmpty()) {
            stack.shrink(1);
            turtle.getInventory().setChanged();
        }
        return 1;
    }

    /**
     * Each round snapshots the grid, finds a crafting recipe with the wanted output, and takes one
     * item from every non-empty grid slot. It then puts recipe remainders back and queues one
     * result. Returns the total item count made, so a recipe giving 4 that runs 3 rounds returns
     * 12.
     */
    public final int craftExact(String resultItemId, int limit) throws LuaException {
        ITurtleAccess turtle = requireTurtle("craftExact requires a turtle");
        Level level = turtle.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) {
            throw new LuaException("craftExact requires a server-level turtle");
        }
        if (resultItemId == null || resultItemId.isBlank()) {
            throw new LuaException("resultItemId required");
        }
        // Limits are clamped to 1..64: a limit of 0 makes 1 craft and 100 makes 64.
        int maxCrafts = Math.max(1, Math.min(64, limit));
        ResourceLocation wantId;
        try {
            wantId = ResourceLocation.parse(resultItemId.trim());
        } catch (Exception e) {
            throw new LuaException("invalid item id: " + resultItemId);
        }
        Item wantItem = BuiltInRegistries.ITEM.getOptional(wantId).orElse(null);
        if (wantItem == null || wantItem == Items.AIR) {
            throw new LuaException("unknown item: " + resultItemId);
        }

        // The turtle inventory is four slots wide, so index = column + row * 4 and these nine
        // indices are its top-left 3x3.
        int[] grid = {0, 1, 2, 4, 5, 6, 8, 9, 10};
        Container inv = turtle.getInventory();
        var recipeManager = serverLevel.getRecipeManager();
        // Recipe ids guessed from the item id are tried first, before any general search.
        List<ResourceLocation> recipeIds = recipeIdCandidatesForItem(wantId);

        int produced = 0;
        // Results are stashed after the loop, so none lands in the grid before the next round.
        List<ItemStack> made = new ArrayList<>();
        for (int craftN = 0; craftN < maxCrafts; craftN++) {
            // Snapshot a 3x3 crafting grid from the turtle's 4x4 inventory.
            List<ItemStack> cells = new ArrayList<>(9);
            boolean any = false;
            StringBuilder gridDump = new StringBuilder();
            for (int gi = 0; gi < grid.length; gi++) {
                ItemStack s = inv.getItem(grid[gi]);
                if (!s.isEmpty()) {
                    any = true;
                }
                // Copies keep the CraftingInput independent of the removals made from the
                // inventory later in the round.
                cells.add(s.copy());
                if (gi > 0) {
                    gridDump.append(',');
                }
                if (s.isEmpty()) {
                    gridDump.append('_');
                } else {
                    gridDump.append(BuiltInRegistries.ITEM.getKey(s.getItem())).append('x').append(s.getCount());
                }
            }
            if (!any) {
                break;
            }

            // ofPositioned trims empty border rows and columns; left and top give where the
            // trimmed area starts, which the remainder placement below needs.
            CraftingInput.Positioned positioned = CraftingInput.ofPositioned(3, 3, cells);
            CraftingInput input = positioned.input();
            if (input.isEmpty()) {
                LOGGER.warn("craftExact: empty CraftingInput want={} grid=[{}]", wantId, gridDump);
                break;
            }

            CraftingRecipe recipe = null;
            ItemStack result = ItemStack.EMPTY;
            ResourceLocation matchedId = null;
            // getRecipeFor treats rid only as a hint and may return a different matching recipe,
            // so each assembled stack is checked against wantItem. When it finds nothing, the
            // recipe is fetched by id and matched directly.
            for (ResourceLocation rid : recipeIds) {
                Optional<net.minecraft.world.item.crafting.RecipeHolder<CraftingRecipe>> forced =
                    recipeManager.getRecipeFor(RecipeType.CRAFTING, input, serverLevel, rid);
                if (forced.isEmpty()) {
                    Optional<net.minecraft.world.item.crafting.RecipeHolder<?>> byKey = recipeManager.byKey(rid);
                    if (byKey.isEmpty() || !(byKey.get().value() instanceof CraftingRecipe cr)) {
                        continue;
                    }
                    if (cr.matches(input, serverLevel)) {
                        ItemStack assembled = cr.assemble(input, serverLevel.registryAccess());
                        if (!assembled.isEmpty() && assembled.is(wantItem)) {
                            recipe = cr;
                            result = assembled;
                            matchedId = rid;
                            break;
                        }
                    }
                } else if (forced.get().value() instanceof CraftingRecipe cr) {
                    ItemStack assembled = cr.assemble(input, serverLevel.registryAccess());
                    if (!assembled.isEmpty() && assembled.is(wantItem)) {
                        recipe = cr;
                        result = assembled;
                        matchedId = rid;
                        break;
                    }
                }
            }

            // Any matching crafting recipe is accepted here, as long as its assembled output is
            // the wanted item.
            if (recipe == null) {
                for (net.minecraft.world.item.crafting.RecipeHolder<CraftingRecipe> holder
                        : recipeManager.getRecipesFor(RecipeType.CRAFTING, input, serverLevel)) {
                    ItemStack assembled = holder.value().assemble(input, serverLevel.registryAccess());
                    if (!assembled.isEmpty() && assembled.is(wantItem) && holder.value() instanceof CraftingRecipe cr) {
                        recipe = cr;
                        result = assembled;
                        matchedId = holder.id();
                        break;
                    }
                }
            }

            if (recipe == null) {
                // Last resort: scan all recipes by getResultItem, then test matches.
                for (net.minecraft.world.item.crafting.RecipeHolder<CraftingRecipe> holder
                        : recipeManager.getAllRecipesFor(RecipeType.CRAFTING)) {
                    if (!(holder.value() instanceof CraftingRecipe cr)) {
                        continue;
                    }
                    ItemStack preview;
                    try {
                        preview = cr.getResultItem(serverLevel.registryAccess());
                    } catch (Exception e) {
                        preview = ItemStack.EMPTY;
                    }
                    // Recipes whose preview is empty are still tested, since an empty preview does
                    // not rule out a matching output.
                    if (!preview.isEmpty() && !preview.is(wantItem)) {
                        continue;
                    }
                    if (cr.matches(input, serverLevel)) {
                        ItemStack assembled = cr.assemble(input, serverLevel.registryAccess());
                        if (!assembled.isEmpty() && assembled.is(wantItem)) {
                            recipe = cr;
                            result = assembled;
                            matchedId = holder.id();
                            break;
                        }
                    }
                }
            }

            // The detailed failure log, listing matching recipes and whether each candidate id
            // exists, is written only on the first round. Later rounds just stop and keep what was
            // already made.
            if (recipe == null || result.isEmpty() || !result.is(wantItem)) {
                if (craftN == 0) {
                    LinkedHashSet<String> available = new LinkedHashSet<>();
                    for (net.minecraft.world.item.crafting.RecipeHolder<CraftingRecipe> holder
                            : recipeManager.getRecipesFor(RecipeType.CRAFTING, input, serverLevel)) {
                        ItemStack r = holder.value().assemble(input, serverLevel.registryAccess());
                        if (!r.isEmpty()) {
                            available.add(holder.id() + "=>" + BuiltInRegistries.ITEM.getKey(r.getItem()));
                        }
                    }
                    for (ResourceLocation rid : recipeIds) {
                        available.add("cand=" + rid + (recipeManager.byKey(rid).isPresent() ? ":yes" : ":no"));
                    }
                    LOGGER.warn("craftExact FAIL want={} w={}xh={} left={} top={} grid=[{}] avail={}",
                        wantId,
                        input.width(), input.height(),
                        positioned.left(), positioned.top(),
                        gridDump,
                        available);
                }
                break;
            }
            // Success is logged once per call, with the recipe id and the per-craft count.
            if (craftN == 0) {
                LOGGER.info("craftExact OK want={} via {} x{}",
                    wantId, matchedId, result.getCount());
            }

            // Consume exactly one from each non-empty 3x3 slot that maps to our 4x4 grid.
            for (int g : grid) {
                // Each non-empty grid slot loses exactly one item, whatever the recipe itself
                // would consume.
                ItemStack s = inv.getItem(g);
                if (!s.isEmpty()) {
                    inv.removeItem(g, 1);
                }
            }

            // Honor crafting remainders (e.g. water/milk bucket -> empty bucket).
            NonNullList<ItemStack> remainingItems = recipe.getRemainingItems(input);
            int left = positioned.left();
            int top = positioned.top();
            int w = input.width();
            int h = input.height();
            // Remainders are indexed over the trimmed width and mapped back into the 4-wide
            // inventory. With left=1, top=1, w=2, the remainder at x=1, y=0 lands at gx=2, gy=1,
            // which is slot 2 + 1*4 = 6.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int remIdx = x + y * w;
                    if (remIdx >= remainingItems.size()) {
                        continue;
                    }
                    ItemStack rem = remainingItems.get(remIdx);
                    if (rem.isEmpty()) {
                        continue;
                    }
                    int gx = left + x;
                    int gy = top + y;
                    // A position outside the 3x3 cannot be a grid slot, so that remainder goes to
                    // stashOrDrop.
                    if (gx < 0 || gx > 2 || gy < 0 || gy > 2) {
                        stashOrDrop(turtle, rem.copy());
                        continue;
                    }
                    int g = gx + gy * 4;
                    ItemStack cur = inv.getItem(g);
                    // A remainder fills an empty slot, or merges into one holding the same item
                    // and components; anything else goes to stashOrDrop.
                    if (cur.isEmpty()) {
                        inv.setItem(g, rem.copy());
                    } else if (ItemStack.isSameItemSameComponents(cur, rem)) {
                        cur.grow(rem.getCount());
                        inv.setItem(g, cur);
                    } else {
                        stashOrDrop(turtle, rem.copy());
                    }
                }
            }

            // A copy is queued so that changing the stored stack later cannot alter the recipe's
            // result stack.
            ItemStack toPlace = result.copy();
            produced += toPlace.getCount();
            made.add(toPlace);
            inv.setChanged();
        }

        made.forEach(stack -> stashOrDrop(turtle, stack));
        return produced;
    }

    /**
     * Lua entry point; when the limit argument is omitted, one craft is attempted.
     */
    @LuaFunction(mainThread = true)
    public final int craftExact(String resultItemId, Optional<Integer> limit) throws LuaException {
        return craftExact(resultItemId, limit.orElse(1));
    }

    /**
     * Builds recipe ids in the item's namespace from known path patterns, always ending with the
     * item id itself. For ns:fusion_reactor_frame it gives ns:reactor/frame, ns:reactor_frame,
     * then ns:fusion_reactor_frame.
     */
    private static List<ResourceLocation> recipeIdCandidatesForItem(ResourceLocation itemId) {
        ArrayList<ResourceLocation> out = new ArrayList<>(6);
        String ns = itemId.getNamespace();
        String path = itemId.getPath();
        if (path.startsWith("fusion_reactor_")) {
            String suffix = path.substring("fusion_reactor_".length());
            out.add(ResourceLocation.fromNamespaceAndPath(ns, "reactor/" + suffix));
            out.add(ResourceLocation.fromNamespaceAndPath(ns, "reactor_" + suffix));
        }
        if (path.startsWith("fission_reactor_")) {
            String suffix = path.substring("fission_reactor_".length());
            out.add(ResourceLocation.fromNamespaceAndPath(ns, "fission_reactor/" + suffix));
            out.add(ResourceLocation.fromNamespaceAndPath(ns, "fission_reactor_" + suffix));
        }
        if (path.equals("fission_fuel_assembly")) {
            out.add(ResourceLocation.fromNamespaceAndPath(ns, "fission_reactor/fuel_assembly"));
        }
        if (path.equals("control_rod_assembly")) {
            out.add(ResourceLocation.fromNamespaceAndPath(ns, "fission_reactor/control_rod_assembly"));
        }
        if (path.equals("reactor_glass")) {
            out.add(ResourceLocation.fromNamespaceAndPath(ns, "reactor/glass"));
        }
        if (path.equals("laser_focus_matrix")) {
            out.add(ResourceLocation.fromNamespaceAndPath(ns, "laser_focus_matrix"));
        }
        out.add(itemId);
        return out;
    }

    /**
     * Walks the slots in order: the first empty slot takes the whole remaining stack, and earlier
     * slots holding the same item are topped up to their max stack size. For 10 items meeting a
     * matching slot at 60 of 64, 4 move there and 6 carry on.
     */
    private static void stashOrDrop(ITurtleAccess turtle, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        Container inv = turtle.getInventory();
        for (int i = 0; i < inv.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = inv.getItem(i);
            if (slot.isEmpty()) {
                inv.setItem(i, stack.copy());
                stack.setCount(0);
                return;
            }
            if (ItemStack.isSameItemSameComponents(slot, stack)) {
                int space = slot.getMaxStackSize() - slot.getCount();
                if (space > 0) {
                    int move = Math.min(space, stack.getCount());
                    slot.grow(move);
                    stack.shrink(move);
                    inv.setItem(i, slot);
                }
            }
        }
        // Whatever does not fit is dropped as an item entity, and only in a ServerLevel.
        if (!stack.isEmpty() && turtle.getLevel() instanceof ServerLevel level) {
            BlockPos pos = turtle.getPosition();
            net.minecraft.core.Direction dir = turtle.getDirection();
            // The drop sits 0.75 blocks from the turtle's centre in its facing direction; facing
            // east, stepX is 1, so x is pos.x + 1.25.
            double x = pos.getX() + 0.5 + dir.getStepX() * 0.75;
            double y = pos.getY() + 0.5;
            double z = pos.getZ() + 0.5 + dir.getStepZ() * 0.75;
            net.minecraft.world.entity.item.ItemEntity entity =
                new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack.copy());
            level.addFreshEntity(entity);
            stack.setCount(0);
        }
    }

    /**
     * Blank ids, ids that fail to parse, unregistered ids and air all return false, rather than
     * raising a Lua error.
     */
    @LuaFunction
    public final boolean itemExists(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return false;
        }
        try {
            ResourceLocation id = ResourceLocation.parse(itemId.trim());
            Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
            return item != null && item != Items.AIR;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The summary string includes the current mounted and modulesMounted values.
     */
    @LuaFunction
    public final String help() {
        return "Shell: qio | mekacc.getPosition getFacing | pairingCode | chestExport | installTurbineBlade | craftExact(resultId[,limit]) | itemExists | hasMod | hasPaxel | isMounted()="
            + mounted + " modulesOk()=" + modulesMounted;
    }
}
