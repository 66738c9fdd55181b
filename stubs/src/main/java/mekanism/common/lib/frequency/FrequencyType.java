// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.lib.frequency;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

import mekanism.api.security.SecurityMode;
import mekanism.common.content.qio.QIOFrequency;

import org.jetbrains.annotations.Nullable;

public final class FrequencyType<F extends Frequency> {
    public static final FrequencyType<QIOFrequency> QIO = new FrequencyType<>("qio", QIOFrequency::new);

    private final String name;
    private final BiFunction<Frequency.FrequencyIdentity, UUID, F> factory;
    private final ManagerWrapper<F> managers = new ManagerWrapper<>();

    private FrequencyType(String name, BiFunction<Frequency.FrequencyIdentity, UUID, F> factory) {
        this.name = name;
        this.factory = factory;
    }

    public String getName() { return name; }
    public ManagerWrapper<F> getManagerWrapper() { return managers; }

    /** The existing frequency for this identity; a private identity without owner uses {@code owner}. */
    public @Nullable F getFrequency(@Nullable Frequency.FrequencyIdentity identity, @Nullable UUID owner) {
        return identity == null ? null : managers.managerFor(identity, owner).getFrequency(identity.key());
    }

    /** Finds the frequency for this identity, creating it (owned by {@code owner}) when missing. */
    public F getOrCreateFrequency(Frequency.FrequencyIdentity identity, @Nullable UUID owner) {
        return managers.managerFor(identity, owner).getOrCreate(identity.key(), () -> factory.apply(identity, owner));
    }

    /** One public manager plus a private and a trusted manager per player. */
    public static final class ManagerWrapper<F extends Frequency> {
        private final FrequencyManager<F> publicManager = new FrequencyManager<>();
        private final Map<UUID, FrequencyManager<F>> privateManagers = new HashMap<>();
        private final Map<UUID, FrequencyManager<F>> trustedManagers = new HashMap<>();

        public FrequencyManager<F> getPublicManager() { return publicManager; }

        public FrequencyManager<F> getPrivateManager(UUID owner) {
            return privateManagers.computeIfAbsent(owner, o -> new FrequencyManager<>());
        }

        public FrequencyManager<F> getTrustedManager(UUID owner) {
            return trustedManagers.computeIfAbsent(owner, o -> new FrequencyManager<>());
        }

        FrequencyManager<F> managerFor(Frequency.FrequencyIdentity identity, @Nullable UUID owner) {
            UUID who = identity.ownerUUID() != null ? identity.ownerUUID() : owner;
            if (identity.securityMode() == SecurityMode.PUBLIC || who == null) return publicManager;
            return identity.securityMode() == SecurityMode.TRUSTED ? getTrustedManager(who) : getPrivateManager(who);
        }
    }
}
