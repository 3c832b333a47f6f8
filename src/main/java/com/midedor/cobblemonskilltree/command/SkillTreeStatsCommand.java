/*
 * Registers a /cobblemonskilltree stats command that prints a player's skill-tree bonuses back to
 * whoever ran it. showStats asks each reward class for that player's values and collects only the
 * non-zero ones into StatLine lists. These are grouped as General, EV Gain, Capture IV, Hatch IV,
 * Perks, Harvesting and per-type mastery, and each non-empty group is sent as a heading followed
 * by bullet lines. Harvesting yields are worked out here from per-tier unlock counts multiplied by
 * configured values, and the remaining helpers turn keys and numbers into display text.
 */
package com.midedor.cobblemonskilltree.command;

import com.mojang.brigadier.CommandDispatcher;
import com.midedor.cobblemonskilltree.config.ConfigValueResolver;
import com.midedor.cobblemonskilltree.reward.ApricornReward;
import com.midedor.cobblemonskilltree.reward.BattleExperienceReward;
import com.midedor.cobblemonskilltree.reward.BerryReward;
import com.midedor.cobblemonskilltree.reward.CatchIvGainReward;
import com.midedor.cobblemonskilltree.reward.CatchRateMinimumReward;
import com.midedor.cobblemonskilltree.reward.CatchRateReward;
import com.midedor.cobblemonskilltree.reward.EvGainReward;
import com.midedor.cobblemonskilltree.reward.FriendshipGainReward;
import com.midedor.cobblemonskilltree.reward.GreenThumbReward;
import com.midedor.cobblemonskilltree.reward.HarvestYieldReward;
import com.midedor.cobblemonskilltree.reward.HatchIvGainReward;
import com.midedor.cobblemonskilltree.reward.LuckyCatchReward;
import com.midedor.cobblemonskilltree.reward.MulchYieldReward;
import com.midedor.cobblemonskilltree.reward.PerfectIvReward;
import com.midedor.cobblemonskilltree.reward.QuickIncubationReward;
import com.midedor.cobblemonskilltree.reward.RareHarvestReward;
import com.midedor.cobblemonskilltree.reward.SecondWindReward;
import com.midedor.cobblemonskilltree.reward.ShinyOddsReward;
import com.midedor.cobblemonskilltree.reward.SpawnRarityReward;
import com.midedor.cobblemonskilltree.reward.SpawnWeightReward;
import com.midedor.cobblemonskilltree.reward.TreasureHunterReward;
import com.midedor.cobblemonskilltree.reward.TypeBattleExperienceMasteryReward;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SkillTreeStatsCommand {
    /**
     * Permission level needed to name another player; the bare form needs none.
     */
    private static final int OTHER_PLAYER_PERMISSION_LEVEL = 2;
    /**
     * Doubles at or below this size count as zero, so tiny floating-point leftovers never produce
     * a line.
     */
    private static final double EPSILON = 0.000000000001D;

    /**
     * Type keys passed to the per-type reward lookups; this order is the order the mastery
     * subsections print in.
     */
    private static final String[] POKEMON_TYPES = {
            "normal", "fire", "water", "electric", "grass", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
    };

    /**
     * Stat keys used for the per-stat EV and IV lookups, and mapped to labels by prettyStat and
     * shortStat.
     */
    private static final String[] STATS = {
            "hp", "attack", "defense", "special_attack", "special_defense", "speed"
    };

    /**
     * Harvest keys used both for HarvestYieldReward counts and for building the config key
     * "<harvest>_yield_chance_<tier>".
     */
    private static final String[] HARVESTS = {
            "big_root", "blue_mint", "energy_root", "hearty_grains", "medicinal_leek", "galarica_nuts",
            "mental_herb", "mirror_herb", "power_herb", "revival_herb", "white_herb", "cyan_mint",
            "green_mint", "pink_mint", "red_mint", "white_mint", "pep_up_flower", "vivichoke"
    };

    private static final String[] MULCHES = {
            "mulch_base", "coarse_mulch", "loamy_mulch", "rich_mulch", "sandy_mulch",
            "humid_mulch", "peat_mulch", "growth_mulch", "surprise_mulch"
    };

    private SkillTreeStatsCommand() {
    }

    /**
     * The bare form targets the source's own player, and getPlayerOrException fails the command
     * when the source is not a player, such as the console. The player argument form is hidden
     * from sources below the permission level.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("cobblemonskilltree")
                .then(Commands.literal("stats")
                        .executes(context -> showStats(context.getSource(), context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(source -> source.hasPermission(OTHER_PLAYER_PERMISSION_LEVEL))
                                .executes(context -> showStats(context.getSource(), EntityArgument.getPlayer(context, "player"))))));
    }

    /**
     * Always returns 1, so the command counts as successful even when nothing but the header and
     * the fallback line is printed.
     */
    private static int showStats(CommandSourceStack source, ServerPlayer player) {
        UUID playerId = player.getUUID();
        source.sendSuccess(() -> Component.literal("§6=== Cobblemon Skill Tree Stats: " + player.getScoreboardName() + " ==="), false);

        // The |= operator always evaluates its right side, so every section is sent; a
        // short-circuiting || would stop sending sections after the first non-empty one.
        boolean shown = false;
        shown |= sendSection(source, "General", collectGeneral(player));
        shown |= sendSection(source, "EV Gain", collectEvStats(playerId));
        shown |= sendSection(source, "Capture IV", collectCaptureIvStats(playerId));
        shown |= sendSection(source, "Hatch IV", collectHatchIvStats(playerId));
        shown |= sendSection(source, "Perks", collectPerks(playerId));
        shown |= sendSection(source, "Harvesting", collectHarvesting(player));

        // Type mastery uses a nested layout with a heading per type, so it is sent here instead of
        // through sendSection.
        List<TypeSection> typeSections = collectTypeMastery(playerId);
        if (!typeSections.isEmpty()) {
            shown = true;
            source.sendSuccess(() -> Component.literal("§eType Mastery"), false);
            for (TypeSection section : typeSections) {
                source.sendSuccess(() -> Component.literal("§b" + section.name()), false);
                for (StatLine line : section.lines()) {
                    sendStat(source, line);
                }
            }
        }

        // Shown only when every section, type mastery included, came back empty.
        if (!shown) {
            source.sendSuccess(() -> Component.literal("§7No active non-zero skill tree stats."), false);
        }

        return 1;
    }

    private static List<StatLine> collectGeneral(ServerPlayer player) {
        List<StatLine> result = new ArrayList<>();
        UUID playerId = player.getUUID();

        addSignedPercent(result, "Battle Experience", BattleExperienceReward.getPercent(playerId));
        addSignedPercent(result, "Catch Rate", CatchRateReward.getGlobalPercent(playerId));
        addSignedPercent(result, "Minimum Catch Rate", CatchRateMinimumReward.getGlobalPercent(playerId));
        addSignedPercent(result, "Friendship Gain", FriendshipGainReward.getGlobalPercent(playerId));
        addSignedPercent(result, "Shiny Odds", ShinyOddsReward.getGlobalPercent(playerId));

        // Only positive tiers are listed, with the unit in the singular for 1: a total of 1 gives
        // "+1 tier" and 3 gives "+3 tiers".
        int rarityTier = SpawnRarityReward.getTotalTier(playerId);
        if (rarityTier > 0) {
            result.add(new StatLine("Spawn Rarity", "+" + rarityTier + (rarityTier == 1 ? " tier" : " tiers")));
        }

        return result;
    }

    private static List<StatLine> collectEvStats(UUID playerId) {
        List<StatLine> result = new ArrayList<>();
        int global = EvGainReward.getGlobalPercent(playerId);
        addSignedPercent(result, "All Stats", global);

        // Each stat line shows its own bonus, and when a global bonus exists it also shows the
        // sum. Global 10 and specific -5 give "-5% §7(+5% effective)". Stats with no specific
        // bonus are skipped even when global is non-zero.
        for (String stat : STATS) {
            int specific = EvGainReward.getStatPercent(playerId, stat);
            if (specific == 0) {
                continue;
            }

            int effective = global + specific;
            String value = formatSignedPercent(specific);
            if (global != 0) {
                value += " §7(" + formatSignedPercent(effective) + " effective)";
            }
            result.add(new StatLine(prettyStat(stat), value));
        }

        return result;
    }

    /**
     * Same layout as collectEvStats, applied to the IV bonus on capture.
     */
    private static List<StatLine> collectCaptureIvStats(UUID playerId) {
        List<StatLine> result = new ArrayList<>();
        int global = CatchIvGainReward.getGlobalPercent(playerId);
        addSignedPercent(result, "All Stats", global);

        for (String stat : STATS) {
            int specific = CatchIvGainReward.getStatPercent(playerId, stat);
            if (specific == 0) {
                continue;
            }

            int effective = global + specific;
            String value = formatSignedPercent(specific);
            if (global != 0) {
                value += " §7(" + formatSignedPercent(effective) + " effective)";
            }
            result.add(new StatLine(prettyStat(stat), value));
        }

        return result;
    }

    /**
     * Same layout as collectEvStats, applied to the IV bonus on hatching.
     */
    private static List<StatLine> collectHatchIvStats(UUID playerId) {
        List<StatLine> result = new ArrayList<>();
        int global = HatchIvGainReward.getGlobalPercent(playerId);
        addSignedPercent(result, "All Stats", global);

        for (String stat : STATS) {
            int specific = HatchIvGainReward.getStatPercent(playerId, stat);
            if (specific == 0) {
                continue;
            }

            int effective = global + specific;
            String value = formatSignedPercent(specific);
            if (global != 0) {
                value += " §7(" + formatSignedPercent(effective) + " effective)";
            }
            result.add(new StatLine(prettyStat(stat), value));
        }

        return result;
    }

    /**
     * Chances are fractions that formatChance scales by 100, so 0.25 shows as "25%"; zero and
     * negative chances are left out.
     */
    private static List<StatLine> collectPerks(UUID playerId) {
        List<StatLine> result = new ArrayList<>();
        addChance(result, "Lucky Catch", LuckyCatchReward.getChance(playerId));
        addChance(result, "Perfect Catch", PerfectIvReward.getCatchChance(playerId));
        addChance(result, "Perfect Hatch", PerfectIvReward.getHatchChance(playerId));
        addChance(result, "Green Thumb", GreenThumbReward.getChance(playerId));
        addChance(result, "Rare Harvest", RareHarvestReward.getChance(playerId));
        double quickIncubationChance = QuickIncubationReward.getChance(playerId);
        if (quickIncubationChance > EPSILON) {
            // The remaining-seconds figure comes from config and does not depend on this player.
            int remainingSeconds = getQuickIncubationRemainingSeconds();
            result.add(new StatLine("Quick Incubation", formatChance(quickIncubationChance) + " chance, " + remainingSeconds + "s remaining"));
        }
        addChance(result, "Second Wind", SecondWindReward.getChance(playerId));

        // Treasure Hunter is a plain on/off perk, so it shows "Active" in place of a number.
        if (TreasureHunterReward.isActive(playerId)) {
            result.add(new StatLine("Treasure Hunter", "Active"));
        }

        return result;
    }

    private static List<StatLine> collectHarvesting(ServerPlayer player) {
        List<StatLine> result = new ArrayList<>();

        // Yields are built from unlock counts and config, so a missing or non-finite config value
        // makes that tier add nothing.
        double apricorn = getApricornBonus(player);
        if (apricorn > EPSILON) {
            result.add(new StatLine("Apricorn Yield", formatPercent(apricorn)));
        }

        double berry = getBerryBonus(player);
        if (berry > EPSILON) {
            result.add(new StatLine("Berry Yield", formatPercent(berry)));
        }

        for (String harvest : HARVESTS) {
            double bonus = getHarvestBonus(player, harvest);
            if (bonus <= EPSILON) {
                continue;
            }
            result.add(new StatLine(prettyKey(harvest) + " Yield", formatPercent(bonus)));
        }

        // Mulch bonuses come straight from MulchYieldReward and are not summed per tier here.
        for (String mulch : MULCHES) {
            double bonus = MulchYieldReward.getBonusPercent(player, mulch);
            if (bonus <= EPSILON) {
                continue;
            }
            result.add(new StatLine(prettyMulch(mulch) + " Yield", formatPercent(bonus)));
        }

        return result;
    }

    private static List<TypeSection> collectTypeMastery(UUID playerId) {
        List<TypeSection> result = new ArrayList<>();

        // A type gets a subsection only when at least one of its lines is non-zero; types with
        // nothing active are dropped.
        for (String type : POKEMON_TYPES) {
            List<StatLine> lines = new ArrayList<>();
            addSignedPercent(lines, "Catch Rate", CatchRateReward.getTypePercent(playerId, type));
            addSignedPercent(lines, "Minimum Catch Rate", CatchRateMinimumReward.getTypePercent(playerId, type));
            int friendship = FriendshipGainReward.getTypeBonus(playerId, type);
            if (friendship != 0) {
                // Friendship is a flat amount, so it uses formatSignedNumber and has no percent
                // sign.
                lines.add(new StatLine("Friendship", formatSignedNumber(friendship)));
            }
            addSignedPercent(lines, "Spawn Weight", SpawnWeightReward.getTypePercent(playerId, type));
            addSignedPercent(lines, "Battle Experience", TypeBattleExperienceMasteryReward.getPercent(playerId, type));
            addSignedPercent(lines, "Shiny Odds", ShinyOddsReward.getTypePercent(playerId, type));

            double perfect = PerfectIvReward.getTypeChance(playerId, type);
            if (perfect > EPSILON) {
                lines.add(new StatLine("Perfect Potential", formatChance(perfect)));
            }

            // buildTypeIvLine returns an empty string when every stat is zero, and that is what
            // keeps the line out.
            String captureIv = buildTypeIvLine(playerId, type, true);
            if (!captureIv.isEmpty()) {
                lines.add(new StatLine("Capture IV", captureIv));
            }

            String hatchIv = buildTypeIvLine(playerId, type, false);
            if (!hatchIv.isEmpty()) {
                lines.add(new StatLine("Hatch IV", hatchIv));
            }

            if (!lines.isEmpty()) {
                result.add(new TypeSection(prettyKey(type), lines));
            }
        }

        return result;
    }

    /**
     * Joins the non-zero stat bonuses into one short line, for example attack 2 and speed -1 give
     * "Atk +2, Spe -1". The capture flag chooses between capture and hatch IV bonuses.
     */
    private static String buildTypeIvLine(UUID playerId, String pokemonType, boolean capture) {
        List<String> parts = new ArrayList<>();
        for (String stat : STATS) {
            int amount = capture
                    ? CatchIvGainReward.getTypeStatBonus(playerId, pokemonType, stat)
                    : HatchIvGainReward.getTypeStatBonus(playerId, pokemonType, stat);
            if (amount == 0) {
                continue;
            }
            parts.add(shortStat(stat) + " " + formatSignedNumber(amount));
        }

        return String.join(", ", parts);
    }

    /**
     * Sums configured chance times unlock count over tiers 1 to 4. With tier 1 at 5 unlocked twice
     * and tier 2 at 7.5 unlocked once, the total is 2·5 + 1·7.5 = 17.5, shown as "+17.5%".
     */
    private static double getApricornBonus(ServerPlayer player) {
        double total = 0D;
        for (int tier = 1; tier <= 4; tier++) {
            int count = ApricornReward.getCount(player, tier);
            if (count > 0) {
                total += configuredSkillValue("apricorn_yield_chance_" + tier) * count;
            }
        }
        return total;
    }

    /**
     * Same summing as getApricornBonus, but berries have only tiers 1 to 3.
     */
    private static double getBerryBonus(ServerPlayer player) {
        double total = 0D;
        for (int tier = 1; tier <= 3; tier++) {
            int count = BerryReward.getCount(player, tier);
            if (count > 0) {
                total += configuredSkillValue("berry_yield_chance_" + tier) * count;
            }
        }
        return total;
    }

    /**
     * Same per-tier summing over tiers 1 to 3, with the harvest key at the front of each config
     * key, such as "vivichoke_yield_chance_2".
     */
    private static double getHarvestBonus(ServerPlayer player, String harvest) {
        double total = 0D;
        for (int tier = 1; tier <= 3; tier++) {
            int count = HarvestYieldReward.getCount(player, harvest, tier);
            if (count > 0) {
                total += configuredSkillValue(harvest + "_yield_chance_" + tier) * count;
            }
        }
        return total;
    }

    /**
     * Looks up "config.skills.<key>" and turns a missing, NaN or infinite value into 0, so one bad
     * entry cannot make the whole sum non-finite.
     */
    private static double configuredSkillValue(String key) {
        OptionalDouble value = ConfigValueResolver.resolveDouble("config.skills." + key);
        if (value.isEmpty()) {
            return 0D;
        }

        double resolved = value.getAsDouble();
        return Double.isFinite(resolved) ? resolved : 0D;
    }

    /**
     * Falls back to 5 seconds when the value is missing or non-finite. Otherwise it rounds and
     * clamps to at least 1: 2.5 gives 3, and 0.4 rounds to 0 and is raised to 1.
     */
    private static int getQuickIncubationRemainingSeconds() {
        OptionalDouble configured = ConfigValueResolver.resolveDouble("config.perks.quick_incubation_remaining_seconds");
        if (configured.isEmpty() || !Double.isFinite(configured.getAsDouble())) {
            return 5;
        }

        return Math.max(1, (int) Math.round(configured.getAsDouble()));
    }

    /**
     * Returns whether anything was sent, which showStats uses to decide if the fallback message is
     * needed.
     */
    private static boolean sendSection(CommandSourceStack source, String title, List<StatLine> stats) {
        if (stats.isEmpty()) {
            return false;
        }

        // Passing false to sendSuccess keeps these lines from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal("§e" + title), false);
        for (StatLine stat : stats) {
            sendStat(source, stat);
        }
        return true;
    }

    private static void sendStat(CommandSourceStack source, StatLine stat) {
        // The section codes colour the bullet gray, the name white and the value green.
        source.sendSuccess(() -> Component.literal("§7• §f" + stat.name() + ": §a" + stat.value()), false);
    }

    /**
     * Overload for whole-number bonuses: zero is skipped and the sign is added by
     * formatSignedPercent.
     */
    private static void addSignedPercent(List<StatLine> result, String name, int value) {
        if (value == 0) {
            return;
        }
        result.add(new StatLine(name, formatSignedPercent(value)));
    }

    /**
     * Overload for fractional bonuses: it compares the absolute value, so negative values still
     * show, and formatPercent adds the plus sign for positive values.
     */
    private static void addSignedPercent(List<StatLine> result, String name, double value) {
        if (Math.abs(value) <= EPSILON) {
            return;
        }
        result.add(new StatLine(name, formatPercent(value)));
    }

    private static void addChance(List<StatLine> result, String name, double chance) {
        if (chance <= EPSILON) {
            return;
        }
        result.add(new StatLine(name, formatChance(chance)));
    }

    private static String formatSignedPercent(int value) {
        // Negative values already carry their minus sign, so only positives get "+"; a zero would
        // show as "0%".
        return (value > 0 ? "+" : "") + value + "%";
    }

    private static String formatSignedNumber(int value) {
        return (value > 0 ? "+" : "") + value;
    }

    private static String formatPercent(double percent) {
        return (percent > 0D ? "+" : "") + trimDecimal(percent) + "%";
    }

    private static String formatChance(double chance) {
        // Chance is a fraction in the range 0 to 1, so 0.125 becomes 12.5 and prints as "12.5%".
        return trimDecimal(chance * 100D) + "%";
    }

    // Whole numbers print without decimals; others use up to two places with trailing zeros removed.
    private static String trimDecimal(double value) {
        // A value counts as whole when it is within 1e-9 of an integer, so 3.0000000001 prints as
        // "3". Otherwise 12.5 formats to "12.50" and is trimmed to "12.5", and 10.001 becomes
        // "10.00", then "10.", then "10".
        if (Math.abs(value - Math.rint(value)) < 0.000000001D) {
            return Long.toString(Math.round(value));
        }
        return String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Known stat keys get fixed labels, and any other key falls back to prettyKey.
     */
    private static String prettyStat(String stat) {
        return switch (stat) {
            case "hp" -> "HP";
            case "attack" -> "Attack";
            case "defense" -> "Defense";
            case "special_attack" -> "Special Attack";
            case "special_defense" -> "Special Defense";
            case "speed" -> "Speed";
            default -> prettyKey(stat);
        };
    }

    /**
     * Short labels used inside the compact per-type IV line.
     */
    private static String shortStat(String stat) {
        return switch (stat) {
            case "hp" -> "HP";
            case "attack" -> "Atk";
            case "defense" -> "Def";
            case "special_attack" -> "SpA";
            case "special_defense" -> "SpD";
            case "speed" -> "Spe";
            default -> prettyKey(stat);
        };
    }

    private static String prettyMulch(String mulch) {
        // Handled apart because prettyKey would turn this key into "Mulch Base".
        if ("mulch_base".equals(mulch)) {
            return "Base Mulch";
        }

        String pretty = prettyKey(mulch);
        // Keys that already end in mulch, such as "coarse_mulch", become "Coarse Mulch" without
        // the word being added twice.
        return pretty.endsWith(" Mulch") ? pretty : pretty + " Mulch";
    }

    /**
     * Splits on underscores and capitalises only the first letter of each part, so "pep_up_flower"
     * becomes "Pep Up Flower". A few short parts become fully upper case, such as "hp" to "HP".
     */
    private static String prettyKey(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }

        String[] parts = value.split("_");
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            // Empty parts from doubled, leading or trailing underscores are skipped, so "a__b"
            // gives "A B" and charAt(0) is never called on an empty part.
            if (part.isBlank()) {
                continue;
            }
            if (!result.isEmpty()) {
                result.append(' ');
            }

            String pretty = switch (part.toLowerCase(Locale.ROOT)) {
                case "hp" -> "HP";
                case "iv" -> "IV";
                case "ivs" -> "IVs";
                case "ev" -> "EV";
                case "evs" -> "EVs";
                case "xp" -> "XP";
                default -> Character.toUpperCase(part.charAt(0)) + part.substring(1);
            };
            result.append(pretty);
        }
        return result.toString();
    }

    /**
     * A display label paired with an already formatted value, colour codes included.
     */
    private record StatLine(String name, String value) {
    }

    /**
     * One type's display name with its non-empty list of mastery lines.
     */
    private record TypeSection(String name, List<StatLine> lines) {
    }
}
