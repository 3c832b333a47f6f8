/*
 * Defines a skills-mod reward type, registered as cobblemonskilltree:cpsa_cleanup, whose config
 * holds a single scope string. Parsing reads the scope from the reward's JSON object, lowercases
 * it, and accepts it only if it belongs to a fixed set of names. The reward changes nothing when
 * updated or disposed. It only carries the validated scope, which getScope exposes.
 */
package com.midedor.cobblemonskilltree.service;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.resources.ResourceLocation;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class CpsaCleanupReward implements Reward {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "cpsa_cleanup");

    /**
     * Guards register so the reward type is passed to SkillsAPI at most once, even if register is
     * called repeatedly or from several threads.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * These are the accepted scope names, compared after lowercasing. The set includes both
     * harvest and harvesting alongside default and the type names.
     */
    private static final Set<String> VALID_SCOPES = Set.of(
            "default",
            "harvest",
            "harvesting",
            "normal",
            "fire",
            "water",
            "grass",
            "electric",
            "ice",
            "fighting",
            "poison",
            "ground",
            "flying",
            "psychic",
            "bug",
            "rock",
            "ghost",
            "dragon",
            "dark",
            "steel",
            "fairy"
    );

    private final String scope;

    private CpsaCleanupReward(String scope) {
        this.scope = scope;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerReward(
                ID,
                CpsaCleanupReward::parse
        );
    }

    /**
     * Each andThen step runs only if the previous one succeeded. A missing data block, a
     * non-object root, a missing scope key or a non-string scope each returns that step's Problem
     * unchanged.
     */
    private static Result<CpsaCleanupReward, Problem> parse(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root ->
                        root.get("scope")
                                .andThen(JsonElement::getAsString)
                                .andThen(CpsaCleanupReward::create)
                );
    }

    private static Result<CpsaCleanupReward, Problem> create(String rawScope) {
        if (rawScope == null) {
            return Result.failure(
                    Problem.message(
                            "CPSA cleanup scope cannot be null"
                    )
            );
        }

        // Locale.ROOT keeps lowercasing independent of the server locale. For example, "Fire"
        // becomes fire and is accepted, while the error message echoes the raw input as given.
        String scope = rawScope.toLowerCase(Locale.ROOT);

        if (!VALID_SCOPES.contains(scope)) {
            return Result.failure(
                    Problem.message(
                            "Unsupported CPSA cleanup scope: "
                                    + rawScope
                    )
            );
        }

        return Result.success(
                new CpsaCleanupReward(scope)
        );
    }

    @Override
    public void update(RewardUpdateContext context) {
        // Intentional no-op.
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        // Intentional no-op.
    }

    public String getScope() {
        return this.scope;
    }
}
