package com.midedor.cobblemonskilltree.fabric.service;

import com.midedor.cobblemonskilltree.config.ConfigValueResolver;
import com.midedor.cobblemonskilltree.reward.HarvestYieldReward;
import com.midedor.cobblemonskilltree.reward.HarvestYieldUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class HarvestYieldFabricService {

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private static final List<HarvestRule> RULES = createRules();

    private HarvestYieldFabricService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        // Harvest yield is applied from HarvestYieldBlockStateMixin.
    }

    public static List<class_1799> apply(class_3222 player, class_2680 state,
                                         List<class_1799> generatedLoot) {
        if (!REGISTERED.get() || generatedLoot.isEmpty()) return generatedLoot;
        class_2960 blockId = class_7923.field_41175.method_10221(state.method_26204());
        List<class_1799> modifiedLoot = null;
        boolean changed = false;

        for (HarvestRule rule : RULES) {
            if (!rule.matches(blockId, state)) continue;
            if (modifiedLoot == null) {
                modifiedLoot = new ArrayList<>(generatedLoot);
            }
            if (applyRule(player, modifiedLoot, rule)) {
                changed = true;
            }
        }

        return changed ? modifiedLoot : generatedLoot;
    }

    private static boolean applyRule(class_3222 player, List<class_1799> generatedLoot, HarvestRule rule) {
        double bonusPercent = getBonusPercent(player, rule.harvest());
        int extra = HarvestYieldUtil.rollExtra(player, bonusPercent);
        if (extra <= 0) return false;

        class_1792 item = class_7923.field_41178.method_10223(rule.itemId());
        class_1799 template = item.method_7854();
        if (template.method_7960()) return false;

        boolean foundTarget = false;
        int remaining = extra;
        int maxStack = template.method_7914();

        for (class_1799 stack : generatedLoot) {
            if (!stack.method_31574(item)) continue;
            foundTarget = true;
            int room = maxStack - stack.method_7947();
            if (room <= 0) continue;
            int added = Math.min(room, remaining);
            stack.method_7933(added);
            remaining -= added;
            if (remaining <= 0) return true;
        }

        if (!foundTarget) return false;

        while (remaining > 0) {
            int count = Math.min(remaining, maxStack);
            class_1799 stack = template.method_7972();
            stack.method_7939(count);
            generatedLoot.add(stack);
            remaining -= count;
        }

        return true;
    }

    private static double getBonusPercent(class_3222 player, String harvest) {
        double total = 0.0D;

        for (int tier = 1; tier <= 3; tier++) {
            int count = HarvestYieldReward.getCount(player, harvest, tier);
            if (count <= 0) continue;

            OptionalDouble configured =
                    ConfigValueResolver.resolveDouble("config.skills." + harvest + "_yield_chance_" + tier);

            if (configured.isEmpty() || !Double.isFinite(configured.getAsDouble())) continue;

            total += configured.getAsDouble() * count;
        }

        return total;
    }

    private static List<HarvestRule> createRules() {
        List<HarvestRule> rules = new ArrayList<>();

        rules.add(rule("big_root", "big_root", "big_root"));
        rules.add(rule("energy_root", "energy_root", "energy_root"));

        for (String colour : List.of("blue", "cyan", "green", "pink", "red", "white")) {
            String harvest = colour + "_mint";
            rules.add(rule(harvest, colour + "_mint_leaf", harvest, "age", "7"));
            rules.add(rule(harvest, colour + "_mint_seeds", harvest));
        }

        rules.add(rule("galarica_nut_bush", "galarica_nuts", "galarica_nuts", "age", "2"));
        rules.add(rule("galarica_nut_bush", "galarica_nuts", "galarica_nuts", "age", "3"));

        rules.add(rule("hearty_grains", "hearty_grains", "hearty_grains", "half", "lower"));
        rules.add(rule("hearty_grains", "hearty_grains", "hearty_grains", "half", "upper", "age", "6"));

        rules.add(rule("medicinal_leek", "medicinal_leek", "medicinal_leek"));
        rules.add(rule("revival_herb", "revival_herb", "revival_herb"));
        rules.add(rule("revival_herb", "pep_up_flower", "pep_up_flower", "age", "8"));

        rules.add(rule("revival_herb", "mental_herb", "mental_herb", "mutation", "mental"));
        rules.add(rule("revival_herb", "mirror_herb", "mirror_herb", "mutation", "mirror"));
        rules.add(rule("revival_herb", "power_herb", "power_herb", "mutation", "power"));
        rules.add(rule("revival_herb", "white_herb", "white_herb", "mutation", "white"));

        rules.add(rule("pep_up_flower", "pep_up_flower", "pep_up_flower"));

        rules.add(rule("vivichoke_seeds", "vivichoke_seeds", "vivichoke"));
        rules.add(rule("vivichoke_seeds", "vivichoke", "vivichoke"));

        return List.copyOf(rules);
    }

    private static HarvestRule rule(String blockPath,
                                    String itemPath,
                                    String harvest,
                                    String... propertyPairs) {
        if (propertyPairs.length % 2 != 0) {
            throw new IllegalArgumentException("Harvest rule properties must be key/value pairs.");
        }

        Map<String, String> properties = new LinkedHashMap<>();
        for (int i = 0; i < propertyPairs.length; i += 2) {
            properties.put(propertyPairs[i], propertyPairs[i + 1]);
        }

        return new HarvestRule(
                cobblemonId(blockPath),
                cobblemonId(itemPath),
                harvest,
                Map.copyOf(properties)
        );
    }

    private static class_2960 cobblemonId(String path) {
        return class_2960.method_60655("cobblemon", path);
    }

    private record HarvestRule(class_2960 blockId,
                               class_2960 itemId,
                               String harvest,
                               Map<String, String> properties) {

        private boolean matches(class_2960 actualBlockId, class_2680 state) {
            if (!blockId.equals(actualBlockId)) return false;

            for (Map.Entry<String, String> entry : properties.entrySet()) {
                if (!HarvestYieldFabricService.propertyMatches(state, entry.getKey(), entry.getValue())) {
                    return false;
                }
            }

            return true;
        }
    }

    private static boolean propertyMatches(class_2680 state, String propertyName, String expectedValue) {
        for (class_2769<?> property : state.method_28501()) {
            if (!propertyName.equals(property.method_11899())) continue;

            String actualValue = propertyValueName(state, property);
            return expectedValue.equals(actualValue.toLowerCase(Locale.ROOT));
        }

        return false;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String propertyValueName(class_2680 state, class_2769 property) {
        Comparable value = state.method_11654(property);
        return property.method_11901(value);
    }
}
