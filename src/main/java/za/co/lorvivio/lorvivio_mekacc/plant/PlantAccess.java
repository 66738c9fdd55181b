/*
 * Gives a Lua peripheral read and control access to Mekanism multiblock plants. identify sorts a
 * block entity into a PlantKind and captures its dimension, position and block id in a
 * PlantHandle, but only when its multiblock is formed. Later calls take that handle, look the
 * block entity up again through requireBe in the handle's dimension, and check formation again,
 * because the plant may have broken or unloaded since it was bound. status builds an ordered map
 * from shared fields plus fields for the plant's kind. The control methods pass the config gate,
 * then check plant type and input range before writing to Mekanism's multiblock data.
 */
package za.co.lorvivio.lorvivio_mekacc.plant;

import dan200.computercraft.api.lua.LuaException;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import mekanism.api.chemical.IChemicalTank;
import mekanism.api.heat.IHeatCapacitor;
import mekanism.common.block.attribute.AttributeStateBoilerValveMode;
import mekanism.common.content.boiler.BoilerMultiblockData;
import mekanism.common.content.matrix.MatrixMultiblockData;
import mekanism.common.content.sps.SPSMultiblockData;
import mekanism.common.lib.multiblock.IMultiblock;
import mekanism.common.lib.multiblock.MultiblockData;
import mekanism.common.tile.TileEntityChemicalTank;
import mekanism.common.tile.multiblock.TileEntityBoilerValve;
import mekanism.common.tile.multiblock.TileEntityInductionPort;
import mekanism.common.tile.multiblock.TileEntitySPSPort;
import mekanism.generators.common.block.attribute.AttributeStateFissionPortMode;
import mekanism.generators.common.content.fission.FissionReactorMultiblockData;
import mekanism.generators.common.content.fusion.FusionReactorMultiblockData;
import mekanism.generators.common.content.turbine.TurbineMultiblockData;
import mekanism.generators.common.tile.fission.TileEntityFissionReactorPort;
import mekanism.generators.common.tile.fusion.TileEntityFusionReactorPort;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.Config;

/**
 * Identify, read, and (optionally) control Mekanism multiblock plants from a Lua peripheral.
 * Resolves the block entity for a plant position on each call and dispatches status reading and
 * controls by plant kind.
 */
public final class PlantAccess {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private PlantAccess() {}

    /** Resolved identity for a bound plant. */
    public record PlantHandle(PlantKind kind, ResourceKey<Level> dimension, BlockPos pos, String blockId) {
        /**
         * Joins the dimension id and coordinates into one string, e.g. dimension
         * minecraft:overworld at (10, 64, -3) gives "minecraft:overworld|10,64,-3", so two handles
         * for the same spot give the same key.
         */
        public String key() {
            return dimension.location() + "|" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
        }
    }

    /**
     * Returns a handle only if this block position is a <b>formed</b> plant we understand.
     */
    @Nullable
    public static PlantHandle identify(ServerLevel level, BlockPos pos) {
        // Each check below returns null instead of throwing, so callers can treat "not a plant"
        // and "not formed yet" the same way.
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return null;
        PlantKind kind = kindOf(be);
        if (kind == null) return null;
        MultiblockData data = multiblockOf(be);
        // Unformed structures are rejected here, so no handle ever exists for a plant that was not
        // formed when it was bound.
        if (data == null || !data.isFormed()) return null;
        String blockId = BuiltInRegistries.BLOCK
            .getKey(be.getBlockState().getBlock()).toString();
        // The position is made immutable because the handle outlives this call, and a mutable
        // BlockPos passed in could change afterwards.
        return new PlantHandle(kind, level.dimension(), pos.immutable(), blockId);
    }

    /**
     * Returns null for any block entity that is neither an IMultiblock holding one of the six
     * known data types nor one of the listed port tiles. A turbine is recognised only through its
     * multiblock data, since no turbine port type is checked.
     */
    @Nullable
    public static PlantKind kindOf(BlockEntity be) {
        // Unified multiblock tiles: classify by the MultiblockData they hold.
        if (be instanceof IMultiblock<?>) {
            MultiblockData data = multiblockOf(be);
            if (data instanceof FissionReactorMultiblockData) return PlantKind.FISSION;
            if (data instanceof FusionReactorMultiblockData) return PlantKind.FUSION;
            if (data instanceof TurbineMultiblockData) return PlantKind.TURBINE;
            if (data instanceof BoilerMultiblockData) return PlantKind.BOILER;
            if (data instanceof SPSMultiblockData) return PlantKind.SPS;
            if (data instanceof MatrixMultiblockData) return PlantKind.INDUCTION;
            // An IMultiblock whose data is null or of another type stops here and is not tried
            // against the port types below.
            return null;
        }
        // Port tiles that aren't IMultiblock; recognise them directly by type.
        if (be instanceof TileEntityFissionReactorPort) return PlantKind.FISSION;
        if (be instanceof TileEntityFusionReactorPort) return PlantKind.FUSION;
        if (be instanceof TileEntityBoilerValve) return PlantKind.BOILER;
        if (be instanceof TileEntitySPSPort) return PlantKind.SPS;
        if (be instanceof TileEntityInductionPort) return PlantKind.INDUCTION;
        return null;
    }

    /**
     * Any Throwable from getMultiblock is swallowed and reported as null, so callers only have to
     * handle the null case.
     */
    @Nullable
    public static MultiblockData multiblockOf(BlockEntity be) {
        if (be instanceof IMultiblock<?> multi) {
            try {
                return multi.getMultiblock();
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }

    // ===== status =====

    /** Build the status map for a bound plant. */
    public static Map<String, Object> status(ServerLevel level, PlantHandle handle) throws LuaException {
        // Status reads go through the same config gate as the controls, so they fail with the same
        // message when the gate is off.
        requireControlEnabled();
        BlockEntity be = requireBe(level, handle);
        MultiblockData data = multiblockOf(be);
        // Formation is checked again on every call because the handle only records that the plant
        // was formed when it was bound.
        if (data == null || !data.isFormed()) throw new LuaException("Plant not formed or unloaded");

        Map<String, Object> out = baseStatus(handle, data);
        // Each branch casts data to the type matching the handle's kind, which identify took from
        // this same data class.
        switch (handle.kind()) {
            case FISSION -> fillFission(out, (FissionReactorMultiblockData) data);
            case FUSION -> fillFusion(out, (FusionReactorMultiblockData) data);
            case TURBINE -> fillTurbine(out, (TurbineMultiblockData) data);
            case BOILER -> fillBoiler(out, (BoilerMultiblockData) data);
            case SPS -> fillSps(out, (SPSMultiblockData) data);
            case INDUCTION -> fillInduction(out, (MatrixMultiblockData) data);
        }
        return out;
    }

    // ===== controls (gated by config) =====

    /** SCRAM / shutdown. Fission deactivates; fusion stops ignition. */
    public static String scram(ServerLevel level, PlantHandle handle) throws LuaException {
        requireControlEnabled();
        BlockEntity be = requireBe(level, handle);
        MultiblockData data = multiblockOf(be);
        if (data == null || !data.isFormed()) throw new LuaException("Plant not formed or unloaded");

        if (data instanceof FissionReactorMultiblockData fission) {
            if (!fission.isActive()) return "already_off";
            fission.setActive(false);
            return "scrammed";
        }
        if (data instanceof FusionReactorMultiblockData fusion) {
            if (!fusion.isBurning()) return "already_off";
            fusion.setBurning(false);
            return "stopped";
        }
        // Turbines, boilers, SPS and induction matrices pass the formed check but end up here,
        // since they have no on/off state to clear.
        throw new LuaException("SCRAM only supported for fission/fusion (got " + handle.kind().id() + ")");
    }

    /** Bring a fission/fusion reactor online. */
    public static String activate(ServerLevel level, PlantHandle handle) throws LuaException {
        requireControlEnabled();
        BlockEntity be = requireBe(level, handle);
        MultiblockData data = multiblockOf(be);
        if (data == null || !data.isFormed()) throw new LuaException("Plant not formed or unloaded");
        if (data instanceof FissionReactorMultiblockData fission) {
            // The force-disabled check comes before the active check, so a force-disabled reactor
            // always raises an error, whether or not it is currently active.
            if (fission.isForceDisabled()) throw new LuaException("Reactor force-disabled after meltdown \u2014 repair first");
            if (fission.isActive()) return "already_on";
            fission.setActive(true);
            return "activated";
        }
        if (data instanceof FusionReactorMultiblockData fusion) {
            if (fusion.isBurning()) return "already_on";
            fusion.setBurning(true);
            return "ignited";
        }
        // As with scram, every kind except fission and fusion is rejected with an error.
        throw new LuaException("activate only supported for fission/fusion");
    }

    /**
     * Set the fission burn-rate limit; rejects values outside 0 to the reactor's max burn rate (at least 1).
     */
    public static void setBurnRate(ServerLevel level, PlantHandle handle, double rate) throws LuaException {
        requireControlEnabled();
        BlockEntity be = requireBe(level, handle);
        MultiblockData data = multiblockOf(be);
        // The type pattern and the formed check are combined, so a non-fission plant and an
        // unformed fission reactor give the same error.
        if (!(data instanceof FissionReactorMultiblockData fission) || !data.isFormed()) {
            throw new LuaException("setBurnRate requires a formed fission reactor");
        }
        // If the reported maximum is 0, the accepted range is still 0..1, e.g. a rate of 0.5 is
        // accepted and 1.5 is rejected.
        long max = Math.max(1L, fission.getMaxBurnRate());
        if (rate < 0 || rate > max) {
            throw new LuaException("Burn rate out of range 0.." + max);
        }
        fission.setRateLimit(rate);
    }

    /** Set the fusion injection rate (0..98); odd values round down to even. */
    public static void setInjectionRate(ServerLevel level, PlantHandle handle, int rate) throws LuaException {
        requireControlEnabled();
        BlockEntity be = requireBe(level, handle);
        MultiblockData data = multiblockOf(be);
        if (!(data instanceof FusionReactorMultiblockData fusion) || !data.isFormed()) {
            throw new LuaException("setInjectionRate requires a formed fusion reactor");
        }
        int max = 98;
        // The range check uses the value as given, so 98 is accepted and 99 is rejected before any
        // rounding happens.
        if (rate < 0 || rate > max) throw new LuaException("Injection rate out of range 0.." + max);
        // Odd values drop by one: 7 becomes 6 and 1 becomes 0. The Math.max keeps the result at 0
        // or more, and since negatives were already rejected it is never below 0 here.
        if (rate % 2 != 0) rate = Math.max(0, rate - 1);
        fusion.setInjectionRate(rate);
    }

    /** Set turbine gas dump mode: "idle" | "dumping_excess" | "dumping". */
    public static void setDumpMode(ServerLevel level, PlantHandle handle, String mode) throws LuaException {
        requireControlEnabled();
        BlockEntity be = requireBe(level, handle);
        MultiblockData data = multiblockOf(be);
        if (!(data instanceof TurbineMultiblockData turbine) || !data.isFormed()) {
            throw new LuaException("setDumpMode requires a formed industrial turbine");
        }
        // parseGasMode throws on unknown names, so the turbine is only written after the name has
        // been parsed.
        TileEntityChemicalTank.GasMode gasMode = parseGasMode(mode);
        turbine.setDumpMode(gasMode);
    }

    /**
     * Set a configurable Mekanism port/valve mode. Accepts semantic names:
     * fission {@code input | output_waste | output_coolant}, fusion/SPS/induction {@code input | output},
     * boiler {@code input | output_steam | output_coolant}.
     */
    public static String setPortMode(ServerLevel level, BlockPos pos, String mode) throws LuaException {
        // Unlike the other controls, this one works on a raw position with no handle, so it does
        // no dimension lookup and no formed check.
        requireControlEnabled();
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) throw new LuaException("No block entity at port");
        BlockState state = level.getBlockState(pos);
        // The input is trimmed, lower-cased and has hyphens turned into underscores, e.g. "
        // Output-Waste " becomes "output_waste". A null mode becomes an empty string, which falls
        // to the default error for fission and boiler ports and selects input for the boolean
        // ports.
        String m = mode == null ? "" : mode.trim().toLowerCase(Locale.ROOT).replace('-', '_');

        if (be instanceof TileEntityFissionReactorPort && state.hasProperty(AttributeStateFissionPortMode.modeProperty)) {
            AttributeStateFissionPortMode.FissionPortMode fissionMode = switch (m) {
                case "input", "in" -> AttributeStateFissionPortMode.FissionPortMode.INPUT;
                case "output_waste", "waste", "outputwaste" -> AttributeStateFissionPortMode.FissionPortMode.OUTPUT_WASTE;
                case "output_coolant", "coolant", "outputcoolant" -> AttributeStateFissionPortMode.FissionPortMode.OUTPUT_COOLANT;
                default -> throw new LuaException("Unknown fission port mode: " + mode + " (input|output_waste|output_coolant)");
            };
            // UPDATE_ALL notifies neighbours and sends the change to clients. The block state is
            // written before the tile's own mode so both end up holding the same value.
            level.setBlock(pos, state.setValue(AttributeStateFissionPortMode.modeProperty, fissionMode), Block.UPDATE_ALL);
            invokeSetMode(be, fissionMode);
            // Returns the serialized name of the chosen enum rather than the caller's alias, so
            // "waste" reports the canonical name.
            return fissionMode.getSerializedName();
        }
        if (be instanceof TileEntityFusionReactorPort) {
            // Only "output", "out" and "true" choose output. Any other string, including unknown
            // words, sets the port to input and does not raise an error.
            boolean output = m.equals("output") || m.equals("out") || m.equals("true");
            invokeSetMode(be, output);
            return output ? "output" : "input";
        }
        if (be instanceof TileEntityBoilerValve && state.hasProperty(AttributeStateBoilerValveMode.modeProperty)) {
            AttributeStateBoilerValveMode.BoilerValveMode boilerMode = switch (m) {
                case "input", "in" -> AttributeStateBoilerValveMode.BoilerValveMode.INPUT;
                case "output_steam", "steam" -> AttributeStateBoilerValveMode.BoilerValveMode.OUTPUT_STEAM;
                case "output_coolant", "coolant" -> AttributeStateBoilerValveMode.BoilerValveMode.OUTPUT_COOLANT;
                default -> throw new LuaException("Unknown boiler valve mode: " + mode + " (input|output_steam|output_coolant)");
            };
            // As with the fission port, the block state is written with UPDATE_ALL before the
            // tile's own mode is set.
            level.setBlock(pos, state.setValue(AttributeStateBoilerValveMode.modeProperty, boilerMode), Block.UPDATE_ALL);
            invokeSetMode(be, boilerMode);
            return boilerMode.getSerializedName();
        }
        // SPS and induction ports take the same boolean mapping as the fusion port and only update
        // the tile, never the block state.
        if (be instanceof TileEntitySPSPort || be instanceof TileEntityInductionPort) {
            boolean output = m.equals("output") || m.equals("out") || m.equals("true");
            invokeSetMode(be, output);
            return output ? "output" : "input";
        }
        throw new LuaException("Block is not a configurable Mekanism port/valve");
    }

    /** Calls the tile's declared single-argument {@code setMode} that accepts the given value, if any. */
    private static void invokeSetMode(BlockEntity be, Object modeArg) throws LuaException {
        try {
            // getDeclaredMethods lists only methods declared on the runtime class itself, so a
            // setMode inherited from a superclass is not found. If nothing matches, the loop ends
            // and the method returns without error.
            for (Method method : be.getClass().getDeclaredMethods()) {
                if (!"setMode".equals(method.getName()) || method.getParameterCount() != 1) continue;
                Class<?> p = method.getParameterTypes()[0];
                // Class.isInstance is always false for a primitive type, so a boolean parameter
                // needs the separate check against a boxed Boolean.
                if (p.isInstance(modeArg) || (p == boolean.class && modeArg instanceof Boolean)) {
                    // setAccessible lets private or package-private setMode methods be called.
                    method.setAccessible(true);
                    method.invoke(be, modeArg);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            // An exception thrown inside setMode arrives wrapped in InvocationTargetException, a
            // ReflectiveOperationException, so it is also reported here as a LuaException.
            throw new LuaException("Failed to set port mode: " + e.getMessage());
        }
    }

    // ===== helpers =====

    private static void requireControlEnabled() throws LuaException {
        // The setting is read on every call, so changing it takes effect without rebinding any
        // plant.
        if (!Config.ENABLE_PLANT_CONTROL.get()) {
            throw new LuaException("Plant control disabled in config (enablePlantControl=false)");
        }
    }

    /**
     * The peripheral's own level may be in a different dimension from the bound plant, so the
     * server is asked for the handle's level instead.
     */
    private static BlockEntity requireBe(ServerLevel level, PlantHandle handle) throws LuaException {
        if (!level.dimension().equals(handle.dimension())) {
            ServerLevel other = level.getServer().getLevel(handle.dimension());
            if (other == null) throw new LuaException("Plant dimension unloaded");
            level = other;
        }
        // Unloaded chunks are rejected before getBlockEntity is called, so the plant is never read
        // from a chunk that is not loaded.
        if (!level.isLoaded(handle.pos())) throw new LuaException("Plant chunk unloaded");
        BlockEntity be = level.getBlockEntity(handle.pos());
        if (be == null) throw new LuaException("Plant block missing");
        return be;
    }

    /**
     * A LinkedHashMap keeps insertion order, so the shared keys always come first and then the
     * kind-specific keys in the order they are added.
     */
    private static Map<String, Object> baseStatus(PlantHandle handle, MultiblockData data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("kind", handle.kind().id());
        out.put("peripheral", handle.kind().peripheralType());
        out.put("pos", handle.pos().getX() + "," + handle.pos().getY() + "," + handle.pos().getZ());
        out.put("dimension", handle.dimension().location().toString());
        out.put("block", handle.blockId());
        // This is always true when called from status, which has already rejected unformed plants.
        out.put("formed", data.isFormed());
        out.put("volume", data.getVolume());
        return out;
    }

    private static void fillFission(Map<String, Object> out, FissionReactorMultiblockData d) {
        out.put("active", d.isActive());
        out.put("burning", d.isBurning());
        out.put("forceDisabled", d.isForceDisabled());
        // burnRate is the configured limit, and actualBurnRate is the last rate the reactor
        // actually burned.
        out.put("burnRate", d.rateLimit);
        out.put("actualBurnRate", d.lastBurnRate);
        out.put("maxBurnRate", d.getMaxBurnRate());
        out.put("damagePercent", d.getDamagePercent());
        // heatTemp gives 0 when the capacitor is missing, so a reading of 0 can mean either a
        // truly cold reactor or no capacitor.
        out.put("temperature", heatTemp(d.heatCapacitor));
        out.put("boilEfficiency", d.getBoilEfficiency());
        out.put("heatingRate", d.lastBoilRate);
        putTank(out, "fuel", d.fuelTank);
        putTank(out, "waste", d.wasteTank);
        putTank(out, "heatedCoolant", d.heatedCoolantTank);
    }

    private static void fillFusion(Map<String, Object> out, FusionReactorMultiblockData d) {
        out.put("ignited", d.isBurning());
        out.put("injectionRate", d.getInjectionRate());
        out.put("plasmaTemperature", d.getPlasmaTemp());
        out.put("caseTemperature", d.getCaseTemp());
        // Reports the same fixed 98 cap that setInjectionRate enforces.
        out.put("maxInjection", 98);
        putTank(out, "deuterium", d.deuteriumTank);
        putTank(out, "tritium", d.tritiumTank);
        putTank(out, "dtFuel", d.fuelTank);
        putTank(out, "steam", d.steamTank);
        // The energy keys are left out entirely when there is no container, rather than being
        // reported as zero.
        if (d.energyContainer != null) {
            out.put("energy", d.energyContainer.getEnergy());
            out.put("energyCapacity", d.energyContainer.getMaxEnergy());
        }
    }

    private static void fillTurbine(Map<String, Object> out, TurbineMultiblockData d) {
        out.put("blades", d.blades);
        out.put("coils", d.coils);
        out.put("vents", d.vents);
        out.put("condensers", d.condensers);
        out.put("dispersers", d.getDispersers());
        out.put("productionRate", d.getProductionRate());
        out.put("maxProduction", d.getMaxProduction());
        // Flow rate is read from the clientFlow field.
        out.put("flowRate", d.clientFlow);
        out.put("maxFlowRate", d.getMaxFlowRate());
        // A null dump mode is reported as "idle", so the key is always present.
        out.put("dumpMode", d.dumpMode != null ? d.dumpMode.getSerializedName() : "idle");
        putTank(out, "steam", d.chemicalTank);
        if (d.energyContainer != null) {
            out.put("energy", d.energyContainer.getEnergy());
            out.put("energyCapacity", d.energyContainer.getMaxEnergy());
        }
    }

    private static void fillBoiler(Map<String, Object> out, BoilerMultiblockData d) {
        out.put("temperature", heatTemp(d.heatCapacitor));
        out.put("boilRate", d.lastBoilRate);
        out.put("maxBoilRate", d.lastMaxBoil);
        out.put("boilCapacity", d.getBoilCapacity());
        out.put("superheaters", d.superheatingElements);
        putTank(out, "steam", d.steamTank);
        putTank(out, "heatedCoolant", d.superheatedCoolantTank);
        putTank(out, "cooledCoolant", d.cooledCoolantTank);
        // Water is held in a fluid tank rather than a chemical tank, so it cannot use putTank and
        // reads the amount and capacity directly.
        if (d.waterTank != null) {
            out.put("water", d.waterTank.getFluidAmount());
            out.put("waterCapacity", d.waterTank.getCapacity());
        }
    }

    private static void fillSps(Map<String, Object> out, SPSMultiblockData d) {
        // Missing coil data or a missing coil map counts as 0 coils instead of failing.
        int coils = (d.coilData != null && d.coilData.coilMap != null) ? d.coilData.coilMap.size() : 0;
        out.put("coils", coils);
        out.put("processRate", d.getProcessRate());
        out.put("progress", d.getScaledProgress());
        putTank(out, "input", d.inputTank);
        putTank(out, "output", d.outputTank);
    }

    private static void fillInduction(Map<String, Object> out, MatrixMultiblockData d) {
        out.put("energy", d.getEnergy());
        out.put("energyCapacity", d.getStorageCap());
        out.put("lastInput", d.getLastInput());
        out.put("lastOutput", d.getLastOutput());
        out.put("transferCap", d.getTransferCap());
        out.put("cells", d.getCellCount());
        out.put("providers", d.getProviderCount());
    }

    private static void putTank(Map<String, Object> out, String name, @Nullable IChemicalTank tank) {
        // A null tank adds no keys at all, so Lua callers must check whether keys like fuelAmount
        // exist.
        if (tank == null) return;
        out.put(name + "Amount", tank.getStored());
        out.put(name + "Capacity", tank.getCapacity());
        // The chemical name is only added for a non-empty tank, because an empty tank holds no
        // chemical type to name.
        if (!tank.isEmpty()) out.put(name + "Chemical", tank.getStack().getTypeRegistryName().toString());
        double cap = tank.getCapacity();
        // The fill ratio goes from 0 to 1, e.g. 500 stored in 1000 capacity gives 0.5. A capacity
        // of 0 or less gives 0.0 instead of dividing by zero.
        out.put(name + "Filled", cap <= 0 ? 0.0 : (double) tank.getStored() / cap);
    }

    /** Reads the capacitor temperature, falling back to 0 when it is absent or the call fails. */
    private static double heatTemp(@Nullable IHeatCapacitor heat) {
        if (heat == null) return 0;
        try {
            return heat.getTemperature();
        } catch (Throwable t) {
            return 0;
        }
    }

    private static TileEntityChemicalTank.GasMode parseGasMode(String mode) throws LuaException {
        if (mode == null) throw new LuaException("dump mode required");
        // Uses the same normalisation as setPortMode, e.g. "Dumping-Excess" becomes
        // "dumping_excess". Unlike there, a null mode is rejected outright above.
        String m = mode.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        return switch (m) {
            case "idle", "none", "off" -> TileEntityChemicalTank.GasMode.IDLE;
            case "dumping_excess", "excess", "dumpingexcess" -> TileEntityChemicalTank.GasMode.DUMPING_EXCESS;
            case "dumping", "dump", "all" -> TileEntityChemicalTank.GasMode.DUMPING;
            default -> throw new LuaException("Unknown dump mode: " + mode + " (idle|dumping_excess|dumping)");
        };
    }
}
