package za.co.lorvivio.lorvivio_mekacc.peripheral;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.shared.turtle.core.TurtleCraftCommand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import mekanism.common.content.qio.QIOFrequency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.Config;
import za.co.lorvivio.lorvivio_mekacc.network.ComputerLabelsSavedData;
import za.co.lorvivio.lorvivio_mekacc.network.QIOChunkLoader;
import za.co.lorvivio.lorvivio_mekacc.network.QIOComputerNetwork;
import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;

/**
 * ComputerCraft {@link IPeripheral} bound to a turtle upgrade slot.
 *
 * <p>Attaches as {@code "qio_dashboard"} and additionally as {@code "workbench"}, exposing
 * {@code craft([limit])}.
 */
public class QIODashboardPeripheral implements IPeripheral {

  /** The turtle this peripheral is attached to. */
  private final ITurtleAccess turtle;
  /** Upgrade side this peripheral was attached to. */
  private final TurtleSide side;

  /**
   * Wraps a turtle upgrade slot as a QIO dashboard peripheral.
   *
   * @param turtle turtle
   * @param side left/right upgrade slot
   */
  public QIODashboardPeripheral(ITurtleAccess turtle, TurtleSide side) {
    this.turtle = turtle;
    this.side = side;
    // Creating the peripheral already notes the turtle, registers it for this side and starts
    // chunk-load tracking. None of this waits for a Lua call.
    QIOComputerNetwork.noticeTurtle(turtle);
    QIOComputerNetwork.registerTurtle(turtle, side);
    QIOChunkLoader.trackTurtle(turtle, side);
  }

  @Override
  public @NotNull String getType() {
    return "qio_dashboard";
  }

  /** Also attach as {@code "workbench"}. */
  @Override
  public Set<String> getAdditionalTypes() {
    // Programs that look up a "workbench" peripheral find this one too, and that is how craft is
    // reached.
    return Set.of("workbench");
  }

  @Override
  public boolean equals(@Nullable IPeripheral other) {
    // Equal only for the same turtle object and the same side, so left and right upgrades stay
    // separate peripherals.
    return other instanceof QIODashboardPeripheral o && o.turtle == turtle && o.side == side;
  }

  /**
   * Crafts items from the turtle's inventory using the turtle craft command.
   *
   * @param limit optional max craft operations (0–64, default 64)
   * @return result of the craft command
   * @throws LuaException if limit is out of range
   */
  @LuaFunction
  public final MethodResult craft(Optional<Integer> limit) throws LuaException {
    // No argument means 64. A limit of 0 also passes the range check.
    int count = limit.orElse(64);
    if (count < 0 || count > 64) throw new LuaException("Craft limit out of range (" + count + ")");
    // The craft goes through the turtle's command queue, and the Lua call receives the command's
    // result.
    return turtle.executeCommand(new TurtleCraftCommand(count));
  }

  /**
   * Crafts a <b>shaped</b> recipe supplied directly as a layout of slot numbers to item ids.
   * Entries with a nil value, a non-numeric key, or an empty, {@code "nil"} or {@code "false"}
   * id are skipped.
   *
   * @param layout map of {@code slot → item id} (values are resource ids such as
   *               {@code "minecraft:stick"})
   * @return result of {@link QIOAccess#craftShaped}
   * @throws LuaException if the layout is empty
   */
  @LuaFunction(mainThread = true)
  public final boolean craftShaped(Map<?, ?> layout) throws LuaException {
    // Insertion-ordered. A slot given twice, for example as key 1 and key "1", keeps the last
    // value seen.
    Map<Integer, String> slots = new LinkedHashMap<>();
    if (layout != null) {
      for (Map.Entry<?, ?> e : layout.entrySet()) {
        Object k = e.getKey();
        Object v = e.getValue();
        if (v == null) continue;
        int slot;
        // Lua numbers arrive as Number and are truncated, so key 2.7 becomes slot 2.
        if (k instanceof Number n) slot = n.intValue();
        else {
          // String keys such as "3" are parsed; any other key is skipped without error.
          try { slot = Integer.parseInt(String.valueOf(k)); }
          catch (NumberFormatException ex) { continue; }
        }
        String id = String.valueOf(v).trim();
        // A Lua false value becomes "false" through String.valueOf, hence this check alongside
        // "nil".
        if (id.isEmpty() || "nil".equals(id) || "false".equals(id)) continue;
        slots.put(slot, id);
      }
    }
    // Also thrown for a null layout or one where every entry was skipped.
    if (slots.isEmpty()) throw new LuaException("craftShaped layout is empty");
    return QIOAccess.craftShaped(turtle, side, slots);
  }

  // ===================================================================
  // Lua API — QIO access driven by a turtle instead of a block
  // ===================================================================

  /**
   * Returns {@code true} if this turtle's QIO dashboard resolves to a frequency.
   */
  @LuaFunction
  public final boolean isLinked() {
    return QIOAccess.resolveFrequency(turtle, side) != null;
  }

  /**
   * Name of the linked frequency as given by {@link QIOAccess#frequencyName}.
   */
  @LuaFunction
  public final String getFrequencyName() {
    return QIOAccess.frequencyName(QIOAccess.resolveFrequency(turtle, side));
  }

  /**
   * Links the turtle's QIO dashboard to a frequency by name, non-public unless isPublic is true.
   *
   * @param name frequency name
   * @param isPublic true for a public frequency
   * @return result of {@link QIOAccess#setFrequency}
   * @throws LuaException if the frequency cannot be set
   */
  @LuaFunction(mainThread = true)
  public final String setFrequency(String name, Optional<Boolean> isPublic) throws LuaException {
    // Runs on the server thread. Re-registration and re-tracking follow only a successful call; if
    // setFrequency throws, neither runs.
    String result = QIOAccess.setFrequency(turtle, side, name, isPublic.orElse(false));
    // Done after linking so the registry and the chunk loader see the frequency just set.
    QIOComputerNetwork.registerTurtle(turtle, side);
    QIOChunkLoader.trackTurtle(turtle, side);
    return result;
  }

  /**
   * Links the turtle's QIO dashboard to a frequency by name and sharing flag.
   *
   * @param name frequency name
   * @param isPublic true for a public frequency
   * @return result of {@link QIOAccess#setFrequency}
   * @throws LuaException if the frequency cannot be set
   */
  public final String setFrequency(String name, boolean isPublic) throws LuaException {
    // Same sequence as the Lua overload above, with the sharing flag passed through.
    String result = QIOAccess.setFrequency(turtle, side, name, isPublic);
    QIOComputerNetwork.registerTurtle(turtle, side);
    QIOChunkLoader.trackTurtle(turtle, side);
    return result;
  }

  /**
   * Links the turtle's QIO dashboard to the frequency of an adjacent block.
   *
   * @return result of {@link QIOAccess#linkAdjacent}
   * @throws LuaException if the link fails
   */
  @LuaFunction(mainThread = true)
  public final String linkAdjacent() throws LuaException {
    // Same follow-up as setFrequency: re-register and re-track only after the link succeeds.
    String result = QIOAccess.linkAdjacent(turtle, side);
    QIOComputerNetwork.registerTurtle(turtle, side);
    QIOChunkLoader.trackTurtle(turtle, side);
    return result;
  }

  /**
   * Stored count for an exact item type on the linked frequency.
   *
   * @param itemName exact item id
   * @return count
   * @throws LuaException if no frequency
   */
  @LuaFunction(mainThread = true)
  public final long getItemCount(String itemName) throws LuaException {
    // requireFrequency throws when the turtle's dashboard resolves to no frequency.
    return QIOAccess.getStored(QIOAccess.requireFrequency(turtle, side), itemName);
  }

  /**
   * Capacity of the linked frequency.
   *
   * @return capacity map
   * @throws LuaException if no frequency
   */
  @LuaFunction
  public final Map<String, Object> getCapacity() throws LuaException {
    return QIOAccess.capacity(QIOAccess.requireFrequency(turtle, side));
  }

  /**
   * Lists item types with amounts on the linked frequency, up to the configured cap.
   *
   * @param offset optional logical page offset (default 0)
   * @param limit optional maximum rows (default the cap)
   * @return item rows
   * @throws LuaException if no frequency
   */
  @LuaFunction(mainThread = true)
  public final List<Map<String, Object>> listItems(Optional<Integer> offset, Optional<Integer> limit) throws LuaException {
    return listItems(offset.orElse(0), limit.orElse(Config.MAX_LISTED_ITEMS_PER_CALL.get()));
  }

  /**
   * Lists one bounded page of item types with amounts on the linked frequency.
   *
   * @param offset logical page offset
   * @param limit maximum rows, clamped to the configured cap
   * @return item rows
   * @throws LuaException if no frequency
   */
  public final List<Map<String, Object>> listItems(int offset, int limit) throws LuaException {
    // Same clamping as the block peripheral: limit into 1..cap, offset at least 0. With a cap of
    // 100, a limit of 0 gives 1 row.
    int lim = Math.min(Math.max(1, limit), Config.MAX_LISTED_ITEMS_PER_CALL.get());
    return QIOAccess.listItems(QIOAccess.requireFrequency(turtle, side), Math.max(0, offset), lim);
  }

  /**
   * Imports up to 64 items from a turtle slot into the frequency.
   *
   * @param slot turtle slot
   * @param count optional maximum items to move (default 64)
   * @return items imported
   * @throws LuaException if the import fails
   */
  @LuaFunction(mainThread = true)
  public final long importFromTurtle(int slot, Optional<Integer> count) throws LuaException {
    // Default count of 64 items.
    return importFromTurtle(slot, count.orElse(64));
  }

  /**
   * Imports items from a turtle slot into the frequency.
   *
   * @param slot turtle slot
   * @param count maximum items to move
   * @return items imported
   * @throws LuaException if the import fails
   */
  public final long importFromTurtle(int slot, int count) throws LuaException {
    return QIOAccess.importFromTurtle(turtle, side, slot, count);
  }

  /**
   * Exports items from the frequency into the turtle, using slot {@code 0} unless given.
   *
   * @param itemName exact item id
   * @param count how many to pull
   * @param slot optional target turtle slot
   * @return items exported
   * @throws LuaException if the export fails
   */
  @LuaFunction(mainThread = true)
  public final long exportToTurtle(String itemName, int count, Optional<Integer> slot) throws LuaException {
    return exportToTurtle(itemName, count, slot.orElse(0));
  }

  /**
   * Exports items from the frequency into the turtle.
   *
   * @param itemName exact item id
   * @param count how many to pull
   * @param slot target turtle slot
   * @return items exported
   * @throws LuaException if the export fails
   */
  public final long exportToTurtle(String itemName, int count, int slot) throws LuaException {
    return QIOAccess.exportToTurtle(turtle, side, itemName, count, slot);
  }

  // ===================================================================
  // Wired-computer registry (QIO network panel)
  // ===================================================================

  /**
   * Lists wired computers on the linked frequency.
   *
   * @return list of {@code {id, label, type, loaded}} maps
   * @throws LuaException if not linked
   */
  @LuaFunction(mainThread = true)
  public final List<Map<String, Object>> listComputers() throws LuaException {
    // Registration runs before the frequency check, so it still happens when the call then throws
    // for an unlinked turtle.
    QIOComputerNetwork.noticeTurtle(turtle);
    QIOComputerNetwork.registerTurtle(turtle, side);
    QIOFrequency freq = QIOAccess.requireFrequency(turtle, side);
    // The same identity key serves the endpoint lookup and the labels, so both refer to one
    // frequency.
    String freqKey = QIOAccess.frequencyIdentityKey(freq);
    List<Map<String, Object>> out = new ArrayList<>();
    for (QIOComputerNetwork.Endpoint ep : QIOComputerNetwork.listForFrequency(freqKey)) {
      Map<String, Object> row = new LinkedHashMap<>();
      row.put("id", ep.computerId());
      row.put("label", ComputerLabelsSavedData.getLabel(ep.computerId(), freqKey, ep.defaultLabel()));
      row.put("type", ep.type().name().toLowerCase());
      row.put("loaded", ep.isLoaded());
      out.add(row);
    }
    return out;
  }

  /**
   * Sets a persistent label for a computer on this turtle's linked frequency.
   *
   * <p>Labels are stored per frequency identity.
   *
   * @param computerId target computer id
   * @param label visible label text (truncated to 48 chars)
   * @throws LuaException if not linked, or the label is empty or taken on this frequency
   */
  @LuaFunction
  public final void setComputerLabel(int computerId, String label) throws LuaException {
    // The link is checked before the label, so an unlinked turtle gets that error even when the
    // label is empty.
    QIOFrequency freq = QIOAccess.requireFrequency(turtle, side);
    String freqKey = QIOAccess.frequencyIdentityKey(freq);
    if (label == null || label.isBlank()) {
      throw new LuaException("Label cannot be empty");
    }
    // Cut to the first 48 UTF-16 chars, so a 60-char label keeps 48.
    if (label.length() > 48) {
      label = label.substring(0, 48);
    }
    String err = ComputerLabelsSavedData.setLabel(computerId, freqKey, label);
    if (err != null) {
      throw new LuaException(err);
    }
  }

  /**
   * Reads the persistent label for a computer on the linked frequency.
   *
   * @param computerId target computer id
   * @return stored label or an empty string
   * @throws LuaException if not linked
   */
  @LuaFunction
  public final String getComputerLabel(int computerId) throws LuaException {
    QIOFrequency freq = QIOAccess.requireFrequency(turtle, side);
    String freqKey = QIOAccess.frequencyIdentityKey(freq);
    // Empty string when no label is stored for this frequency.
    return ComputerLabelsSavedData.getLabel(computerId, freqKey, "");
  }

  /**
   * Returns the computer id of this turtle.
   *
   * @return turtle computer id
   */
  @LuaFunction
  public final int getLocalId() {
    return QIOComputerNetwork.turtleComputerId(turtle);
  }
}
