/*
 * Registers, in one place, every skill reward type, experience source and event hook that the mod
 * adds to the skills API and to Cobblemon's events. registerAll is the single entry point. It
 * registers reward types first, then experience sources, then listeners and services. Many
 * services read static state owned by their matching reward class; for example,
 * TreasureHunterService reads TreasureHunterReward.isActive and the mastery service reads
 * TypeBattleExperienceMasteryReward.getPercent. A reward and its service are therefore listed in
 * separate groups but form pairs. The once-only flag is set only after all three groups finish.
 */
package com.midedor.cobblemonskilltree.service;

import com.midedor.cobblemonskilltree.experience.ApricornHarvestEventListener;
import com.midedor.cobblemonskilltree.experience.ApricornHarvestedExperienceSource;
import com.midedor.cobblemonskilltree.experience.BerryHarvestEventListener;
import com.midedor.cobblemonskilltree.experience.BerryHarvestedExperienceSource;
import com.midedor.cobblemonskilltree.experience.CampfirePotCookedExperienceSource;
import com.midedor.cobblemonskilltree.experience.FossilRevivedEventListener;
import com.midedor.cobblemonskilltree.experience.FossilRevivedExperienceSource;
import com.midedor.cobblemonskilltree.experience.PokedexEntryEventListener;
import com.midedor.cobblemonskilltree.experience.PokedexEntryOwnedExperienceSource;
import com.midedor.cobblemonskilltree.experience.PokedexEntrySeenExperienceSource;
import com.midedor.cobblemonskilltree.experience.PokemonBattleLeveledTypeExperienceSource;
import com.midedor.cobblemonskilltree.experience.PokemonCapturedEventListener;
import com.midedor.cobblemonskilltree.experience.PokemonCapturedExperienceSource;
import com.midedor.cobblemonskilltree.experience.PokemonCapturedTypeExperienceSource;
import com.midedor.cobblemonskilltree.experience.PokemonDefeatedEventListener;
import com.midedor.cobblemonskilltree.experience.PokemonDefeatedExperienceSource;
import com.midedor.cobblemonskilltree.experience.PokemonDefeatedTypeExperienceSource;
import com.midedor.cobblemonskilltree.experience.PokemonEvolvedEventListener;
import com.midedor.cobblemonskilltree.experience.PokemonEvolvedExperienceSource;
import com.midedor.cobblemonskilltree.experience.PokemonFaintedEventListener;
import com.midedor.cobblemonskilltree.experience.PokemonFaintedExperienceSource;
import com.midedor.cobblemonskilltree.experience.PokemonHatchedEventListener;
import com.midedor.cobblemonskilltree.experience.PokemonHatchedExperienceSource;
import com.midedor.cobblemonskilltree.experience.PokemonHealedEventListener;
import com.midedor.cobblemonskilltree.experience.PokemonHealedExperienceSource;
import com.midedor.cobblemonskilltree.experience.StarterChosenEventListener;
import com.midedor.cobblemonskilltree.experience.StarterChosenExperienceSource;
import com.midedor.cobblemonskilltree.reward.ApricornReward;
import com.midedor.cobblemonskilltree.reward.ApricornYieldService;
import com.midedor.cobblemonskilltree.reward.BattleExperienceReward;
import com.midedor.cobblemonskilltree.reward.BattleExperienceService;
import com.midedor.cobblemonskilltree.reward.BerryReward;
import com.midedor.cobblemonskilltree.reward.BerryYieldService;
import com.midedor.cobblemonskilltree.reward.CatchIvGainReward;
import com.midedor.cobblemonskilltree.reward.CatchIvGainService;
import com.midedor.cobblemonskilltree.reward.CatchRateMinimumReward;
import com.midedor.cobblemonskilltree.reward.CatchRateMinimumService;
import com.midedor.cobblemonskilltree.reward.CatchRateReward;
import com.midedor.cobblemonskilltree.reward.CatchRateService;
import com.midedor.cobblemonskilltree.reward.EvGainReward;
import com.midedor.cobblemonskilltree.reward.EvGainService;
import com.midedor.cobblemonskilltree.reward.FriendshipGainReward;
import com.midedor.cobblemonskilltree.reward.FriendshipGainService;
import com.midedor.cobblemonskilltree.reward.GreenThumbReward;
import com.midedor.cobblemonskilltree.reward.GreenThumbService;
import com.midedor.cobblemonskilltree.reward.HarvestYieldReward;
import com.midedor.cobblemonskilltree.reward.HatchIvGainReward;
import com.midedor.cobblemonskilltree.reward.HatchIvGainService;
import com.midedor.cobblemonskilltree.reward.LuckyCatchReward;
import com.midedor.cobblemonskilltree.reward.LuckyCatchService;
import com.midedor.cobblemonskilltree.reward.MulchYieldReward;
import com.midedor.cobblemonskilltree.reward.PerfectIvReward;
import com.midedor.cobblemonskilltree.reward.PerfectIvService;
import com.midedor.cobblemonskilltree.reward.QuickIncubationReward;
import com.midedor.cobblemonskilltree.reward.RareHarvestReward;
import com.midedor.cobblemonskilltree.reward.RareHarvestService;
import com.midedor.cobblemonskilltree.reward.SecondWindReward;
import com.midedor.cobblemonskilltree.reward.SecondWindService;
import com.midedor.cobblemonskilltree.reward.ShinyOddsReward;
import com.midedor.cobblemonskilltree.reward.ShinyOddsService;
import com.midedor.cobblemonskilltree.reward.SpawnRarityReward;
import com.midedor.cobblemonskilltree.reward.SpawnRarityService;
import com.midedor.cobblemonskilltree.reward.SpawnWeightReward;
import com.midedor.cobblemonskilltree.reward.SpawnWeightService;
import com.midedor.cobblemonskilltree.reward.TreasureHunterReward;
import com.midedor.cobblemonskilltree.reward.TreasureHunterService;
import com.midedor.cobblemonskilltree.reward.TypeBattleExperienceMasteryReward;
import com.midedor.cobblemonskilltree.reward.TypeBattleExperienceMasteryService;

import net.puffish.skillsmod.api.SkillsAPI;

public final class CobblemonSkillTreeServices {
	/**
	 * A plain boolean is enough here because it is only read and written inside the synchronized
	 * registerAll.
	 */
	private static boolean registered;

	private CobblemonSkillTreeServices() {
	}

	/**
	 * Synchronized on the class, so concurrent callers cannot run registration twice. A second
	 * call returns at once.
	 */
	public static synchronized void registerAll() {
		if (registered) {
			return;
		}

		// Reward types are registered with SkillsAPI before experience sources and event
		// subscriptions are added.
		registerRewards();
		registerExperienceSources();
		registerEventListeners();

		// The flag is set last, so if any step throws, the flag stays false and a later call tries
		// again. The reward and service classes shown with their own guards skip anything they
		// already completed.
		registered = true;
	}

	/**
	 * Each call registers one reward ID with SkillsAPI through that class's own register method.
	 * CpsaModifierReward and CpsaCleanupReward are referenced without an import, so they resolve
	 * from this class's own package.
	 */
	private static void registerRewards() {
		ApricornReward.register();
		BerryReward.register();
		HarvestYieldReward.register();
		MulchYieldReward.register();
		GreenThumbReward.register();
		RareHarvestReward.register();
		// TreasureHunterReward only tracks counts. Its loot effect comes from
		// TreasureHunterService, which is registered among the listeners below.
		TreasureHunterReward.register();
		SecondWindReward.register();
		LuckyCatchReward.register();
		PerfectIvReward.register();
		ShinyOddsReward.register();
		// TypeBattleExperienceMasteryReward holds the per-type percents.
		// TypeBattleExperienceMasteryService, registered below, applies them to battle experience.
		TypeBattleExperienceMasteryReward.register();
		QuickIncubationReward.register();
		BattleExperienceReward.register();
		CatchRateReward.register();
		CatchRateMinimumReward.register();
		FriendshipGainReward.register();
		CatchIvGainReward.register();
		HatchIvGainReward.register();
		EvGainReward.register();
		SpawnRarityReward.register();
		SpawnWeightReward.register();
		CpsaModifierReward.register();
		CpsaCleanupReward.register();
	}

	/**
	 * Registers each experience source under its ID with its parse method as the factory, so skill
	 * tree configs can refer to these IDs.
	 */
	private static void registerExperienceSources() {
		SkillsAPI.registerExperienceSource(
				ApricornHarvestedExperienceSource.ID,
				ApricornHarvestedExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				BerryHarvestedExperienceSource.ID,
				BerryHarvestedExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				CampfirePotCookedExperienceSource.ID,
				CampfirePotCookedExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				PokemonHealedExperienceSource.ID,
				PokemonHealedExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				PokemonEvolvedExperienceSource.ID,
				PokemonEvolvedExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				PokemonCapturedExperienceSource.ID,
				PokemonCapturedExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				PokemonHatchedExperienceSource.ID,
				PokemonHatchedExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				PokemonFaintedExperienceSource.ID,
				PokemonFaintedExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				PokemonDefeatedExperienceSource.ID,
				PokemonDefeatedExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				PokedexEntrySeenExperienceSource.ID,
				PokedexEntrySeenExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				PokedexEntryOwnedExperienceSource.ID,
				PokedexEntryOwnedExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				StarterChosenExperienceSource.ID,
				StarterChosenExperienceSource::parse
		);

		SkillsAPI.registerExperienceSource(
				FossilRevivedExperienceSource.ID,
				FossilRevivedExperienceSource::parse
		);
		// Captures by type use the same direct SkillsAPI registration as the sources above.
		SkillsAPI.registerExperienceSource(
				PokemonCapturedTypeExperienceSource.ID,
				PokemonCapturedTypeExperienceSource::parse
		);
		// These two sources are registered through their own register methods instead of a
		// SkillsAPI call made here.
		PokemonBattleLeveledTypeExperienceSource.register();
		PokemonDefeatedTypeExperienceSource.register();


	}

	/**
	 * Subscribes the experience listeners first and then the reward services. Each service hooks a
	 * game or Cobblemon event and applies its reward's effect. Of these, TreasureHunterService and
	 * TypeBattleExperienceMasteryService are shown here, and they subscribe to Cobblemon events;
	 * each guards itself against being registered twice.
	 */
	private static void registerEventListeners() {
		ApricornHarvestEventListener.register();
		BerryHarvestEventListener.register();
		PokemonHealedEventListener.register();
		PokemonEvolvedEventListener.register();
		PokemonCapturedEventListener.register();
		PokemonHatchedEventListener.register();
		PokemonFaintedEventListener.register();
		PokemonDefeatedEventListener.register();
		PokedexEntryEventListener.register();
		StarterChosenEventListener.register();
		FossilRevivedEventListener.register();
		// From here on, each call is a reward service rather than an experience listener. Most of
		// them pair with a reward registered in registerRewards.
		ApricornYieldService.register();
		BerryYieldService.register();
		GreenThumbService.register();
		RareHarvestService.register();
		TreasureHunterService.register();
		SecondWindService.register();
		LuckyCatchService.register();
		PerfectIvService.register();
		ShinyOddsService.register();
		TypeBattleExperienceMasteryService.register();
		BattleExperienceService.register();
		CatchRateService.register();
		CatchRateMinimumService.register();
		FriendshipGainService.register();
		CatchIvGainService.register();
		HatchIvGainService.register();
		EvGainService.register();
		SpawnRarityService.register();
		SpawnWeightService.register();

	}
}
