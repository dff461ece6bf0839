/*
 * Checks the menu screens, the pause menu, slot handling, options and gamepad input. It reads the
 * scene2d Stage that is the current input processor and clicks its buttons by their text through
 * the harness. buttons and collect walk the actor tree to list button texts or sliders, and tap
 * gives one press and release of a key. The gamepad tests install Pads as the Controllers manager,
 * so press can call the registered ControllerListeners directly, with no hardware.
 */
package nubs;

import static nubs.GameHarness.field;
import static nubs.GameHarness.hero;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import gampad.GamepadCode;
import gampad.MyControllerAdapter;

import ingame.IngameScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import launcher.MyActionResolverDesktop;

import menu.CreditsScreen;
import menu.DesktopOptionsScreen;
import menu.MainmenuScreen;
import menu.SlotSelectScreen;

import org.junit.jupiter.api.Test;

import settings.DesktopSettings;

import world.World;

public class MenusTest {
	/** texts of the buttons on the current stage, top to bottom */
	static List<String> buttons() {
		List<String> l = new ArrayList<String>();
		// This only works while a menu's Stage is the input processor; after Resume the processor
		// is null.
		collect(((Stage) Gdx.input.getInputProcessor()).getRoot(), l, null);
		return l;
	}

	/**
	 * Walks the actors depth first in child order. A null list makes the walk skip that kind of
	 * actor, so one pass gathers either texts or sliders. A TextButton that is matched for its
	 * text is not descended into.
	 */
	static void collect(Group g, List<String> texts, List<Slider> sliders) {
		for (Actor a : g.getChildren()) {
			if (texts != null && a instanceof TextButton)
				texts.add(((TextButton) a).getText().toString());
			else if (sliders != null && a instanceof Slider)
				sliders.add((Slider) a);
			else if (a instanceof Group)
				collect((Group) a, texts, sliders);
		}
	}

	/**
	 * Reads the screen's private sd field, whose x and y give the sector that is being shown.
	 */
	static World.SectorData sector(IngameScreen s) throws ReflectiveOperationException {
		return (World.SectorData) field(s, "sd");
	}

	/**
	 * The key is down for exactly one step and then up for two, so the screen sees a single press
	 * and its release before the caller continues.
	 */
	static void tap(GameHarness h, int key) {
		h.keys.add(key);
		h.step(1);
		h.keys.remove(key);
		h.step(2);
	}

	static void exitToMainMenu(GameHarness h) {
		tap(h, Input.Keys.ESCAPE);
		h.click("Exit to main menu");
		h.waitFor(MainmenuScreen.class);
	}

	@Test
	void exitEndsTheProgramAndCreditsReturn() {
		GameHarness h = new GameHarness();
		h.waitFor(MainmenuScreen.class);
		assertEquals(List.of("Start", "Options", "Credits", "Exit"), buttons());
		h.click("Credits");
		h.waitFor(CreditsScreen.class);
		h.click("Back");
		h.waitFor(MainmenuScreen.class);
		h.click("Exit");
		assertNull(h.screen());
	}

	@Test
	void pauseMenuResumesAndExitsToTheMainMenu() {
		GameHarness h = new GameHarness();
		h.play(10, 10, 2, 4);
		h.step(30);
		tap(h, Input.Keys.ESCAPE);
		float x = hero().getPosition().x;
		h.hold(Input.Keys.RIGHT, 30);
		assertEquals(x, hero().getPosition().x, 0.01f, "paused");
		h.click("Resume");
		assertNull(Gdx.input.getInputProcessor(), "no hidden menu is left to take clicks");
		h.hold(Input.Keys.RIGHT, 30);
		assertTrue(hero().getPosition().x > x + 1, "walks after Resume");
		exitToMainMenu(h);
	}

	/** the highest the hero gets with C held for the given frames */
	static float jump(GameHarness h, int frames) {
		// Always runs 90 steps, whatever the hold length, so each call also waits out the landing.
		// With frames = 2, C is down for steps 0 and 1 and is released before step 2.
		float y = hero().getPosition().y, top = y;
		h.keys.add(Input.Keys.C);
		for (int i = 0; i < 90; i++) {
			if (i == frames)
				h.keys.remove(Input.Keys.C);
			h.step(1);
			top = Math.max(top, hero().getPosition().y);
		}
		return top - y;
	}

	@Test
	void cJumpsHigherWhenHeld() {
		GameHarness h = new GameHarness();
		h.play(10, 10, 2, 4);
		h.step(30);
		// The second jump starts after the first call's 90 steps, and it must beat the tapped
		// height by more than half a unit.
		float tapped = jump(h, 2), held = jump(h, 30);
		assertTrue(tapped > 0.5f && held > tapped + 0.5f, tapped + " " + held);
	}

	@Test
	void tabOpensAndClosesTheMinimap() throws ReflectiveOperationException {
		GameHarness h = new GameHarness();
		IngameScreen s = h.play(10, 10, 2, 4);
		tap(h, Input.Keys.TAB);
		assertNotNull(field(s, "minimap"));
		tap(h, Input.Keys.TAB);
		assertNull(field(s, "minimap"));
	}

	@Test
	void continueResumesTheSavedCheckpointAndXDeletesTheSlot() throws ReflectiveOperationException {
		GameHarness h = new GameHarness();
		h.play(10, 10, 2, 4);
		h.step(30);
		h.hold(Input.Keys.RIGHT, 120);
		assertTrue(hero().getPosition().x > 13, "past the checkpoint");
		exitToMainMenu(h);
		h.click("Start");
		h.waitFor(SlotSelectScreen.class);
		// Slot 0 now holds a save and shows Continue and X, while the other three slots still
		// offer New Game.
		assertEquals(List.of("Continue", "X", "New Game", "New Game", "New Game", "Back"), buttons());
		h.click("Continue");
		IngameScreen s = h.waitFor(IngameScreen.class);
		assertEquals(10, sector(s).x);
		assertEquals(10, sector(s).y);
		// Continue comes back in sector (10, 10) near x 12, the checkpoint, and not past x 13
		// where the hero was left.
		assertEquals(12, hero().getPosition().x, 0.5f, "at the checkpoint");

		exitToMainMenu(h);
		h.click("Start");
		h.waitFor(SlotSelectScreen.class);
		h.click("X");
		assertFalse(new File(h.home, ".Nubs/sg0_v1.xml").exists());
		assertEquals(List.of("New Game", "New Game", "New Game", "New Game", "Back"), buttons());
		h.click("New Game");
		s = h.waitFor(IngameScreen.class);
		assertEquals(190, sector(s).x, "a new game starts in the start sector");
	}

	@Test
	void aDamagedSavegameContinuesAsANewGame() throws ReflectiveOperationException {
		GameHarness h = new GameHarness();
		// The file for slot 2 is written with only an unterminated root tag before the menus load,
		// so it exists but is not a complete XML document.
		Gdx.files.external(".Nubs/sg2_v1.xml").writeString("<savegame", false);
		h.waitFor(MainmenuScreen.class);
		h.click("Start");
		h.waitFor(SlotSelectScreen.class);
		assertEquals(List.of("New Game", "New Game", "Continue", "X", "New Game", "Back"), buttons());
		h.click("Continue");
		IngameScreen s = h.waitFor(IngameScreen.class);
		assertEquals(200, sector(s).y);
	}

	@Test
	void optionsSaveIsBackAtTheNextStartAndBackDiscards() {
		GameHarness h = new GameHarness();
		h.waitFor(MainmenuScreen.class);
		h.click("Options");
		h.waitFor(DesktopOptionsScreen.class);
		List<Slider> sl = new ArrayList<Slider>();
		collect(((Stage) Gdx.input.getInputProcessor()).getRoot(), null, sl);
		// The first slider is the sound volume and the second the music volume, as the assertions
		// on the reloaded settings show.
		sl.get(0).setValue(0.3f);
		sl.get(1).setValue(0.6f);
		h.click("Save");
		h.waitFor(MainmenuScreen.class);
		assertTrue(new File(h.home, ".Nubs/settings.xml").length() > 0);
		h.click("Options");
		h.waitFor(DesktopOptionsScreen.class);
		sl.clear();
		collect(((Stage) Gdx.input.getInputProcessor()).getRoot(), null, sl);
		sl.get(0).setValue(0.9f);
		h.click("Enabled");
		h.click("Back");
		h.waitFor(MainmenuScreen.class);
		// A new resolver reads the settings afresh. It must see what Save stored (0.3, 0.6 and the
		// gamepad off), and none of the second visit's 0.9 or Enabled click.
		DesktopSettings next = (DesktopSettings) new MyActionResolverDesktop().getSettings();
		assertEquals(0.3f, next.getSoundVolume(), 0.001f);
		assertEquals(0.6f, next.getMusicVolume(), 0.001f);
		assertFalse(next.isGamepadEnabled());
		assertEquals(0.3f, h.ar.getSettings().getSoundVolume(), 0.001f, "Back discards");
	}

	/** a controller manager the test can press buttons on */
	public static class Pads implements ControllerManager {
		/**
		 * getListeners hands out this live array, and getControllers always returns an empty
		 * array, so no real pad is ever reported.
		 */
		private final Array<ControllerListener> listeners = new Array<ControllerListener>();
		public Array<Controller> getControllers() { return new Array<Controller>(); }
		public void addListener(ControllerListener l) { listeners.add(l); }
		public void removeListener(ControllerListener l) { listeners.removeValue(l, true); }
		public Array<ControllerListener> getListeners() { return listeners; }
		public void clearListeners() { listeners.clear(); }
	}

	/**
	 * Iterates over a copy, so a listener that adds or removes listeners while handling the button
	 * does not disturb the loop. The Controller argument is null because Pads has no controllers.
	 */
	static void press(int button, boolean down) {
		for (ControllerListener l : new Array<ControllerListener>(Controllers.getListeners()))
			if (down)
				l.buttonDown(null, button);
			else
				l.buttonUp(null, button);
	}

	@Test
	void aConfiguredGamepadReachesTheGame() {
		// Controllers builds its manager from this class name, so it is set before the harness
		// starts. It is cleared in finally so that later tests get the default manager back.
		Controllers.preferredManager = Pads.class.getName();
		try {
			GameHarness h = new GameHarness();
			h.waitFor(MainmenuScreen.class);
			h.click("Options");
			h.waitFor(DesktopOptionsScreen.class);
			h.click("Configure");
			// While a button is being configured the Save button is gone. After ESC, no
			// configuration listener is left registered with Controllers.
			assertFalse(buttons().contains("Save"));
			tap(h, Input.Keys.ESCAPE);
			assertTrue(buttons().contains("Save"), "ESC cancels");
			assertEquals(0, Controllers.getListeners().size);

			h.click("Configure");
			// Buttons 1 to 6 are pressed and released in the order they are asked for, so right
			// gets button 2, which the walk at the end presses.
			for (int b = 1; b <= 6; b++) { // left, right, jump, action, minimap, pause
				press(b, true);
				press(b, false);
			}
			h.step(1);
			h.click("Enabled");
			h.click("Save");
			h.waitFor(MainmenuScreen.class);
			// The listener registered with Controllers must be the harness resolver's gamepad
			// input, since that is the path by which pad presses reach the hero.
			assertTrue(new MyActionResolverDesktop().getSettings() instanceof DesktopSettings ds && ds.getGamepadCodeRight().equalsButton(2));
			assertTrue(Controllers.getListeners().contains((ControllerListener) h.ar.getGamepadInput(), true));

			h.click("Start");
			h.waitFor(SlotSelectScreen.class);
			h.click("New Game");
			h.waitFor(IngameScreen.class);
			h.step(60);
			float x = hero().getPosition().x;
			press(2, true);
			h.step(60);
			press(2, false);
			assertTrue(hero().getPosition().x > x + 3, "walks right on the gamepad");
		} finally {
			Controllers.preferredManager = null;
		}
	}

	@Test
	void povDiagonalsCountForTheirDirection() {
		// Only the left code is set, on POV 0 facing west. The adapter reports left for southWest,
		// clears it on center, and ignores west on POV 1.
		DesktopSettings ds = new DesktopSettings();
		ds.setGamepadCodeLeft(new GamepadCode(GamepadCode.Type.POV, 0, PovDirection.west));
		MyControllerAdapter pad = new MyControllerAdapter(ds);
		pad.povMoved(null, 0, PovDirection.southWest);
		assertTrue(pad.getLeft());
		pad.povMoved(null, 0, PovDirection.center);
		assertFalse(pad.getLeft());
		pad.povMoved(null, 1, PovDirection.west);
		assertFalse(pad.getLeft(), "another pov");
	}
}
