/*
 * Grants defeat experience to the owner of the Pokémon whose action made another Pokémon faint in
 * battle. The listener maps both battle participants to their Pokémon and requires the attacker to
 * have an owner player. It then skips self-KOs and cases where the fainted Pokémon has the same
 * owner before calling PokemonDefeatedExperienceSource.trigger.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

public final class PokemonDefeatedEventListener {
    private PokemonDefeatedEventListener() {
    }

    public static void register() {
        CobblemonEvents.BATTLE_FAINTED.subscribe(event -> {
            BattlePokemon killedBattle = event.getKilled();
            // The origin in the event's context is treated as the attacker; if it or the fainted
            // participant is missing, nothing is awarded.
            BattlePokemon originBattle = event.getContext().getOrigin();
            if (killedBattle == null || originBattle == null) {
                return;
            }
            Pokemon defeated = killedBattle.getEffectedPokemon();
            Pokemon attacker = originBattle.getEffectedPokemon();
            if (defeated == null || attacker == null) {
                return;
            }
            ServerPlayer attackerPlayer = attacker.getOwnerPlayer();
            if (attackerPlayer == null) {
                return;
            }
            // Ignore self-KO/self-defeat and cases where the killer is also the owner.
            if (defeated == attacker || defeated.getOwnerPlayer() == attackerPlayer) {
                return;
            }
            // Only the player is passed on, so the defeat source cannot filter by the type of
            // either Pokémon.
            PokemonDefeatedExperienceSource.trigger(attackerPlayer);
        });
    }
}
