// Stand-in for the game hosts (a Minecraft dedicated server with Fabric Loader or NeoForge FML): starts the mod the way
// its loader does, then plays the server: commands, data packs, players, ticks and a console on standard input.
package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import ludichat.cobbreeding.PokemonEgg;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.puffish.skillsmod.SkillsMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public final class Host {
    private static final CommandBuildContext BUILD_CONTEXT = new CommandBuildContext() {
    };

    private final String loader;
    private final MinecraftServer server = new MinecraftServer();
    private final LootModifierManager lootModifiers = new LootModifierManager();
    private final List<String> output = new ArrayList<>();

    private Host(String loader) {
        this.loader = loader;
        server.setConsole(line -> {
            synchronized (output) {
                output.add(line);
            }
            System.out.println(line);
        });
    }

    /**
     * Options: --loader fabric|neoforge, --datapacks DIR, --player NAME and --op NAME (repeatable; an operator has
     * permission level 2), --cobbreeding (Cobbreeding is present).
     */
    public static Host start(String... args) throws Exception {
        String loader = null;
        Path dataPacks = null;
        boolean cobbreeding = false;
        List<String[]> players = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--loader" -> loader = args[++i];
                case "--datapacks" -> dataPacks = Path.of(args[++i]);
                case "--player" -> players.add(new String[]{args[++i], "0"});
                case "--op" -> players.add(new String[]{args[++i], "2"});
                case "--cobbreeding" -> cobbreeding = true;
                default -> throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        if (!"fabric".equals(loader) && !"neoforge".equals(loader)) {
            throw new IllegalArgumentException("--loader must be fabric or neoforge");
        }
        Host host = new Host(loader);
        host.boot(dataPacks, cobbreeding, players);
        return host;
    }

    private void boot(Path dataPacks, boolean cobbreeding, List<String[]> players) throws Exception {
        List<String> mods = new ArrayList<>(List.of("minecraft", "cobblemon", "puffish_skills", "cobblemonskilltree"));
        if (cobbreeding) {
            mods.add("cobbreeding");
        }
        for (String mod : mods) {
            if (isFabric()) {
                FabricLoader.getInstance().addMod(mod);
            } else {
                ModList.get().addMod(mod);
            }
        }
        Cobblemon.INSTANCE.initialize();
        if (cobbreeding) {
            PokemonEgg.register();
        }

        if (isFabric()) {
            startFabricEntrypoints();
        } else {
            startNeoForgeMod();
        }

        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        Cobblemon.INSTANCE.registerCommands(dispatcher);
        SkillsMod.getInstance().registerCommands(dispatcher);
        if (isFabric()) {
            CommandRegistrationCallback.EVENT.invoker().register(dispatcher, BUILD_CONTEXT, Commands.CommandSelection.DEDICATED);
        } else {
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
            lootModifiers.load(Host.class.getClassLoader(), problem -> server.log("[neoforge] " + problem));
        }
        if (dataPacks != null) {
            SkillsMod.getInstance().loadData(server, dataPacks);
        }
        Cobblemon.INSTANCE.onServerStarted(server);

        // Operators get level 2 here, while a dedicated server's default op-permission-level is 4.
        server.setOperatorUserPermissionLevel(2);
        for (String[] player : players) {
            login(player[0], player[1].equals("2"));
        }
        server.log("Done: " + loader + " host started with " + server.getPlayerList().getPlayers().size() + " player(s)");
    }

    private boolean isFabric() {
        return "fabric".equals(loader);
    }

    // Fabric Loader: every "main" entrypoint of fabric.mod.json, created and initialized.
    private void startFabricEntrypoints() throws Exception {
        JsonObject metadata = JsonParser.parseString(readResource("fabric.mod.json")).getAsJsonObject();
        // Only "main" runs here, and each entry is read as a plain class name. Fabric Loader also
        // runs "server" entrypoints on a dedicated server and accepts objects with an adapter, as
        // well as member references such as Class::field.
        for (JsonElement entrypoint : metadata.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            Class<?> type = Class.forName(entrypoint.getAsString());
            ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
        }
    }

    // NeoForge FML: the @Mod class of each mod id in neoforge.mods.toml, constructed with the mod event bus.
    private void startNeoForgeMod() throws Exception {
        IEventBus modBus = new EventBus();
        for (String modId : tomlValues(readResource("META-INF/neoforge.mods.toml"), "[[mods]]", "modId")) {
            Class<?> type = findModClass(modId);
            // The first public constructor is used, and it may ask only for the bus. FML can also
            // hand the constructor a ModContainer or the Dist.
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] arguments = new Object[constructor.getParameterCount()];
            for (int i = 0; i < arguments.length; i++) {
                if (constructor.getParameterTypes()[i] != IEventBus.class) {
                    throw new IllegalStateException("The stand-in only hands an IEventBus to " + type.getName());
                }
                arguments[i] = modBus;
            }
            constructor.newInstance(arguments);
        }
        modBus.post(new RegisterEvent());
    }

    // The string values of `key` in each `table` of a mods.toml, e.g. modId in [[mods]] or config in [[mixins]].
    public static List<String> tomlValues(String toml, String table, String key) {
        List<String> values = new ArrayList<>();
        String current = "";
        for (String line : toml.split("\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[")) {
                current = trimmed;
            } else if (current.equals(table) && trimmed.matches(key + "\\s*=\\s*\".*\"")) {
                values.add(trimmed.substring(trimmed.indexOf('"') + 1, trimmed.lastIndexOf('"')));
            }
        }
        return values;
    }

    // Scans the classes beside neoforge.mods.toml for the one annotated @Mod(modId).
    private static Class<?> findModClass(String modId) throws IOException, URISyntaxException, ClassNotFoundException {
        URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        // Only the classpath root holding the mods.toml is searched, by raw bytes. FML finds @Mod
        // classes through its annotation scan of the mod's files.
        Path root = Path.of(toml.toURI()).getParent().getParent();
        byte[] marker = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                if (!contains(Files.readAllBytes(file), marker)) {
                    continue;
                }
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, Host.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    return type;
                }
            }
        }
        throw new ClassNotFoundException("No @Mod(\"" + modId + "\") class found under " + root);
    }

    private static boolean contains(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i + marker.length <= data.length; i++) {
            for (int j = 0; j < marker.length; j++) {
                if (data[i + j] != marker[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    public static String readResource(String name) throws IOException {
        try (InputStream stream = Host.class.getClassLoader().getResourceAsStream(name)) {
            if (stream == null) {
                throw new IOException("Missing resource " + name);
            }
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public ServerPlayer login(String name, boolean operator) {
        // This is the UUID an offline-mode server derives from the name. An online-mode server
        // uses the account's UUID instead.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (operator) {
            server.getPlayerList().op(profile);
        }
        ServerPlayer player = server.getPlayerList().placeNewPlayer(profile);
        SkillsMod.getInstance().onPlayerJoin(player);
        server.log(name + " joined the game" + (operator ? " (operator)" : ""));
        return player;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    public LootModifierManager lootModifiers() {
        return lootModifiers;
    }

    // Everything printed on the console so far.
    public List<String> output() {
        synchronized (output) {
            return List.copyOf(output);
        }
    }

    // One server tick, with the loader's tick events.
    public void tick() {
        server.tickServer(() -> true);
        if (isFabric()) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        } else {
            // Only the Post event is posted, for each player after the whole tick. NeoForge posts
            // Pre and Post around each player's own tick, plus server tick events.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
        }
    }

    /** A console line: a command run by the console, or "as NAME command" to run it as that player. */
    public void console(String line) {
        String command = line.trim();
        if (command.isEmpty()) {
            return;
        }
        CommandSourceStack source = server.createCommandSourceStack();
        if (command.startsWith("as ")) {
            String[] parts = command.split(" ", 3);
            ServerPlayer player = parts.length == 3 ? player(parts[1]) : null;
            if (player == null) {
                server.log("No player was found");
                return;
            }
            source = player.createCommandSourceStack();
            command = parts[2];
        }
        server.log("> " + command);
        server.getCommands().performPrefixedCommand(source, command);
    }

    public static void main(String[] args) throws Exception {
        Host host = start(args);
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(host::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            String command = line;
            CountDownLatch done = new CountDownLatch(1);
            host.server.execute(() -> {
                host.console(command);
                done.countDown();
            });
            done.await();
        }
        Thread.sleep(1000);
        ticker.shutdown();
        ticker.awaitTermination(5, TimeUnit.SECONDS);
        host.server.log("Stopping the server");
        System.exit(0);
    }
}
