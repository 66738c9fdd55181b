package za.co.lorvivio.lorvivio_mekacc.peripheral;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.tile.qio.TileEntityQIODashboard;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.Config;
import za.co.lorvivio.lorvivio_mekacc.network.ComputerLabelsSavedData;
import za.co.lorvivio.lorvivio_mekacc.network.QIOChunkLoader;
import za.co.lorvivio.lorvivio_mekacc.network.QIOComputerNetwork;
import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;
import za.co.lorvivio.lorvivio_mekacc.util.AdvancedOnly;

/**
 * ComputerCraft {@link IPeripheral} wrapping a {@link TileEntityQIODashboard}. Peripheral type key:
 * {@code qio_dashboard}.
 */
public class QIOBlockPeripheral implements IPeripheral {

  /**
   * Block entity this peripheral reads and registers. Equality compares this exact object.
   */
  private final TileEntityQIODashboard dashboard;

  /**
   * Creates the peripheral backed by a QIO Dashboard.
   *
   * @param dashboard dashboard block entity
   */
  public QIOBlockPeripheral(TileEntityQIODashboard dashboard) {
    this.dashboard = dashboard;
  }

  /**
   * Returns the dashboard's current frequency via {@link QIOAccess}.
   *
   * @return dashboard frequency or {@code null} if unlinked
   */
  @Nullable
  public QIOFrequency getDashboardFrequency() {
    return QIOAccess.frequencyFromDashboardTile(dashboard);
  }

  /**
   * Returns the wrapped dashboard block entity.
   *
   * @return dashboard tile
   */
  public TileEntityQIODashboard getDashboard() {
    return dashboard;
  }

  @Override
  public @NotNull String getType() {
    return "qio_dashboard";
  }

  @Override
  public boolean equals(@Nullable IPeripheral other) {
    // Reference comparison, so a new block entity at the same position counts as a different
    // peripheral.
    return other instanceof QIOBlockPeripheral o && o.dashboard == dashboard;
  }

  /**
   * Registers this dashboard as a wired endpoint and tracks every adjacent Advanced Computer for
   * chunk loading.
   */
  @Override
  public void attach(@NotNull IComputerAccess computer) {
    // Only runs on the server; client-side levels skip all registration and tracking.
    if (dashboard.getLevel() instanceof ServerLevel level) {
      BlockPos dashPos = dashboard.getBlockPos();
      for (Direction d : Direction.values()) {
        BlockPos n = dashPos.relative(d);
        // Endpoint registration happens only if some face holds an Advanced Computer, and it is
        // repeated once per such computer. Each of those computers is tracked separately for chunk
        // loading.
        if (AdvancedOnly.isAdvancedComputerAt(level, n)) {
          QIOComputerNetwork.tryRegisterEthernet(level, dashPos);
          QIOChunkLoader.trackBlock(level, n);
        }
      }
    }
  }

  // ===================================================================
  // Lua API — equivalents of the turtle functions
  // BUT working directly with the QIOFrequency of the dashboard
  // ===================================================================


  /**
   * {@code true} when the dashboard has a frequency set.
   */
  @LuaFunction
  public final boolean isLinked() {
    return dashboard.getFrequency() != null;
  }

  /**
   * Name of the linked frequency as given by {@link QIOAccess#frequencyName}.
   */
  @LuaFunction
  public final String getFrequencyName() {
    return QIOAccess.frequencyName(dashboard.getFrequency());
  }

  /**
   * Returns the stored amount for an exact item type on this dashboard's frequency.
   *
   * @param itemName item id
   * @return amount
   * @throws LuaException if no frequency
   */
  @LuaFunction(mainThread = true)
  public final long getItemCount(String itemName) throws LuaException {
    return QIOAccess.getStored(requireFreq(), itemName);
  }

  /**
   * Returns the capacity of this dashboard's frequency.
   *
   * @return capacity map
   * @throws LuaException if no frequency is linked
   */
  @LuaFunction
  public final Map<String, Object> getCapacity() throws LuaException {
    return QIOAccess.capacity(requireFreq());
  }

  /**
   * Lists stored frequency items using the configured Lua item cap.
   *
   * @param offset optional logical page offset (default 0)
   * @param limit optional maximum rows (default the cap)
   * @return item list
   * @throws LuaException if no frequency is linked
   */
  @LuaFunction(mainThread = true)
  public final List<Map<String, Object>> listItems(Optional<Integer> offset, Optional<Integer> limit) throws LuaException {
    // Page 0, with the configured cap as the limit, unless given.
    return listItems(offset.orElse(0), limit.orElse(Config.MAX_LISTED_ITEMS_PER_CALL.get()));
  }

  /**
   * Lists one bounded page of stored frequency items.
   *
   * @param offset logical page offset
   * @param limit maximum rows, clamped to the configured cap
   * @return item list
   * @throws LuaException if no frequency is linked
   */
  public final List<Map<String, Object>> listItems(int offset, int limit) throws LuaException {
    // Limit is forced into 1..cap and offset to at least 0. With a cap of 100, limit 0 gives 1,
    // limit 500 gives 100 and offset -5 gives 0.
    int lim = Math.min(Math.max(1, limit), Config.MAX_LISTED_ITEMS_PER_CALL.get());
    return QIOAccess.listItems(requireFreq(), Math.max(0, offset), lim);
  }

  /**
   * Lists computers adjacent to this QIO Wall Dashboard. Skips faces with no computer.
   *
   * <p>Unlike {@link #listComputers()} this does not require a linked frequency.
   *
   * @return list of {@code {side, pos, id}} maps
   */
  @LuaFunction(mainThread = true)
  public final List<Map<String, Object>> listAdjacentComputers() {
    List<Map<String, Object>> out = new ArrayList<>();
    if (dashboard.getLevel() instanceof ServerLevel level) {
      BlockPos pos = dashboard.getBlockPos();
      // Registers the endpoint on every call, not only on attach, and needs no linked frequency.
      QIOComputerNetwork.tryRegisterEthernet(level, pos);
      for (Direction d : Direction.values()) {
        BlockPos n = pos.relative(d);
        // Any computer block entity counts here, not only the Advanced ones that attach looks for.
        if (!AdvancedOnly.isComputerBlockEntity(level.getBlockEntity(n))) {
          continue;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("side", d.getSerializedName());
        // Position as an "x,y,z" string, e.g. "10,64,-3".
        row.put("pos", n.getX() + "," + n.getY() + "," + n.getZ());
        row.put("id", QIOComputerNetwork.computerBlockId(level, n));
        out.add(row);
      }
    }
    return out;
  }

  /**
   * Lists wired computers on this dashboard's frequency.
   *
   * <p>Rows include {@code id}, {@code label}, {@code type} (lower-case endpoint type) and {@code loaded}.
   *
   * @return list of {@code {id, label, type, loaded}} maps
   * @throws LuaException if no frequency
   */
  @LuaFunction(mainThread = true)
  public final List<Map<String, Object>> listComputers() throws LuaException {
    // Resolved first, so an unlinked dashboard throws before any registry work.
    QIOFrequency freq = requireFreq();
    if (dashboard.getLevel() instanceof ServerLevel level) {
      QIOComputerNetwork.tryRegisterEthernet(level, dashboard.getBlockPos());
    }
    // Turtle entries are refreshed before this frequency's endpoints are read, so the rows reflect
    // that refresh.
    QIOComputerNetwork.refreshAllTurtles();
    String freqKey = QIOAccess.frequencyIdentityKey(freq);
    List<Map<String, Object>> out = new ArrayList<>();
    for (QIOComputerNetwork.Endpoint ep : QIOComputerNetwork.listForFrequency(freqKey)) {
      Map<String, Object> row = new LinkedHashMap<>();
      row.put("id", ep.computerId());
      // A label stored for this frequency wins; otherwise the endpoint's default label is shown.
      row.put("label", ComputerLabelsSavedData.getLabel(ep.computerId(), freqKey, ep.defaultLabel()));
      row.put("type", ep.type().name().toLowerCase());
      row.put("loaded", ep.isLoaded());
      out.add(row);
    }
    return out;
  }

  /** Returns the dashboard's linked frequency or throws if missing. */
  private QIOFrequency requireFreq() throws LuaException {
    QIOFrequency freq = dashboard.getFrequency();
    if (freq == null) throw new LuaException("Wall QIO Dashboard is not linked to a frequency — set it in the Mekanism GUI first");
    return freq;
  }
}
