// Stand-in for Cobblemon's FriendshipUpdatedEvent: a Pokémon's friendship is about to change; listeners may change the new value.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class FriendshipUpdatedEvent {
    private final Pokemon pokemon;
    private final boolean earned;
    private int newFriendship;

    // earned: the friendship was gained through play (not set by a command or an item that sets it outright).
    public FriendshipUpdatedEvent(Pokemon pokemon, int newFriendship, boolean earned) {
        this.pokemon = pokemon;
        this.newFriendship = newFriendship;
        this.earned = earned;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public boolean getEarned() {
        return earned;
    }

    public int getNewFriendship() {
        return newFriendship;
    }

    public void setNewFriendship(int newFriendship) {
        this.newFriendship = newFriendship;
    }
}
