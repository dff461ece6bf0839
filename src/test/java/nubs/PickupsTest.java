/*
 * Walks the hero through test sector 40, picking up money, keys, a sign and an apple, then opening
 * a key gate and a sign gate. SaveManager is checked both in memory and after reload, and a second
 * play of the sector checks that pick-ups are not given back. walkTo is the movement helper that
 * the gate tests share.
 */
package nubs;

import static nubs.GameHarness.hero;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;

import entities.Key;

import org.junit.jupiter.api.Test;

import persistence.player.SaveManager;

class PickupsTest {
	/** walks with the key held until the hero is past x (or a time limit) */
	static void walkTo(GameHarness h, float x) {
		// The direction is fixed from the start: from x 2 toward 18, RIGHT is held until x reaches
		// 18. A hero blocked short of the target is let go after 600 steps, which is how tests
		// detect closed gates, and 30 more steps let it come to rest.
		int key = hero().getPosition().x < x ? Input.Keys.RIGHT : Input.Keys.LEFT;
		h.keys.add(key);
		for (int i = 0; i < 600 && (key == Input.Keys.RIGHT) == (hero().getPosition().x < x); i++)
			h.step(1);
		h.keys.remove(key);
		h.step(30);
	}

	@Test
	void pickupsCountAndAreSavedAndKeysAndSignsOpenTheirGates() {
		GameHarness h = new GameHarness();
		h.play(40, 10, 2, 4);
		h.step(30);
		walkTo(h, 18);
		assertEquals(6, SaveManager.getMoney());
		assertEquals(1, SaveManager.getNumKeys(Key.KeyData.Type.Normal));
		assertEquals(1, SaveManager.getNumKeys(Key.KeyData.Type.Blue));
		assertTrue(SaveManager.isSignCollected(0));
		assertTrue(SaveManager.isItemCollected("apple"));
		SaveManager.reload();
		assertEquals(6, SaveManager.getMoney());
		assertEquals(4007, SaveManager.getSpawnpoint(), "the last pick-up is the spawnpoint");
		assertEquals(1, SaveManager.getNumKeys(Key.KeyData.Type.Blue));
		assertTrue(SaveManager.isSignCollected(0) && SaveManager.isItemCollected("apple"));

		walkTo(h, 24);
		assertTrue(hero().getPosition().x < 22, "the key gate stops the hero");
		h.hold(Input.Keys.X, 2);
		h.step(200);
		walkTo(h, 28);
		assertTrue(hero().getPosition().x > 24, "through the key gate " + hero().getPosition());
		// The Normal key count falls from 1 to 0, so opening the key gate spent the key.
		assertEquals(0, SaveManager.getNumKeys(Key.KeyData.Type.Normal));
		walkTo(h, 32);
		assertTrue(hero().getPosition().x < 30, "the sign gate stops the hero");
		h.hold(Input.Keys.X, 2);
		h.step(330);
		walkTo(h, 34);
		assertTrue(hero().getPosition().x > 32, "through the sign gate " + hero().getPosition());
		SaveManager.reload();
		assertTrue(SaveManager.isKeyGateOpened(4008) && SaveManager.isSignGateOpened(4009));

		h.play(40, 10, 2, 4); // again: taken pick-ups stay taken, opened gates stay open
		h.step(30);
		walkTo(h, 34);
		assertTrue(hero().getPosition().x > 32, "through both gates " + hero().getPosition());
		assertEquals(6, SaveManager.getMoney());
		assertEquals(1, SaveManager.getNumKeys(Key.KeyData.Type.Blue));
	}
}
