/*
 * Lists the Mekanism plant kinds, each with a short id and a peripheral type name used for
 * lookups.
 */
package za.co.lorvivio.lorvivio_mekacc.plant;

public enum PlantKind {
    FISSION("fission", "fissionReactor"),
    FUSION("fusion", "fusionReactor"),
    TURBINE("turbine", "industrialTurbine"),
    BOILER("boiler", "thermoelectricBoiler"),
    SPS("sps", "sps"),
    INDUCTION("induction", "inductionMatrix");

    private final String id;
    private final String peripheralType;

    PlantKind(String id, String peripheralType) {
        this.id = id;
        this.peripheralType = peripheralType;
    }

    public String id() {
        return id;
    }

    public String peripheralType() {
        return peripheralType;
    }

    /**
     * Trims and lowercases the input, then matches it against id, peripheral type or constant
     * name. For example, "FissionReactor" or " FISSION " both return FISSION. Anything else,
     * including null, returns null.
     */
    public static PlantKind fromId(String s) {
        if (s == null) return null;
        String n = s.trim().toLowerCase();
        for (PlantKind k : values()) {
            if (k.id.equals(n) || k.peripheralType.equalsIgnoreCase(n) || k.name().equalsIgnoreCase(n)) {
                return k;
            }
        }
        return null;
    }
}
