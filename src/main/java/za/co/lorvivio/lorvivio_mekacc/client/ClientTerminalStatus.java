/*
 * Holds, as static fields, the client's latest availability flag and tooltip translation key for
 * the wall and the portable terminal. apply overwrites one pair chosen by mode, and reset returns
 * both to unavailable with the checking key. The terminal button reads these fields every frame.
 */
package za.co.lorvivio.lorvivio_mekacc.client;

/** Last-received terminal gate status. */
public final class ClientTerminalStatus {
    public static boolean wallAvailable;
    public static boolean portableAvailable;
    public static String wallReason = "tooltip.lorvivio_mekacc.terminal.checking";
    public static String portableReason = "tooltip.lorvivio_mekacc.terminal.checking";

    private ClientTerminalStatus() {}

    /**
     * A null reason falls back to the open key, so a reason key is never left null.
     */
    public static void apply(byte mode, boolean available, String reasonKey) {
        // mode 0 = wall terminal, anything else = portable
        if (mode == 0) {
            wallAvailable = available;
            wallReason = reasonKey != null ? reasonKey : "tooltip.lorvivio_mekacc.terminal.open";
        } else {
            portableAvailable = available;
            portableReason = reasonKey != null ? reasonKey : "tooltip.lorvivio_mekacc.terminal.open";
        }
    }

    public static void reset() {
        wallAvailable = false;
        portableAvailable = false;
        wallReason = "tooltip.lorvivio_mekacc.terminal.checking";
        portableReason = "tooltip.lorvivio_mekacc.terminal.checking";
    }
}
