package nubs;

import static nubs.GameHarness.field;
import static nubs.GameHarness.hero;
import static nubs.PickupsTest.walkTo;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;

import entities.TransportBox;
import entities.boss.dummyShield.DummyShield;
import entities.enemies.PoisonSpider;
import entities.enemies.Spiker;
import entities.enemies.Stomper;
import entities.enemies.Wasp;
import entities.hero.TargetingSystem;

import org.junit.jupiter.api.Test;

import persistence.player.SaveManager;

import utils.StateMachine;

class BoomerangTest {
	/** X press aims, release throws; waits for the boomerang to come back */
	static void throwBoomerang(GameHarness h) {
		// Three frames held, then released; the 180 frames (3 s) leave time for the boomerang to
		// come back.
		h.hold(Input.Keys.X, 3);
		h.step(180);
	}

	@Test
	void foundBoomerangIsSavedAndThrownAtALeverOpensTheDoor() {
		GameHarness h = new GameHarness();
		h.play(42, 10, 2, 4);
		h.step(30);
		walkTo(h, 7);
		h.step(60);
		assertTrue(SaveManager.isBoomerangFound());
		// The flag must still be set after the save is read back.
		SaveManager.reload();
		assertTrue(SaveManager.isBoomerangFound(), "saved");
		h.step(400); // the boomerang floats to the hero
		walkTo(h, 10);
		throwBoomerang(h);
		walkTo(h, 26);
		assertTrue(hero().getPosition().x > 23, "the boomerang switched the lever, the door opened " + hero().getPosition());
	}

	/** the hero, who has the boomerang, starts at x - 8 and throws as soon as a target is marked (the Stomper sits 4 away to be hit before it jumps, the DummyShield 14 away so it does not turn round) */
	static <T> T throwAt(GameHarness h, float x, Class<T> c) {
		// Each call starts the sector again, with the hero 8 to the left of the target.
		h.play(44, 10, x - 8, 4);
		TargetingSystem ts = (TargetingSystem) field(hero(), "ts");
		// The hero waits up to 300 frames (5 s) for a target.
		for (int i = 0; i < 300 && !ts.hasTarget(); i++)
			h.step(1);
		throwBoomerang(h);
		return GatesTest.find(c);
	}

	@Test
	void boomerangHitsEachTarget() {
		GameHarness h = new GameHarness();
		h.play(44, 10, 2, 4);
		// The flag is saved, because every play sets up slot 0 again.
		SaveManager.setBoomerangFound(true);
		SaveManager.save();
		TransportBox box = throwAt(h, 20, TransportBox.class);
		assertTrue(box.getPosition().x > 20.1f, "the box is pushed " + box.getPosition());
		assertEquals("hiding", active(throwAt(h, 60, Spiker.class)));
		Stomper st = throwAt(h, 100, Stomper.class);
		// These are the hitpoints each target is expected to have after one hit.
		assertEquals(0, field(st, "hitpoints"));
		Wasp w = throwAt(h, 140, Wasp.class);
		assertEquals(1, field(w, "hitpoints"));
		assertEquals("dead", active(throwAt(h, 180, PoisonSpider.class)));
		DummyShield ds = throwAt(h, 220, DummyShield.class);
		assertEquals(2, field(ds, "hitpoints"));
	}

	static String active(Object o) {
		return ((StateMachine) field(o, "sm")).getActive();
	}
}
