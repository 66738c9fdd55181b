// Host example: boots the mod as NeoForge does (both sides) and runs a server in this process.
package host;

import com.mojang.authlib.GameProfile;
import dan200.computercraft.api.client.turtle.RegisterTurtleModellersEvent;
import dan200.computercraft.api.client.turtle.TurtleUpgradeModeller;
import dan200.computercraft.api.upgrades.UpgradeType;
import dan200.computercraft.impl.TurtleUpgrades;
import dan200.computercraft.impl.UpgradeManager;
import dan200.computercraft.shared.ModRegistry;
import dan200.computercraft.shared.computer.core.ServerContext;
import dan200.computercraft.shared.turtle.core.TurtleBrain;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import mekanism.common.Mekanism;
import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.lib.frequency.FrequencyManager;
import mekanism.common.lib.frequency.FrequencyType;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    public static final String MODID = "lorvivio_mekacc";
    private static Host instance;

    static {
        // slf4j-simple logs to whatever System.out is at the time, so the console shows log lines with a command's
        // output; the bus library's log4j-api logs through its own simple logger.
        if (System.getProperty("org.slf4j.simpleLogger.logFile") == null) {
            System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        }
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final ModContainer container = new ModContainer(MODID);
    /** Saved data of the current world, kept across restart. */
    private final Map<String, CompoundTag> saved = new HashMap<>();
    public final Map<UpgradeType<?>, TurtleUpgradeModeller<?>> modellers = new LinkedHashMap<>();
    public final Set<ModelResourceLocation> additionalModels = new LinkedHashSet<>();
    /** Each creative tab's entries as the client builds them at server start: its own items, then the event's. */
    public final Map<ResourceLocation, List<ItemStack>> tabs = new LinkedHashMap<>();
    /** What boot printed (log lines included). */
    public final String bootLog;
    /** Name of the player the in-process client plays as. */
    public String clientPlayer = "Dev";
    private MinecraftServer server;

    public static synchronized Host get() {
        if (instance == null) instance = new Host();
        return instance;
    }

    private Host() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                log.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                log.write(b, off, len);
            }
        }, true));
        try {
            boot();
            start();
        } catch (Exception e) {
            throw new IllegalStateException("boot failed", e);
        } finally {
            System.setOut(out);
        }
        bootLog = log.toString();
    }

    private void boot() throws Exception {
        ModList.get().addLoaded("minecraft", "neoforge", "mekanism", "mekanismgenerators", "computercraft", MODID);
        Language.load(MODID);
        Bootstrap.bootStrap();
        Mekanism.bootstrap();
        ModRegistry.register(modBus);
        List<Class<?>> classes = modClasses();
        // Common entry classes first, then the client one.
        classes.stream().filter(c -> c.isAnnotationPresent(Mod.class))
                .sorted(Comparator.comparing(c -> c.getAnnotation(Mod.class).dist().length == 1))
                .forEach(this::construct);
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            // Every @EventBusSubscriber class is registered whatever dist it names, whereas
            // NeoForge skips subscribers meant for the other side.
            if (sub != null) (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        for (String tab : List.of("ingredients", "tools_and_utilities", "redstone_blocks", "spawn_eggs")) {
            BuiltInRegistries.CREATIVE_MODE_TAB.register(ResourceLocation.withDefaultNamespace(tab),
                    CreativeModeTab.builder().title(Component.literal(tab)).build());
        }
        List<Registry<?>> registries = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.ITEM, BuiltInRegistries.MENU, BuiltInRegistries.DATA_COMPONENT_TYPE,
                UpgradeManager.TURTLE.types(), UpgradeManager.POCKET.types(), BuiltInRegistries.CREATIVE_MODE_TAB);
        // Only the eight registries in this list get a RegisterEvent; NeoForge fires one for every
        // registry.
        registries.forEach(r -> modBus.post(new RegisterEvent(r.key(), r)));
        modBus.addListener((RegisterCapabilitiesEvent e) ->
                e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (be, side) -> new InvWrapper(be)));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        modellers.putAll(modBus.post(new RegisterTurtleModellersEvent()).getModellers());
        modBus.post(new ModelEvent.RegisterAdditional(additionalModels));
    }

    /** The mod's compiled classes, from every classpath root (directory or jar) holding its package. */
    private static List<Class<?>> modClasses() throws Exception {
        String root = "za/co/lorvivio/" + MODID;
        ClassLoader loader = Host.class.getClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(root))) {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // opened already
                }
            }
            Path dir = Path.of(uri);
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String rel = dir.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(root.replace('/', '.') + "." + rel.substring(0, rel.length() - 6), false, loader));
                }
            }
        }
        return classes;
    }

    private void construct(Class<?> c) {
        try {
            // The first public constructor is taken, and any parameter other than IEventBus or
            // ModContainer is given Dist.CLIENT even while acting as a server; NeoForge passes the
            // dist it is actually running on.
            Constructor<?> ctor = c.getConstructors()[0];
            Object[] args = Stream.of(ctor.getParameterTypes())
                    .map(t -> t == IEventBus.class ? modBus : t == ModContainer.class ? container : Dist.CLIENT).toArray();
            ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + c.getName(), e);
        }
    }

    private void start() {
        server = new MinecraftServer("world", new RegistryAccess(), saved);
        TurtleUpgrades.instance().load(server.registryAccess());
        UpgradeManager.POCKET.load(server.registryAccess());
        buildTabs();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        tick(1);
    }

    private void buildTabs() {
        tabs.clear();
        var params = new CreativeModeTab.ItemDisplayParameters(false, server.registryAccess());
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            tab.buildContents(params);
            List<ItemStack> items = new ArrayList<>(tab.getDisplayItems());
            items.addAll(modBus.post(new BuildCreativeModeTabContentsEvent(
                    ResourceKey.create(Registries.CREATIVE_MODE_TAB, id), params)).getEntries());
            tabs.put(id, items);
        }
    }

    private void stop(boolean save) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        if (save) server.saveAll();
        ServerContext.close(server);
    }

    /** Stops the server and starts a brand-new world: no saved data, players, frequencies, and default config. */
    public void fresh() {
        stop(false);
        saved.clear();
        FrequencyManager<QIOFrequency> pub = FrequencyType.QIO.getManagerWrapper().getPublicManager();
        new ArrayList<>(pub.getFrequencies()).forEach(f -> pub.remove(f.getName()));
        config().getValues().values().forEach(Host::reset);
        TurtleBrain.fuelNeeded = true;
        start();
    }

    @SuppressWarnings("unchecked")
    private static <T> void reset(ModConfigSpec.ConfigValue<T> v) {
        v.set(v.getDefault());
    }

    /** Stops the server (saving) and starts it again; players come back with what they held, where they stood. */
    public void restart() {
        List<ServerPlayer> before = List.copyOf(server.getPlayerList().getPlayers());
        stop(true);
        start();
        for (ServerPlayer old : before) {
            ServerPlayer p = addPlayer(old.getGameProfile(), old.hasPermissions(4));
            p.setPos(old.getX(), old.getY(), old.getZ());
            for (int i = 0; i < old.getInventory().getContainerSize(); i++) p.getInventory().setItem(i, old.getInventory().getItem(i));
        }
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Only ServerTickEvent.Post is posted around each tick here; a NeoForge server also
            // posts ServerTickEvent.Pre before ticking.
            server.tick();
            ServerContext.get(server).registry().tick();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        }
    }

    public ServerPlayer addPlayer(GameProfile profile, boolean op) {
        ServerPlayer p = new ServerPlayer(server, server.overworld(), profile);
        p.setPos(0.5, 64, 0.5);
        server.getPlayerList().placeNewPlayer(p);
        if (op) server.getPlayerList().op(profile);
        return p;
    }

    public ServerPlayer addPlayer(String name, boolean op) {
        return addPlayer(new GameProfile(UUID.randomUUID(), name), op);
    }

    public MinecraftServer server() {
        return server;
    }

    public IEventBus modBus() {
        return modBus;
    }

    public ModConfigSpec config() {
        return container.getConfig(ModConfig.Type.COMMON);
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    public ServerLevel level(String dim) {
        return dim == null || dim.equals("overworld") ? server.overworld()
                : dim.equals("nether") ? server.getLevel(Level.NETHER) : Console.fail("no dimension " + dim);
    }
}
