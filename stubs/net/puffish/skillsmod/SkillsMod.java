// Stand-in for Pufferfish's Skills: SkillsMod, the host part: loads categories from data packs, keeps player state, runs rewards, sources and commands.
package net.puffish.skillsmod;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.experience.source.ExperienceSource;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceDisposeContext;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceFactory;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardFactory;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;
import net.puffish.skillsmod.config.GeneralConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class SkillsMod {
    private static final SkillsMod INSTANCE = new SkillsMod();
    private static final RewardDisposeContext REWARD_DISPOSE = new RewardDisposeContext() { };
    private static final ExperienceSourceDisposeContext SOURCE_DISPOSE = new ExperienceSourceDisposeContext() { };

    private final Map<ResourceLocation, RewardFactory> rewardFactories = new HashMap<>();
    private final Map<ResourceLocation, ExperienceSourceFactory> sourceFactories = new HashMap<>();
    private final Map<ResourceLocation, Category> categories = new LinkedHashMap<>();
    /**
     * Player state lives only in this map, so it is lost when the server stops; the real mod saves
     * each player's skills and experience with the world.
     */
    private final Map<UUID, Map<ResourceLocation, PlayerCategory>> players = new HashMap<>();

    private SkillsMod() {
    }

    public static SkillsMod getInstance() {
        return INSTANCE;
    }

    public void registerReward(ResourceLocation type, RewardFactory factory) {
        rewardFactories.put(type, factory);
    }

    public void registerExperienceSource(ResourceLocation type, ExperienceSourceFactory factory) {
        sourceFactories.put(type, factory);
    }

    public Set<ResourceLocation> getRewardTypes() {
        return Set.copyOf(rewardFactories.keySet());
    }

    public Set<ResourceLocation> getExperienceSourceTypes() {
        return Set.copyOf(sourceFactories.keySet());
    }

    // ---- Data packs ----

    /**
     * Disposes the loaded categories, then loads every category of the data packs in {@code dataPacks} (the
     * folder itself if it has data/, and each subfolder that has data/). A bad file, reward or source is reported
     * on the server console and skipped. Online players' rewards are then updated with their counts.
     */
    public void loadData(MinecraftServer server, Path dataPacks) {
        categories.values().forEach(Category::dispose);
        categories.clear();
        // This stub walks folders on disk under dataPacks, while the real mod reads the same
        // data/namespace/puffish_skills layout through the game's data pack reload.
        for (Path pack : list(dataPacks, folder -> Files.isDirectory(folder.resolve("data")), true)) {
            for (Path namespace : list(pack.resolve("data"), Files::isDirectory, false)) {
                Path root = namespace.resolve("puffish_skills");
                if (Files.isRegularFile(root.resolve("config.json"))) {
                    loadConfig(server, namespace.getFileName().toString(), root);
                }
            }
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            categories.values().forEach(category -> updateRewards(player, category));
        }
    }

    private void loadConfig(MinecraftServer server, String namespace, Path root) {
        String where = root.resolve("config.json").toString();
        var names = readJson(root.resolve("config.json"))
                .andThen(JsonElement::getAsObject)
                .andThen(config -> config.get("categories"))
                .andThen(element -> array(element.getJson(), "categories"));
        names.ifFailure(problem -> report(server, where, problem));
        for (com.google.gson.JsonElement nameJson : names.getSuccess().orElse(new JsonArray())) {
            var name = new JsonElement(nameJson, "categories[]").getAsString()
                    .andThen(string -> ResourceLocation.tryParse(namespace + ":" + string) == null
                            ? Result.<String, Problem>failure(Problem.message("Invalid category name: " + string))
                            : Result.success(string));
            name.ifFailure(problem -> report(server, where, problem));
            name.getSuccess().ifPresent(string -> {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, string);
                if (categories.containsKey(id)) {
                    report(server, "category " + id, Problem.message("Category is defined more than once; the first one is kept"));
                } else {
                    loadCategory(server, id, root.resolve("categories").resolve(string));
                }
            });
        }
    }

    private void loadCategory(MinecraftServer server, ResourceLocation id, Path folder) {
        String where = "category " + id;
        // Unlike the real mod, no connections.json is read, so skills loaded here have no
        // connections between them.
        var general = readJson(folder.resolve("category.json")).andThen(GeneralConfig::parse);
        var definitionsJson = readJson(folder.resolve("definitions.json")).andThen(element -> object(element.getJson(), "definitions.json"));
        var skillsJson = readJson(folder.resolve("skills.json")).andThen(element -> object(element.getJson(), "skills.json"));
        Path experienceFile = folder.resolve("experience.json");
        var experienceJson = Files.exists(experienceFile)
                ? readJson(experienceFile).andThen(element -> object(element.getJson(), "experience.json"))
                : Result.<JsonObject, Problem>success(new JsonObject());
        List<Problem> problems = new ArrayList<>();
        Stream.of(general, definitionsJson, skillsJson, experienceJson).forEach(result -> result.ifFailure(problems::add));
        if (!problems.isEmpty()) {
            report(server, where, Problem.combine(problems));
            return;
        }

        Map<String, List<Reward>> definitions = new LinkedHashMap<>();
        definitionsJson.getSuccess().orElseThrow().entrySet().forEach(entry -> {
            String definitionWhere = where + ", definition " + entry.getKey();
            var rewards = object(entry.getValue(), entry.getKey())
                    .andThen(definition -> definition.has("rewards")
                            ? array(definition.get("rewards"), entry.getKey() + ".rewards")
                            : Result.success(new JsonArray()));
            rewards.ifFailure(problem -> report(server, definitionWhere, problem));
            rewards.getSuccess().ifPresent(array -> definitions.put(entry.getKey(),
                    build(server, array, definitionWhere + ", reward ", rewardFactories, "reward", (factory, data) -> factory.create(() -> data))));
        });

        Map<String, String> skills = new LinkedHashMap<>();
        skillsJson.getSuccess().orElseThrow().entrySet().forEach(entry -> new JsonElement(entry.getValue(), entry.getKey())
                .getAsObject()
                .andThen(skill -> skill.get("definition"))
                .andThen(JsonElement::getAsString)
                .andThen(definition -> definitions.containsKey(definition)
                        ? Result.<String, Problem>success(definition)
                        : Result.failure(Problem.message("Unknown definition: " + definition)))
                .ifFailure(problem -> report(server, where + ", skill " + entry.getKey(), problem))
                .getSuccess().ifPresent(definition -> skills.put(entry.getKey(), definition)));

        var experience = experienceJson.getSuccess().orElseThrow();
        // Only sources is read from experience.json; the real mod also reads level settings there,
        // such as the experience needed per level.
        var sourcesJson = experience.has("sources")
                ? array(experience.get("sources"), "sources")
                : Result.<JsonArray, Problem>success(new JsonArray());
        sourcesJson.ifFailure(problem -> report(server, where + ", experience.json", problem));
        List<ExperienceSource> sources = build(server, sourcesJson.getSuccess().orElse(new JsonArray()),
                where + ", experience source ", sourceFactories, "experience source", (factory, data) -> factory.create(() -> data));

        categories.put(id, new Category(id, general.getSuccess().orElseThrow(), definitions, skills, sources));
    }

    /** Builds each {"type", "data"} entry through the factory registered for its type; failures are reported and skipped. */
    private <F, T> List<T> build(MinecraftServer server, JsonArray entries, String where, Map<ResourceLocation, F> factories,
                                 String kind, BiFunction<F, Result<JsonElement, Problem>, Result<? extends T, Problem>> create) {
        List<T> built = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            Result<? extends T, Problem> result = new JsonElement(entries.get(i), "[" + i + "]").getAsObject()
                    .andThen(entry -> entry.get("type")
                            .andThen(JsonElement::getAsString)
                            .andThen(type -> {
                                ResourceLocation typeId = ResourceLocation.tryParse(type);
                                F factory = typeId == null ? null : factories.get(typeId);
                                if (factory == null) {
                                    return Result.<T, Problem>failure(Problem.message("Unknown " + kind + " type: " + type));
                                }
                                Result<? extends T, Problem> created = create.apply(factory, entry.get("data"));
                                return created.andThen(value -> Result.<T, Problem>success(value));
                            }));
            result.getSuccess().ifPresent(built::add);
            int index = i;
            result.ifFailure(problem -> report(server, where + index, problem));
        }
        return built;
    }

    private static Result<JsonElement, Problem> readJson(Path file) {
        if (!Files.isRegularFile(file)) {
            return Result.failure(Problem.message("Missing file " + file));
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            return Result.success(new JsonElement(JsonParser.parseReader(reader), file.getFileName().toString()));
        } catch (IOException | JsonParseException e) {
            return Result.failure(Problem.message("Could not read " + file + ": " + e.getMessage()));
        }
    }

    private static Result<JsonObject, Problem> object(com.google.gson.JsonElement json, String path) {
        return json != null && json.isJsonObject()
                ? Result.success(json.getAsJsonObject())
                : Result.failure(Problem.message("Expected an object at `" + path + "`, got: " + json));
    }

    private static Result<JsonArray, Problem> array(com.google.gson.JsonElement json, String path) {
        return json != null && json.isJsonArray()
                ? Result.success(json.getAsJsonArray())
                : Result.failure(Problem.message("Expected an array at `" + path + "`, got: " + json));
    }

    /** The entries of {@code folder} that pass {@code filter}, sorted by name; with {@code self}, the folder first if it passes. */
    private static List<Path> list(Path folder, Predicate<Path> filter, boolean self) {
        List<Path> result = new ArrayList<>();
        if (self && filter.test(folder)) {
            result.add(folder);
        }
        try (Stream<Path> children = Files.list(folder)) {
            children.filter(filter).sorted().forEach(result::add);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    private static void report(MinecraftServer server, String where, Problem problem) {
        server.log("[puffish_skills] Problem in " + where + ": " + problem);
    }

    // ---- Players ----

    /** Starts the player's state where it has none, and updates every reward with the player's current count. */
    public void onPlayerJoin(ServerPlayer player) {
        categories.values().forEach(category -> updateRewards(player, category));
    }

    public <T extends ExperienceSource> void updateExperienceSources(ServerPlayer player, Class<T> clazz, Function<T, Integer> function) {
        for (Category category : categories.values()) {
            PlayerCategory state = state(player, category);
            if (!state.unlocked) {
                continue;
            }
            for (ExperienceSource source : category.sources) {
                if (clazz.isInstance(source)) {
                    // Experience is only summed into one int here; the real mod turns it into
                    // levels, each of which grants skill points.
                    state.experience += function.apply(clazz.cast(source));
                }
            }
        }
    }

    public boolean isCategoryUnlocked(ServerPlayer player, ResourceLocation categoryId) {
        Category category = categories.get(categoryId);
        return category != null && state(player, category).unlocked;
    }

    /** Whether the skill is among the player's unlocked skills of the category (also while the category is locked). */
    public boolean isSkillUnlocked(ServerPlayer player, ResourceLocation categoryId, String skillId) {
        Category category = categories.get(categoryId);
        return category != null && state(player, category).skills.contains(skillId);
    }

    public int getExperience(ServerPlayer player, ResourceLocation categoryId) {
        Category category = categories.get(categoryId);
        return category == null ? 0 : state(player, category).experience;
    }

    private PlayerCategory state(ServerPlayer player, Category category) {
        return players.computeIfAbsent(player.getUUID(), uuid -> new HashMap<>())
                .computeIfAbsent(category.id, id -> new PlayerCategory(category.general.isUnlockedByDefault()));
    }

    /** Tells each reward of the category how many of the player's unlocked skills use its definition (0 while the category is locked). */
    private void updateRewards(ServerPlayer player, Category category) {
        PlayerCategory state = state(player, category);
        category.definitions.forEach((definition, rewards) -> {
            int count = state.unlocked
                    ? (int) state.skills.stream().filter(skill -> definition.equals(category.skills.get(skill))).count()
                    : 0;
            RewardUpdateContext context = new UpdateContext(player, count);
            rewards.forEach(reward -> reward.update(context));
        });
    }

    // ---- Commands ----

    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("puffish_skills")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("category")
                        .then(Commands.literal("lock").then(players().then(category().executes(context -> setUnlocked(context, false)))))
                        .then(Commands.literal("unlock").then(players().then(category().executes(context -> setUnlocked(context, true)))))
                        .then(Commands.literal("erase").then(players().then(category().executes(this::erase)))))
                .then(Commands.literal("skills")
                        .then(Commands.literal("unlock").then(players().then(category()
                                .then(Commands.argument("skill", StringArgumentType.string()).executes(this::unlockSkill)))))
                        .then(Commands.literal("reset").then(players().then(category().executes(this::resetSkills)))))
                .then(Commands.literal("experience")
                        .then(Commands.literal("get").then(Commands.argument("player", EntityArgument.player())
                                .then(category().executes(this::getExperience))))));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, EntitySelector> players() {
        return Commands.argument("players", EntityArgument.players());
    }

    private static RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> category() {
        return Commands.argument("category", ResourceLocationArgument.id());
    }

    private Category category(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(context, "category");
        Category category = categories.get(id);
        if (category == null) {
            throw new CommandSyntaxException("Unknown category: " + id);
        }
        return category;
    }

    private int setUnlocked(CommandContext<CommandSourceStack> context, boolean unlocked) throws CommandSyntaxException {
        Category category = category(context);
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "players");
        for (ServerPlayer player : targets) {
            state(player, category).unlocked = unlocked;
            updateRewards(player, category);
        }
        return feedback(context, (unlocked ? "Unlocked" : "Locked") + " category " + category.id + " for " + names(targets), targets.size());
    }

    private int erase(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Category category = category(context);
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "players");
        for (ServerPlayer player : targets) {
            Map<ResourceLocation, PlayerCategory> data = players.get(player.getUUID());
            if (data != null) {
                data.remove(category.id);
            }
            updateRewards(player, category);
        }
        return feedback(context, "Erased category " + category.id + " for " + names(targets), targets.size());
    }

    private int unlockSkill(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Category category = category(context);
        String skill = StringArgumentType.getString(context, "skill");
        if (!category.skills.containsKey(skill)) {
            throw new CommandSyntaxException("Unknown skill: " + skill + " in category " + category.id);
        }
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "players");
        for (ServerPlayer player : targets) {
            state(player, category).skills.add(skill);
            updateRewards(player, category);
        }
        return feedback(context, "Unlocked skill " + skill + " of category " + category.id + " for " + names(targets), targets.size());
    }

    private int resetSkills(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Category category = category(context);
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "players");
        for (ServerPlayer player : targets) {
            state(player, category).skills.clear();
            updateRewards(player, category);
        }
        return feedback(context, "Reset the skills of category " + category.id + " for " + names(targets), targets.size());
    }

    private int getExperience(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Category category = category(context);
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        int experience = state(player, category).experience;
        return feedback(context, player.getScoreboardName() + " has " + experience + " experience in " + category.id, experience);
    }

    private static int feedback(CommandContext<CommandSourceStack> context, String message, int result) {
        context.getSource().sendSuccess(() -> Component.literal(message), true);
        return result;
    }

    private static String names(Collection<ServerPlayer> players) {
        return players.stream().map(ServerPlayer::getScoreboardName).collect(Collectors.joining(", "));
    }

    // ---- State ----

    /** A loaded category: its general config, each definition's rewards, each skill's definition, and its experience sources. */
    private record Category(ResourceLocation id, GeneralConfig general, Map<String, List<Reward>> definitions,
                            Map<String, String> skills, List<ExperienceSource> sources) {
        void dispose() {
            definitions.values().forEach(rewards -> rewards.forEach(reward -> reward.dispose(REWARD_DISPOSE)));
            sources.forEach(source -> source.dispose(SOURCE_DISPOSE));
        }
    }

    /** One player's state in one category. */
    private static final class PlayerCategory {
        private boolean unlocked;
        private final Set<String> skills = new LinkedHashSet<>();
        private int experience;

        private PlayerCategory(boolean unlocked) {
            this.unlocked = unlocked;
        }
    }

    private record UpdateContext(ServerPlayer player, int count) implements RewardUpdateContext {
        @Override
        public ServerPlayer getPlayer() {
            return player;
        }

        @Override
        public int getCount() {
            return count;
        }
    }
}
