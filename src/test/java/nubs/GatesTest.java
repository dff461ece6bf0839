/*
 * Plays test sectors 41, 43 and 45 and checks that gates, a riddle, a lever-switched pipe and
 * connected triggers react to the hero's walking and X presses. Each test starts its own harness
 * and lets the sector settle for 30 steps. It then alternates walkTo, short X holds and fixed step
 * counts, and the hero's position afterwards shows whether an obstacle stopped it. Saved state is
 * asserted after SaveManager.reload, so the check covers what was stored and not only what is in
 * memory.
 */
package nubs;

import static nubs.GameHarness.field;
import static nubs.GameHarness.hero;
import static nubs.PickupsTest.walkTo;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;

import entities.Entity;
import entities.EntityManager;
import entities.MovingPlatform;
import entities.Riddle;

import org.junit.jupiter.api.Test;

import persistence.player.SaveManager;

import servicelocator.SL;

import utils.StateMachine;

class GatesTest {
	/**
	 * Returns the first entity of the given class in getAll_ order, and fails the test with an
	 * AssertionError naming the class when the sector has none.
	 */
	static <T> T find(Class<T> c) {
		for (Entity<?> e : SL.get(EntityManager.class).getAll_())
			if (c.isInstance(e))
				return c.cast(e);
		throw new AssertionError("no " + c.getSimpleName());
	}

	@Test
	void sliversFlyToTheirGateWhichOpensAndIsSavedAndTheManualGateOpensWhileXIsHeld() {
		GameHarness h = new GameHarness();
		h.play(43, 10, 10, 4);
		h.step(30);
		walkTo(h, 16);
		h.hold(Input.Keys.X, 2);
		h.step(330);
		walkTo(h, 17);
		assertTrue(hero().getPosition().x < 14, "without its slivers the gate stays shut " + hero().getPosition());
		// Walking back to x 3 and then again to 16 passes the slivers, which then need the
		// following 120 steps to fly to the gate.
		walkTo(h, 3);
		walkTo(h, 16);
		h.step(120); // the slivers reach the gate
		h.hold(Input.Keys.X, 2);
		h.step(330);
		walkTo(h, 17);
		assertTrue(hero().getPosition().x > 15, "through the sliver gate " + hero().getPosition());
		SaveManager.reload();
		assertTrue(SaveManager.isSliverGateOpened(4304));

		walkTo(h, 24);
		assertTrue(hero().getPosition().x < 22, "the manual gate stops the hero " + hero().getPosition());
		walkTo(h, 19);
		h.hold(Input.Keys.X, 120);
		walkTo(h, 24);
		assertTrue(hero().getPosition().x > 23, "through the manual gate " + hero().getPosition());
	}

	@Test
	void riddleCentrePlaysTheSequenceAWrongPillarResetsItTheRightOnesSolveItForTheReward() {
		GameHarness h = new GameHarness();
		h.play(43, 10, 30, 4);
		h.step(30);
		Riddle r = find(Riddle.class);
		// The pillars sit 1.25 and 3.75 units either side of the centre at x 34, so index 0 is the
		// leftmost at 30.25 and index 3 the rightmost at 37.75.
		float[] pillarX = { 34 - 3.75f, 34 - 1.25f, 34 + 1.25f, 34 + 3.75f };
		walkTo(h, 34);
		h.hold(Input.Keys.X, 2);
		h.step(420); // played back, the outer pillars are down
		// The sequence is read from the riddle's private field only after playback, and it is read
		// again after the reset. With seq[0] of 2, the wrong pillar stepped on is (2 + 1) % 4 = 3,
		// at x 37.75.
		int[] seq = (int[]) field(r, "sequence");
		assertEquals(2, seq.length);
		walkTo(h, pillarX[(seq[0] + 1) % 4]);
		h.hold(Input.Keys.X, 2);
		h.step(150);
		assertEquals("waiting", ((StateMachine) field(r, "sm")).getActive(), "a wrong pillar resets the riddle");
		walkTo(h, 34);
		h.hold(Input.Keys.X, 2);
		h.step(420);
		seq = (int[]) field(r, "sequence");
		for (int i : seq) {
			walkTo(h, pillarX[i]);
			h.hold(Input.Keys.X, 2);
			h.step(60);
		}
		h.step(400); // pillars break, the reward appears
		walkTo(h, 46);
		// The reward is collected by walking to x 46, and a money count of 10 shows that it was
		// paid out.
		assertEquals(10, SaveManager.getMoney());
	}

	@Test
	void aLeverSwitchesThePipeOnWhichThenCarriesTheHero() {
		GameHarness h = new GameHarness();
		h.play(45, 10, 2, 4);
		h.step(30);
		walkTo(h, 12);
		assertTrue(hero().getPosition().y < 5, "the switched-off pipe lets the hero pass " + hero().getPosition());
		h.hold(Input.Keys.X, 2);
		h.step(90);
		h.hold(Input.Keys.LEFT, 60); // into the pipe's mouth at x 6
		h.step(400);
		assertTrue(hero().getPosition().x > 29, "out at the pipe's end " + hero().getPosition());
	}

	@Test
	void leverPlateAndAreaTriggerDriveDoorsBridgeAndPlatformThroughConnections() {
		GameHarness h = new GameHarness();
		h.play(41, 10, 2, 4);
		h.step(30);
		walkTo(h, 10);
		assertTrue(hero().getPosition().x < 8, "the locked door stops the hero " + hero().getPosition());
		walkTo(h, 5);
		h.hold(Input.Keys.X, 2);
		h.step(90);
		walkTo(h, 10);
		assertTrue(hero().getPosition().x > 9, "the lever opened the door " + hero().getPosition());
		walkTo(h, 15); // the plate opens the second door while the hero stands on it
		assertTrue(hero().getPosition().x > 14, "the plate opened the door " + hero().getPosition());
		walkTo(h, 18); // the area trigger lowers the bridge
		h.step(200);
		walkTo(h, 31);
		assertTrue(hero().getPosition().x > 29 && hero().getPosition().y > 3, "over the bridge " + hero().getPosition());
		// The platform's height is sampled before the lever press, so a rise of more than one unit
		// afterwards can only come from the lever.
		MovingPlatform mp = find(MovingPlatform.class);
		float y = mp.getPosition().y;
		walkTo(h, 32);
		h.hold(Input.Keys.X, 2);
		h.step(150);
		assertTrue(mp.getPosition().y > y + 1, "the lever started the platform " + mp.getPosition());
	}
}
