/*
 * Builds the /cobblemonskilltree command with two permission-gated branches: mode applies the
 * default or full preset to the selected players, and reset resets one named skill tree category
 * for them. Both branches resolve a player selector, call the matching service once per player,
 * and count the calls that report success. A summary is broadcast only when that count is
 * non-zero. The count also becomes the command result, so 0 means no player was changed.
 */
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

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SkillTreeCommand {
    /**
     * Level 2 gates both the mode and reset branches. The root literal has no requirement of its
     * own, but it has no executes, so running it bare does nothing useful.
     */
    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    /**
     * Maps each reset subcommand name to the category id passed to the reset service. The
     * LinkedHashMap keeps insertion order, so the subcommands are added to the tree in the order
     * listed.
     */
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

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("cobblemonskilltree")
                        .then(createModeBranch())
                        .then(createResetBranch())
        );
    }

    /**
     * Builds the shape cobblemonskilltree mode <targets> default|full, with the permission check
     * on the mode literal.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createModeBranch() {
        return Commands.literal("mode")
                .requires(source -> source.hasPermission(REQUIRED_PERMISSION_LEVEL))
                .then(
                        Commands.argument("targets", EntityArgument.players())
                                .then(modeCommand("default", SkillTreeMode.DEFAULT))
                                .then(modeCommand("full", SkillTreeMode.FULL))
                );
    }

    private static LiteralArgumentBuilder<CommandSourceStack> modeCommand(
            String commandName,
            SkillTreeMode mode
    ) {
        return Commands.literal(commandName)
                .executes(context -> executeMode(context, mode));
    }

    /**
     * Returns the number of players for whom the preset service reported a change. For example,
     * three targets where one apply returns false yields 2, and the message reads "Applied full
     * mode to 2 player(s)."
     */
    private static int executeMode(
            CommandContext<CommandSourceStack> context,
            SkillTreeMode mode
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        // Vanilla getPlayers throws a CommandSyntaxException when the selector matches nobody, so
        // the loop below never runs on an empty selection.
        Collection<ServerPlayer> players =
                EntityArgument.getPlayers(context, "targets");

        int updatedPlayers = 0;

        for (ServerPlayer player : players) {
            boolean applied = SkillTreePresetService.apply(
                    source,
                    player,
                    mode
            );

            if (applied) {
                updatedPlayers++;
            }
        }

        // With no player updated, no summary is broadcast and the command result is 0.
        if (updatedPlayers == 0) {
            return 0;
        }

        // The counter is copied into an effectively final local because the message supplier
        // lambda below cannot capture a variable that was reassigned.
        int affectedPlayers = updatedPlayers;

        // The supplier builds the text lazily, and true also broadcasts it to other operators.
        source.sendSuccess(
                () -> Component.literal(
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

    /**
     * Builds cobblemonskilltree reset <targets> <name>, with one literal child per
     * RESET_CATEGORIES entry. All the children hang off a single shared targets argument node.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createResetBranch() {
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> targets =
                Commands.argument("targets", EntityArgument.players());

        for (Map.Entry<String, String> entry : RESET_CATEGORIES.entrySet()) {
            targets.then(resetCommand(entry.getKey(), entry.getValue()));
        }

        return Commands.literal("reset")
                .requires(source -> source.hasPermission(REQUIRED_PERMISSION_LEVEL))
                .then(targets);
    }

    /**
     * The subcommand name is captured for the feedback text, and the category id is captured for
     * the service call.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> resetCommand(
            String commandName,
            String category
    ) {
        return Commands.literal(commandName)
                .executes(context -> executeReset(context, commandName, category));
    }

    /**
     * Works the same way as executeMode but calls the reset service. For example, resetting fire
     * on two players who both succeed returns 2 and reports "Reset fire skill tree for 2
     * player(s)."
     */
    private static int executeReset(
            CommandContext<CommandSourceStack> context,
            String commandName,
            String category
    ) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        Collection<ServerPlayer> players =
                EntityArgument.getPlayers(context, "targets");

        int resetPlayers = 0;

        for (ServerPlayer player : players) {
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

        source.sendSuccess(
                () -> Component.literal(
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
