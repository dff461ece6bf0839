/*
 * Drives a fresh game from the main menu through the slot screen into a new game, then checks that
 * held keys move the hero right and up and that the savegame file for slot 0 now exists under the
 * harness home.
 */
package nubs;

import static nubs.GameHarness.hero;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;

import ingame.IngameScreen;

import menu.MainmenuScreen;
import menu.SlotSelectScreen;

import org.junit.jupiter.api.Test;

class GameTest {
	@Test
	void newGameStartsInTheStartSector() {
		GameHarness h = new GameHarness();
		h.waitFor(MainmenuScreen.class);
		h.click("Start");
		h.waitFor(SlotSelectScreen.class);
		h.click("New Game");
		IngameScreen s = h.waitFor(IngameScreen.class);
		h.step(60);
		float x = hero().getPosition().x;
		h.hold(Input.Keys.RIGHT, 60);
		assertTrue(hero().getPosition().x > x + 3, "walks right");
		float y = hero().getPosition().y;
		h.hold(Input.Keys.SPACE, 10);
		assertTrue(hero().getPosition().y > y + 1, "jumps");
		assertTrue(new java.io.File(h.home, ".Nubs/sg0_v1.xml").exists());
	}
}
