/*
 * Converts QIO frequencies to and from a text key "owner|name", where owner is a UUID string or
 * "public", and turns such a key back into a frequency. frequencyIdentityKey builds the key.
 * resolveFromIdentityKey splits it, tries the exact identity through FrequencyType.QIO, then
 * searches the public, private and trusted managers by name. isLiveFrequency decides which
 * candidate wins: one with capacity, stored items or drives is preferred over an empty one.
 * Failures inside the resolving path come back as null instead of propagating.
 */
package za.co.lorvivio.lorvivio_mekacc.qio;

import java.util.UUID;

import mekanism.api.security.SecurityMode;
import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.lib.frequency.Frequency;
import mekanism.common.lib.frequency.FrequencyManager;
import mekanism.common.lib.frequency.FrequencyType;

import org.jetbrains.annotations.Nullable;

final class QioFrequencyOps {
    private QioFrequencyOps() {
    }

    static String frequencyName(@Nullable Frequency frequency) {
        // Null gives the label "None", so callers can display the result without a null check.
        return frequency == null ? "None" : frequency.getName();
    }

    static String frequencyIdentityKey(@Nullable QIOFrequency frequency) {
        if (frequency == null) {
            // The empty key is what resolveFromIdentityKey reads as "no frequency", so the two
            // calls round-trip for null.
            return "";
        }
        UUID owner = frequency.getOwner();
        // An ownerless frequency named "Main" gives "public|Main". A pipe inside the name is
        // harmless because the key is split at the first pipe, and the owner part never contains
        // one.
        return (owner == null ? "public" : owner.toString()) + "|" + frequency.getName();
    }

    @Nullable
    static QIOFrequency resolveFromIdentityKey(@Nullable String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        int pipe = key.indexOf('|');
        // Rejects keys with no pipe, with an empty owner part ("|Main", pipe at 0), or with
        // nothing after the pipe ("public|", pipe at length-1).
        if (pipe <= 0 || pipe >= key.length() - 1) {
            return null;
        }
        String ownerPart = key.substring(0, pipe);
        String name = key.substring(pipe + 1);
        if (name.isBlank()) {
            return null;
        }
        try {
            // Owner text other than "public" must parse as a UUID; if it does not, fromString
            // throws and the catch below returns null.
            UUID owner = "public".equals(ownerPart) ? null : UUID.fromString(ownerPart);
            SecurityMode mode = owner == null ? SecurityMode.PUBLIC : SecurityMode.PRIVATE;
            Frequency.FrequencyIdentity identity = new Frequency.FrequencyIdentity(name, mode, owner);
            QIOFrequency fromType = FrequencyType.QIO.getFrequency(identity, owner);
            // The exact identity match is used only if it is live; an empty match falls through to
            // the searches by name.
            if (isLiveFrequency(fromType)) {
                return fromType;
            }
            // The public manager is searched first, even for keys that name an owner.
            QIOFrequency best = findNamedInManager(FrequencyType.QIO.getManagerWrapper().getPublicManager(), name);
            if (isLiveFrequency(best)) {
                return best;
            }
            // Private and trusted managers are only consulted when the key carries an owner.
            if (owner != null) {
                best = findNamedInManager(FrequencyType.QIO.getManagerWrapper().getPrivateManager(owner), name);
                if (isLiveFrequency(best)) {
                    return best;
                }
                best = findNamedInManager(FrequencyType.QIO.getManagerWrapper().getTrustedManager(owner), name);
                if (isLiveFrequency(best)) {
                    return best;
                }
            }
            // Last resort, a public frequency of that name even if it is not live. A non-live
            // exact identity match from above is not returned here.
            return findNamedInManager(FrequencyType.QIO.getManagerWrapper().getPublicManager(), name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private static QIOFrequency findNamedInManager(@Nullable FrequencyManager<QIOFrequency> manager,
            String name) {
        if (manager == null) {
            return null;
        }
        try {
            // Runs before any lookup, so the reads below see the manager's loaded frequencies.
            manager.createOrLoad();
            QIOFrequency byKey = manager.getFrequency(name);
            // A direct hit by name is returned whether or not it is live.
            if (byKey != null) {
                return byKey;
            }
            QIOFrequency best = null;
            // Otherwise every frequency is scanned. The first live one with this name wins; if
            // none is live, the last non-live match is returned.
            for (QIOFrequency f : manager.getFrequencies()) {
                if (f != null && name.equals(f.getName())) {
                    if (isLiveFrequency(f)) {
                        return f;
                    }
                    best = f;
                }
            }
            return best;
        } catch (Throwable t) {
            return null;
        }
    }

    static boolean isLiveFrequency(@Nullable QIOFrequency f) {
        if (f == null) {
            return false;
        }
        try {
            // A frequency with zero type capacity, zero count capacity, no stored items and no
            // drives counts as not live.
            return f.getTotalItemTypeCapacity() > 0
                    || f.getTotalItemCountCapacity() > 0
                    || f.getTotalItemCount() > 0
                    || !f.getAllDrives().isEmpty();
        } catch (Throwable t) {
            // If the check throws, the frequency counts as live, so the candidate is kept rather
            // than skipped.
            return true;
        }
    }
}
