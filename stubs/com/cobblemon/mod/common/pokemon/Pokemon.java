// Stand-in for Cobblemon's Pokemon: one Pokémon: species, level, IVs, EVs, friendship, shininess, HP, and the party that owns it.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import net.minecraft.server.level.ServerPlayer;

public class Pokemon {
    public static final int MAX_FRIENDSHIP = 255;

    private final Species species;
    private final IVs ivs = new IVs();
    private final EVs evs = new EVs();
    private int level;
    private int friendship;
    private boolean shiny;
    private int currentHealth;
    private PlayerPartyStore store;

    // A new Pokémon is wild (in no party), at full HP, with IVs, EVs and friendship at 0.
    public Pokemon(Species species, int level) {
        this.species = species;
        setLevel(level);
        this.currentHealth = getMaxHealth();
    }

    public Species getSpecies() {
        return species;
    }

    public Iterable<ElementalType> getTypes() {
        return species.getTypes();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = Math.max(1, Math.min(100, level));
    }

    public IVs getIvs() {
        return ivs;
    }

    public void setIV(Stat stat, int value) {
        ivs.set(stat, value);
    }

    public EVs getEvs() {
        return evs;
    }

    public void setEV(Stat stat, int value) {
        evs.set(stat, value);
    }

    public int getFriendship() {
        return friendship;
    }

    public void setFriendship(int friendship) {
        this.friendship = Math.max(0, Math.min(MAX_FRIENDSHIP, friendship));
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    // The main-series HP formula from the species' base HP, the HP IV and EV, and the level.
    public int getMaxHealth() {
        int base = 2 * species.getBaseHp() + ivs.getOrDefault(Stats.HP) + evs.getOrDefault(Stats.HP) / 4;
        return base * level / 100 + level + 10;
    }

    public int getCurrentHealth() {
        return Math.min(currentHealth, getMaxHealth());
    }

    public void setCurrentHealth(int health) {
        this.currentHealth = Math.max(0, Math.min(getMaxHealth(), health));
    }

    public boolean isFainted() {
        return getCurrentHealth() <= 0;
    }

    // Restores full HP; when any HP was restored, posts POKEMON_HEALED and returns the amount.
    public int heal() {
        int amount = getMaxHealth() - getCurrentHealth();
        if (amount <= 0) {
            return 0;
        }
        currentHealth = getMaxHealth();
        CobblemonEvents.POKEMON_HEALED.post(new PokemonHealedEvent(this, amount));
        return amount;
    }

    // The party holding this Pokémon, or null; set by PlayerPartyStore.add/remove.
    public PlayerPartyStore getStore() {
        return store;
    }

    public void setStore(PlayerPartyStore store) {
        this.store = store;
    }

    // The party owner when online on the server Cobblemon knows, else null.
    public ServerPlayer getOwnerPlayer() {
        return store == null ? null : PlayerExtensionsKt.getPlayer(store.getPlayerUUID());
    }

    public boolean isWild() {
        return store == null;
    }

    @Override
    public String toString() {
        return species + " (level " + level + ")";
    }
}
