// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.lib.frequency;

import java.util.UUID;

import mekanism.api.security.SecurityMode;

import org.jetbrains.annotations.Nullable;

public abstract class Frequency {
    private final FrequencyType<?> type;
    private final FrequencyIdentity identity;
    private final @Nullable UUID owner;

    protected Frequency(FrequencyType<?> type, FrequencyIdentity identity, @Nullable UUID owner) {
        this.type = type;
        this.identity = identity;
        this.owner = owner;
    }

    public FrequencyType<?> getType() { return type; }
    public FrequencyIdentity getIdentity() { return identity; }
    public String getName() { return identity.key(); }
    public SecurityMode getSecurity() { return identity.securityMode(); }
    /** The player who created the frequency (also set for public ones). */
    public @Nullable UUID getOwner() { return owner; }

    /** Name + security (+ owner for non-public frequencies): what a manager is keyed by. */
    public record FrequencyIdentity(String key, SecurityMode securityMode, @Nullable UUID ownerUUID) {
    }
}
