/*
 * Plays a sector through GameHarness, walks the hero right with held RIGHT presses, presses X to
 * talk, and checks that the HUD shows one dialog with one speech bubble, label and control tip; a
 * second X press closes it.
 */
package entities.npcs;

import static nubs.GameHarness.field;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;

import entities.Entity;
import entities.EntityManager;

import hud.HUD;

import ingame.IngameScreen;

import nubs.GameHarness;

import org.junit.jupiter.api.Test;

import servicelocator.SL;


public class NPCTest {
	@Test
	void xWalksToTheNPCAndItsDialogShowsUntilX() throws Exception {
		GameHarness h = new GameHarness();
		IngameScreen s = h.play(50, 10, 14, 4);
		HUD hud = (HUD) field(s, "hud");
		Entity<?> hero = SL.get(EntityManager.class).get(1L);
		h.step(30);
		// Holds RIGHT one frame at a time until the hero passes x 19.5, capped at 300 tries. The
		// later assert expects x near 18, left of that point, after X.
		for (int i = 0; i < 300 && hero.getPosition().x < 19.5f; i++)
			h.hold(Input.Keys.RIGHT, 1);
		h.step(10);
		h.hold(Input.Keys.X, 2);
		h.step(120);
		assertEquals(18, hero.getPosition().x, 0.2f, "walked to the talk spot");
		assertTrue(hud.isSHowingDialog(), "dialog shows");
		Object dialog = field(hud, "dialog");
		assertEquals("\"[REPLACE]npcsHello\"", field(dialog, "text"));
		assertEquals(1, ((java.util.List<?>) field(hud, "bubbles")).size(), "speech bubble");
		assertEquals(1, ((java.util.List<?>) field(hud, "labels")).size(), "label");
		assertEquals(1, ((java.util.List<?>) field(hud, "controlTips")).size(), "control tip");
		h.hold(Input.Keys.X, 2);
		h.step(5);
		assertFalse(hud.isSHowingDialog(), "X ends the dialog");
	}
}
