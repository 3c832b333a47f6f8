// Stand-in for Cobblemon's SidemodExperienceSource: experience given by another mod (not a battle).
package com.cobblemon.mod.common.api.pokemon.experience;

public class SidemodExperienceSource implements ExperienceSource {
    public SidemodExperienceSource(String sidemodId) {
    }
}
