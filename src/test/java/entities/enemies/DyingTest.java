/*
 * Plays sectors in which the hero runs right into a hazard. The helper checks that the hero is
 * dying, that the save's spawnpoint is the expected checkpoint sid, and that after the screen
 * change the hero stands on that checkpoint again. A second test adds a Wasp whose path holds only
 * its own start point and checks that targetIndex stays 0.
 */
package entities.enemies;

import static nubs.GameHarness.field;
import static nubs.GameHarness.hero;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.factories.EntityAssembler;

import ingame.IngameScreen;

import nubs.GameHarness;

import org.junit.jupiter.api.Test;

import persistence.player.SaveManager;

import servicelocator.SL;

class DyingTest {
	/** starts left of the checkpoint at (cpX, cpY) in sector (sx,10), runs right until the hero dies, then checks the checkpoint was saved and the hero respawns on it */
	static void diesAndRespawnsAtTheCheckpoint(GameHarness h, String what, int sx, float cpX, float cpY, long cpSid) {
		IngameScreen s = h.play(sx, 10, cpX - 2, cpY + 1);
		h.keys.add(Input.Keys.RIGHT);
		// Stops as soon as the hero is dying, after at most 900 steps, so a hazard that never
		// kills fails the next assertion instead of looping forever.
		for (int i = 0; i < 900 && !hero().isDying(); i++)
			h.step(1);
		h.keys.clear();
		assertTrue(hero().isDying(), what + " kills");
		SaveManager.reload();
		assertEquals(cpSid, SaveManager.getSpawnpoint(), what + ": the checkpoint saved");
		// Steps while the screen is still the one that was playing, at most 600 times. It then
		// waits for an IngameScreen before checking the respawn position.
		for (int i = 0; i < 600 && h.screen() == s; i++)
			h.step(1);
		h.waitFor(IngameScreen.class);
		h.step(2);
		assertEquals(cpX, hero().getPosition().x, 0.1f, what + ": respawned at the checkpoint");
		// 0.89 is the same body-above-ground offset used when the hero stands on a checkpoint at
		// height cpY.
		assertEquals(cpY + 0.89f, hero().getPosition().y, 0.2f, what + ": respawned at the checkpoint");
		assertFalse(hero().isDying());
	}

	@Test
	void enemiesKillAndTheHeroRespawnsAtTheLastCheckpoint() {
		GameHarness h = new GameHarness();
		// One harness serves every case in turn. Each case gives a sector, a checkpoint position
		// and the sid the save must hold afterwards.
		diesAndRespawnsAtTheCheckpoint(h, "mine", 51, 4, 3, 101);
		diesAndRespawnsAtTheCheckpoint(h, "spikes", 51, 19, 3, 103);
		diesAndRespawnsAtTheCheckpoint(h, "lava", 51, 34, 3, 105);
		diesAndRespawnsAtTheCheckpoint(h, "Spiker", 51, 49, 3, 107);
		diesAndRespawnsAtTheCheckpoint(h, "PoisonSpider", 52, 4, 3, 201);
		diesAndRespawnsAtTheCheckpoint(h, "Wasp", 52, 40, 3, 203);
		diesAndRespawnsAtTheCheckpoint(h, "Stomper", 53, 4, 3, 301);
		diesAndRespawnsAtTheCheckpoint(h, "falling stone", 53, 40, 3, 303);
		diesAndRespawnsAtTheCheckpoint(h, "falling too far", 54, 4, 26, 401);
	}

	@Test
	void aWaspWithOneCheckpointKeepsToIt() {
		GameHarness h = new GameHarness();
		h.play(52, 10, 4, 4);
		// The only waypoint equals the start (25,6), so the wasp has just one target index to
		// keep.
		Entity<?> wasp = SL.get(EntityAssembler.class).assemble(new Wasp.WaspData(new Vector2(25, 6), 0, new Vector2[] { new Vector2(25, 6) }));
		h.step(60);
		assertEquals(0, field(wasp, "targetIndex"));
	}
}
