// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dan200.computercraft.api.pocket.IPocketUpgrade;
import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.upgrades.UpgradeBase;
import dan200.computercraft.api.upgrades.UpgradeData;
import dan200.computercraft.api.upgrades.UpgradeType;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpgradeManager<T extends UpgradeBase> {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpgradeManager.class);
    public static final UpgradeManager<ITurtleUpgrade> TURTLE =
        new UpgradeManager<>(ITurtleUpgrade.REGISTRY, ITurtleUpgrade.typeRegistry(), "turtle_upgrade");
    public static final UpgradeManager<IPocketUpgrade> POCKET =
        new UpgradeManager<>(IPocketUpgrade.REGISTRY, IPocketUpgrade.typeRegistry(), "pocket_upgrade");

    private final ResourceKey<Registry<T>> registry;
    private final MappedRegistry<UpgradeType<? extends T>> types;
    private final String folder;

    private UpgradeManager(ResourceKey<Registry<T>> registry, ResourceKey<Registry<UpgradeType<? extends T>>> typeRegistry, String folder) {
        this.registry = registry;
        this.types = new MappedRegistry<>(typeRegistry);
        this.folder = folder;
    }

    public MappedRegistry<UpgradeType<? extends T>> types() {
        return types;
    }

    /** The upgrade whose crafting item is this stack, with the data the stack gives it; null when none. */
    public @Nullable UpgradeData<T> get(RegistryAccess registries, ItemStack stack) {
        if (stack.isEmpty()) return null;
        Registry<T> upgrades = registries.registryOrThrow(registry);
        for (ResourceLocation id : upgrades.keySet()) {
            Holder.Reference<T> holder = upgrades.getHolder(id).orElseThrow();
            T upgrade = holder.value();
            if (upgrade.getCraftingItem().getItem() == stack.getItem() && upgrade.isItemSuitable(stack)) {
                return new UpgradeData<>(holder, upgrade.getUpgradeData(stack));
            }
        }
        return null;
    }

    /**
     * Builds the upgrades from every data/NS/computercraft/FOLDER/NAME.json on the classpath (id NS:NAME, made by the
     * upgrade type its "type" names) and adds their registry to {@code registries}.
     */
    public MappedRegistry<T> load(RegistryAccess registries) {
        MappedRegistry<T> upgrades = new MappedRegistry<>(registry);
        try {
            // Only classpath resources are read, so datapacks cannot add or change upgrades here,
            // unlike CC: Tweaked, which loads upgrades from datapacks.
            for (Path data : ResourceMount.roots("data")) {
                for (String namespace : ResourceMount.names(data)) {
                    Path dir = data.resolve(namespace).resolve("computercraft").resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    for (String file : ResourceMount.names(dir)) {
                        if (!file.endsWith(".json")) continue;
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, file.substring(0, file.length() - 5));
                        try (Reader reader = Files.newBufferedReader(dir.resolve(file))) {
                            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                            UpgradeType<? extends T> type = types.get(ResourceLocation.parse(json.get("type").getAsString()));
                            if (type == null) {
                                LOGGER.error("Upgrade {}: unknown upgrade type {}", id, json.get("type"));
                                continue;
                            }
                            upgrades.register(id, type.create(json));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        registries.add(upgrades);
        return upgrades;
    }
}
