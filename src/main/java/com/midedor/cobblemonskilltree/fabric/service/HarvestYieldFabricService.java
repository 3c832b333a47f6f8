/*
 * Adds bonus drops to Cobblemon crop harvests, scaled by the harvesting player's skill-tree yield
 * rewards. A fixed, immutable rule table built at class load pairs a block id and optional
 * block-state property values with the item to boost and a harvest key. apply checks every rule
 * against the broken block's state. Each matching rule rolls its own extra count, which first
 * fills existing stacks of that item in the loot and then overflows into new stacks. Nothing
 * changes until register has been called once.
 */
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

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.registries.BuiltInRegistries;

public final class HarvestYieldFabricService {

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private static final List<HarvestRule> RULES = createRules();

    private HarvestYieldFabricService() {
    }

    public static void register() {
        // compareAndSet lets only the first call flip the flag, so repeated registration is
        // harmless; apply returns loot untouched while the flag is still false.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        // Harvest yield is applied from HarvestYieldBlockStateMixin.
    }

    public static List<ItemStack> apply(ServerPlayer player, BlockState state,
                                         List<ItemStack> generatedLoot) {
        if (!REGISTERED.get() || generatedLoot.isEmpty()) return generatedLoot;
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // The copy is made lazily on the first matching rule, so blocks with no rule skip the
        // allocation, and stacks appended later never land in the caller's list.
        List<ItemStack> modifiedLoot = null;
        boolean changed = false;

        // Several rules can match one state, such as the plain revival_herb rule plus a mutation
        // rule, and each rolls independently in table order.
        for (HarvestRule rule : RULES) {
            if (!rule.matches(blockId, state)) continue;
            if (modifiedLoot == null) {
                modifiedLoot = new ArrayList<>(generatedLoot);
            }
            if (applyRule(player, modifiedLoot, rule)) {
                changed = true;
            }
        }

        // The caller's original list comes back whenever every matching rule rolled zero or found
        // nothing to boost.
        return changed ? modifiedLoot : generatedLoot;
    }

    /**
     * Returns true only if loot was modified.
     */
    private static boolean applyRule(ServerPlayer player, List<ItemStack> loot, HarvestRule rule) {
        double bonusPercent = getBonusPercent(player, rule.harvest());
        int extra = HarvestYieldUtil.rollExtra(player, bonusPercent);
        if (extra <= 0) return false;

        Item item = BuiltInRegistries.ITEM.get(rule.itemId());
        ItemStack template = item.getDefaultInstance();
        // An empty default stack means there is no usable item to add, so the rule is skipped.
        if (template.isEmpty()) return false;

        boolean foundTarget = false;
        int remaining = extra;
        int maxStack = template.getMaxStackSize();

        // Example with a max stack of 64: loot holds 60 of the item and extra is 10, so this stack
        // grows by 4 and 6 remain for a new stack below.
        for (ItemStack stack : loot) {
            if (!stack.is(item)) continue;
            foundTarget = true;
            int room = maxStack - stack.getCount();
            if (room <= 0) continue;
            int added = Math.min(room, remaining);
            stack.grow(added);
            remaining -= added;
            if (remaining <= 0) return true;
        }

        // The bonus only multiplies an item that the block actually dropped; if none of it is in
        // the loot, nothing is added.
        if (!foundTarget) return false;

        // Overflow is split into stacks no larger than maxStack, so an extra of 130 with a max of
        // 64 adds stacks of 64, 64 and 2.
        while (remaining > 0) {
            int count = Math.min(remaining, maxStack);
            ItemStack stack = template.copy();
            stack.setCount(count);
            loot.add(stack);
            remaining -= count;
        }

        return true;
    }

    /**
     * Sums the configured chance times the owned reward count over tiers 1 to 3. Example: two
     * tier-1 rewards at 5.0 and one tier-3 reward at 10.0 give 20.0.
     */
    private static double getBonusPercent(ServerPlayer player, String harvest) {
        double total = 0.0D;

        for (int tier = 1; tier <= 3; tier++) {
            int count = HarvestYieldReward.getCount(player, harvest, tier);
            if (count <= 0) continue;

            OptionalDouble configured =
                    ConfigValueResolver.resolveDouble("config.skills." + harvest + "_yield_chance_" + tier);

            // A missing or non-finite config value drops only that tier's contribution instead of
            // making the whole total invalid.
            if (configured.isEmpty() || !Double.isFinite(configured.getAsDouble())) continue;

            total += configured.getAsDouble() * count;
        }

        return total;
    }

    private static List<HarvestRule> createRules() {
        List<HarvestRule> rules = new ArrayList<>();

        // The block, item and harvest paths all resolve in the cobblemon namespace. The harvest
        // key picks both the reward counts and the config keys.
        rules.add(rule("big_root", "big_root", "big_root"));
        rules.add(rule("energy_root", "energy_root", "energy_root"));

        for (String colour : List.of("blue", "cyan", "green", "pink", "red", "white")) {
            String harvest = colour + "_mint";
            // Mint leaves are boosted only at age 7, while the seeds rule has no property filter
            // and matches any age.
            rules.add(rule(harvest, colour + "_mint_leaf", harvest, "age", "7"));
            rules.add(rule(harvest, colour + "_mint_seeds", harvest));
        }

        rules.add(rule("galarica_nut_bush", "galarica_nuts", "galarica_nuts", "age", "2"));
        rules.add(rule("galarica_nut_bush", "galarica_nuts", "galarica_nuts", "age", "3"));

        rules.add(rule("hearty_grains", "hearty_grains", "hearty_grains", "half", "lower"));
        // The lower half of hearty grains matches at any age, but the upper half only at age 6.
        rules.add(rule("hearty_grains", "hearty_grains", "hearty_grains", "half", "upper", "age", "6"));

        rules.add(rule("medicinal_leek", "medicinal_leek", "medicinal_leek"));
        rules.add(rule("revival_herb", "revival_herb", "revival_herb"));
        rules.add(rule("revival_herb", "pep_up_flower", "pep_up_flower", "age", "8"));

        rules.add(rule("revival_herb", "mental_herb", "mental_herb", "mutation", "mental"));
        rules.add(rule("revival_herb", "mirror_herb", "mirror_herb", "mutation", "mirror"));
        rules.add(rule("revival_herb", "power_herb", "power_herb", "mutation", "power"));
        rules.add(rule("revival_herb", "white_herb", "white_herb", "mutation", "white"));

        rules.add(rule("pep_up_flower", "pep_up_flower", "pep_up_flower"));

        // Both vivichoke rules share the vivichoke harvest key, so one reward drives both items.
        rules.add(rule("vivichoke_seeds", "vivichoke_seeds", "vivichoke"));
        rules.add(rule("vivichoke_seeds", "vivichoke", "vivichoke"));

        return List.copyOf(rules);
    }

    private static HarvestRule rule(String blockPath,
                                    String itemPath,
                                    String harvest,
                                    String... propertyPairs) {
        // This runs during static initialization, so an odd-length pair list fails class loading
        // rather than a single harvest.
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

    private static ResourceLocation cobblemonId(String path) {
        return ResourceLocation.fromNamespaceAndPath("cobblemon", path);
    }

    private record HarvestRule(ResourceLocation blockId,
                               ResourceLocation itemId,
                               String harvest,
                               Map<String, String> properties) {

        private boolean matches(ResourceLocation actualBlockId, BlockState state) {
            // A rule with no properties matches every state of its block.
            if (!blockId.equals(actualBlockId)) return false;

            for (Map.Entry<String, String> entry : properties.entrySet()) {
                if (!HarvestYieldFabricService.propertyMatches(state, entry.getKey(), entry.getValue())) {
                    return false;
                }
            }

            return true;
        }
    }

    private static boolean propertyMatches(BlockState state, String propertyName, String expectedValue) {
        for (Property<?> property : state.getProperties()) {
            if (!propertyName.equals(property.getName())) continue;

            String actualValue = propertyValueName(state, property);
            // Compares the lowercased serialized value, so the expected values in the table must
            // be written in lowercase. A property the state lacks falls through to false, so the
            // rule does not match.
            return expectedValue.equals(actualValue.toLowerCase(Locale.ROOT));
        }

        return false;
    }

    /**
     * Raw types let the wildcard property's value be passed back to its own getName.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String propertyValueName(BlockState state, Property property) {
        Comparable value = state.getValue(property);
        return property.getName(value);
    }
}
