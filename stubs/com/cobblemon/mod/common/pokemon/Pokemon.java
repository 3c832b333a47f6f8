// Stand-in for Cobblemon's Pokemon: one Pokémon: species, level, IVs, friendship, HP, and the party that owns it.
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
    private int level;
    private int friendship;
    private int currentHealth;
    private PlayerPartyStore store;

    // A new Pokémon is wild (in no party), at full HP, with IVs and friendship at 0.
    public Pokemon(Species species, int level) {
        this.species = species;
        setLevel(level);
        this.currentHealth = getMaxHealth();
    }

    public Iterable<ElementalType> getTypes() {
        return species.getTypes();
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

    public int getFriendship() {
        return friendship;
    }

    public void setFriendship(int friendship) {
        this.friendship = Math.max(0, Math.min(MAX_FRIENDSHIP, friendship));
    }

    // The main-series HP formula from the species' base HP, the HP IV and the level (EVs are 0 here).
    public int getMaxHealth() {
        int base = 2 * species.getBaseHp() + ivs.getOrDefault(Stats.HP);
        return base * level / 100 + level + 10;
    }

    public int getCurrentHealth() {
        return Math.min(currentHealth, getMaxHealth());
    }

    public void setCurrentHealth(int health) {
        this.currentHealth = Math.max(0, Math.min(getMaxHealth(), health));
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
