package com.midedor.cobblemonskilltree.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.midedor.cobblemonskilltree.service.SkillTreePresetService;
import com.midedor.cobblemonskilltree.service.SkillTreeResetService;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2300;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class SkillTreeCommand {
    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private static final Map<String, String> RESET_CATEGORIES;

    static {
        RESET_CATEGORIES = new LinkedHashMap<>();

        RESET_CATEGORIES.put("default", "cobblemonskilltree:default");
        RESET_CATEGORIES.put("full", "cobblemonskilltree:full");

        RESET_CATEGORIES.put("normal", "cobblemonskilltree:normal");
        RESET_CATEGORIES.put("fire", "cobblemonskilltree:fire");
        RESET_CATEGORIES.put("water", "cobblemonskilltree:water");
        RESET_CATEGORIES.put("grass", "cobblemonskilltree:grass");
        RESET_CATEGORIES.put("electric", "cobblemonskilltree:electric");
        RESET_CATEGORIES.put("ice", "cobblemonskilltree:ice");
        RESET_CATEGORIES.put("fighting", "cobblemonskilltree:fighting");
        RESET_CATEGORIES.put("poison", "cobblemonskilltree:poison");
        RESET_CATEGORIES.put("ground", "cobblemonskilltree:ground");
        RESET_CATEGORIES.put("flying", "cobblemonskilltree:flying");
        RESET_CATEGORIES.put("psychic", "cobblemonskilltree:psychic");
        RESET_CATEGORIES.put("bug", "cobblemonskilltree:bug");
        RESET_CATEGORIES.put("rock", "cobblemonskilltree:rock");
        RESET_CATEGORIES.put("ghost", "cobblemonskilltree:ghost");
        RESET_CATEGORIES.put("dragon", "cobblemonskilltree:dragon");
        RESET_CATEGORIES.put("dark", "cobblemonskilltree:dark");
        RESET_CATEGORIES.put("steel", "cobblemonskilltree:steel");
        RESET_CATEGORIES.put("fairy", "cobblemonskilltree:fairy");
    }

    private SkillTreeCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("cobblemonskilltree")
                        .then(createModeBranch())
                        .then(createResetBranch())
        );
    }

    private static LiteralArgumentBuilder<class_2168> createModeBranch() {
        return class_2170.method_9247("mode")
                .requires(source -> source.method_9259(REQUIRED_PERMISSION_LEVEL))
                .then(
                        class_2170.method_9244("targets", class_2186.method_9308())
                                .then(modeCommand("default", SkillTreeMode.DEFAULT))
                                .then(modeCommand("full", SkillTreeMode.FULL))
                );
    }

    private static LiteralArgumentBuilder<class_2168> modeCommand(
            String commandName,
            SkillTreeMode mode
    ) {
        return class_2170.method_9247(commandName)
                .executes(context -> executeMode(context, mode));
    }

    private static int executeMode(
            CommandContext<class_2168> context,
            SkillTreeMode mode
    ) throws CommandSyntaxException {
        class_2168 source = context.getSource();

        Collection<class_3222> players =
                class_2186.method_9312(context, "targets");

        int updatedPlayers = 0;

        for (class_3222 player : players) {
            boolean applied = SkillTreePresetService.apply(
                    source,
                    player,
                    mode
            );

            if (applied) {
                updatedPlayers++;
            }
        }

        if (updatedPlayers == 0) {
            return 0;
        }

        int affectedPlayers = updatedPlayers;

        source.method_9226(
                () -> class_2561.method_43470(
                        "Applied "
                                + mode.serializedName()
                                + " mode to "
                                + affectedPlayers
                                + " player(s)."
                ),
                true
        );

        return affectedPlayers;
    }

    private static LiteralArgumentBuilder<class_2168> createResetBranch() {
        RequiredArgumentBuilder<class_2168, class_2300> targets =
                class_2170.method_9244("targets", class_2186.method_9308());

        for (Map.Entry<String, String> entry : RESET_CATEGORIES.entrySet()) {
            targets.then(resetCommand(entry.getKey(), entry.getValue()));
        }

        return class_2170.method_9247("reset")
                .requires(source -> source.method_9259(REQUIRED_PERMISSION_LEVEL))
                .then(targets);
    }

    private static LiteralArgumentBuilder<class_2168> resetCommand(
            String commandName,
            String category
    ) {
        return class_2170.method_9247(commandName)
                .executes(context -> executeReset(context, commandName, category));
    }

    private static int executeReset(
            CommandContext<class_2168> context,
            String commandName,
            String category
    ) throws CommandSyntaxException {
        class_2168 source = context.getSource();

        Collection<class_3222> players =
                class_2186.method_9312(context, "targets");

        int resetPlayers = 0;

        for (class_3222 player : players) {
            boolean reset = SkillTreeResetService.reset(
                    source,
                    player,
                    category
            );

            if (reset) {
                resetPlayers++;
            }
        }

        if (resetPlayers == 0) {
            return 0;
        }

        int affectedPlayers = resetPlayers;

        source.method_9226(
                () -> class_2561.method_43470(
                        "Reset "
                                + commandName
                                + " skill tree for "
                                + affectedPlayers
                                + " player(s)."
                ),
                true
        );

        return affectedPlayers;
    }

}
