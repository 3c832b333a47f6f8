// Stand-in for Cobblemon's ExperienceGainedEvent: Pre before a Pokémon gains experience (listeners may change it), Post after, with the levels.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.pokemon.Pokemon;

public final class ExperienceGainedEvent {
    private ExperienceGainedEvent() {
    }

    public static final class Pre {
        private final Pokemon pokemon;
        private final ExperienceSource source;
        private int experience;

        public Pre(Pokemon pokemon, ExperienceSource source, int experience) {
            this.pokemon = pokemon;
            this.source = source;
            this.experience = experience;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }

        public ExperienceSource getSource() {
            return source;
        }

        public int getExperience() {
            return experience;
        }

        public void setExperience(int experience) {
            this.experience = experience;
        }
    }

    /**
     * Unlike Cobblemon's Post, this stub keeps neither the experience gained nor the moves
     * learned.
     */
    public static final class Post {
        private final Pokemon pokemon;
        private final ExperienceSource source;
        private final int previousLevel;
        private final int currentLevel;

        public Post(Pokemon pokemon, ExperienceSource source, int previousLevel, int currentLevel) {
            this.pokemon = pokemon;
            this.source = source;
            this.previousLevel = previousLevel;
            this.currentLevel = currentLevel;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }

        public ExperienceSource getSource() {
            return source;
        }

        public int getPreviousLevel() {
            return previousLevel;
        }

        public int getCurrentLevel() {
            return currentLevel;
        }
    }
}
