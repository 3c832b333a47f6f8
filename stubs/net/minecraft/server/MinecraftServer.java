// Stand-in for Minecraft's MinecraftServer: players, ticks, queued tasks, commands, scoreboard and the console.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class MinecraftServer implements CommandSource {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands(Commands.CommandSelection.DEDICATED);
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final ServerLevel overworld = new ServerLevel(this);
    private int operatorUserPermissionLevel = 4;
    private int tickCount;
    private Consumer<String> console = System.out::println;

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    // Runs the tasks queued with execute, then ticks the players.
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // hasTimeLeft is ignored, and every queued task runs here at the start of the tick.
        // Minecraft runs queued tasks in the wait between ticks.
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        tickCount++;
        for (ServerPlayer player : playerList.getPlayers()) {
            player.tick();
        }
    }

    public void setOperatorUserPermissionLevel(int level) {
        this.operatorUserPermissionLevel = level;
    }

    public int getProfilePermissions(GameProfile profile) {
        // Every operator gets the server-wide level. Minecraft first uses the level stored in that
        // operator's ops-list entry.
        return playerList.isOp(profile) ? operatorUserPermissionLevel : 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, this, null, false);
    }

    @Override
    public void sendSystemMessage(Component message) {
        log(message.getString());
    }

    // Stand-in only: where the console's lines go (standard output unless set).
    public void setConsole(Consumer<String> console) {
        this.console = console;
    }

    public void log(String line) {
        console.accept(line);
    }
}
