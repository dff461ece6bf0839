/*
 * Places the hero at fixed spots in the traversal sectors and checks, after counted steps, its
 * position, whether it is dying, or its walker state. state reads the hero's private state field;
 * it is null once the hero has jumped off a rope or left a pipe.
 */
package nubs;

import static nubs.GameHarness.field;
import static nubs.GameHarness.hero;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import control.Control;

import entities.Wisp;
import entities.advancedWalker.AdvancedWalkerState;
import entities.hero.HeroStateHangingRope;
import entities.hero.HeroStateSwimming;
import entities.hero.HeroStateTautRope;

import org.junit.jupiter.api.Test;

import servicelocator.SL;

/** ropes, pipes, elevators, platforms, clouds, trap doors, drawbridges, wind and water in the test sectors (30-38,10) */
class TraversalTest {
	static Vector2 at() {
		return hero().getPosition();
	}

	static AdvancedWalkerState<?> state() {
		return (AdvancedWalkerState<?>) field(hero(), "state");
	}

	@Test
	void heroHangsOnAHangingRopeAndSlidesDown() {
		GameHarness h = new GameHarness();
		h.play(30, 10, 10, 16);
		h.step(20);
		assertTrue(state() instanceof HeroStateHangingRope, "hangs on the rope " + at());
		// The hero is moved to the rope's x of 9.56 rather than staying at its start x of 10.
		assertEquals(9.56f, at().x, 0.01f);
		float y = at().y;
		h.step(10);
		assertTrue(at().y < y && at().y > 9, "slides down " + at());
		h.hold(Input.Keys.SPACE, 2);
		assertNull(state(), "jumps off");
	}

	@Test
	void heroHangsOnATautRopeAndClimbsAlong() {
		GameHarness h = new GameHarness();
		h.play(30, 10, 25, 13);
		h.step(60);
		assertTrue(state() instanceof HeroStateTautRope, "hangs on the rope " + at());
		assertEquals(9.1f, at().y, 0.01f);
		h.hold(Input.Keys.RIGHT, 30);
		assertEquals(9.1f, at().y, 0.01f);
		assertTrue(at().x > 27, "climbs along " + at());
		h.hold(Input.Keys.RIGHT, 60);
		assertTrue(at().x > 29 && at().y < 5, "drops off at the end " + at());
	}

	@Test
	void heroWalksIntoAPipeAndComesOutAtItsEnd() {
		GameHarness h = new GameHarness();
		h.play(31, 10, 3, 4);
		h.step(10);
		h.hold(Input.Keys.RIGHT, 40);
		float maxY = 0;
		// Steps while the hero is in a state, for at most 300 steps, and records the highest y.
		// The x is then read where the hero came out.
		for (int i = 0; i < 300 && state() != null; i++) {
			h.step(1);
			maxY = Math.max(maxY, at().y);
		}
		assertTrue(maxY > 9.5f, "goes up the pipe " + maxY);
		assertEquals(30, at().x, 0.5f);
	}

	@Test
	void heroHoldsXOnAHandElevatorAndRidesItUp() {
		GameHarness h = new GameHarness();
		h.play(32, 10, 10, 7);
		h.step(30);
		h.hold(Input.Keys.X, 180);
		assertTrue(at().y > 11, "rides up " + at());
		h.step(300);
		// After 180 steps with X held and 300 without it, a y below 9 shows the elevator rises
		// only while X is held.
		assertTrue(at().y < 9, "sinks back when let go " + at());
	}

	@Test
	void movingPlatformCarriesTheHero() {
		GameHarness h = new GameHarness();
		h.play(33, 10, 8, 8);
		h.step(600);
		assertTrue(at().x > 25 && at().y > 7, "carried along " + at());
	}

	@Test
	void movingCloudLineCarriesTheHero() {
		GameHarness h = new GameHarness();
		h.play(34, 10, 10, 8);
		h.step(240);
		assertTrue(at().x > 17 && at().y > 7, "carried along " + at());
	}

	@Test
	void trapDoorOpensUnderTheHero() {
		GameHarness h = new GameHarness();
		h.play(35, 10, 10, 10);
		h.step(90);
		assertTrue(at().y > 8.5f, "stands on the closed trap door " + at());
		h.step(90);
		assertTrue(at().y < 4.5f, "falls through the open trap door " + at());
	}

	@Test
	void leverLowersTheDrawbridgeAndTheHeroCrosses() {
		GameHarness h = new GameHarness();
		h.play(36, 10, 6, 9);
		h.step(30);
		h.hold(Input.Keys.X, 2);
		h.step(240);
		h.hold(Input.Keys.RIGHT, 150);
		assertTrue(at().x > 22 && at().y > 8.5f, "crosses the bridge " + at());
	}

	@Test
	void windCarriesTheWisp() {
		GameHarness h = new GameHarness();
		h.play(37, 10, 8, 4);
		h.step(30);
		h.hold(Input.Keys.X, 2);
		// Waits up to 300 steps for a wisp to take control; the cast after the loop fails if none
		// did.
		for (int i = 0; i < 300 && !(SL.get(Control.class).getControlled() instanceof Wisp); i++)
			h.step(1);
		Wisp w = (Wisp) SL.get(Control.class).getControlled();
		h.hold(Input.Keys.SPACE, 80);
		assertTrue(w.getPosition().x > 11, "blown along by the wind " + w.getPosition());
	}

	@Test
	void heroDrownsWhenAirRunsOut() {
		GameHarness h = new GameHarness();
		h.play(38, 10, 15, 9);
		h.step(60);
		assertTrue(state() instanceof HeroStateSwimming, "swims " + at());
		// At 60 steps a second the hero is checked alive after 7 s and dying after 9 s, which
		// brackets the 8 s of air.
		h.step(360);
		assertFalse(hero().isDying(), "has air for 8 s");
		h.step(120);
		assertTrue(hero().isDying(), "drowns");
	}
}
