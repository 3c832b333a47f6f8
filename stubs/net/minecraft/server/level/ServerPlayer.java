// Stand-in for Minecraft's ServerPlayer: a logged-in player; keeps the messages it is sent and shows them, and the sounds played to it, on the server console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Scoreboard;

import java.util.ArrayList;
import java.util.List;

public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    private final List<Component> receivedMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Stored and logged here, unlike Minecraft, which sends it to the player's client.
        receivedMessages.add(message);
        server.log("[to " + getScoreboardName() + "] " + message.getString());
    }

    @Override
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only logged, ignoring source, volume and pitch; Minecraft plays the sound to the client.
        server.log("[sound to " + getScoreboardName() + "] " + sound.location());
    }

    // Stand-in only: what this player has been sent, oldest first.
    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server.getProfilePermissions(getGameProfile()), server, this, false);
    }
}
