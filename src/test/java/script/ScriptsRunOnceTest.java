/*
 * Plays a test sector in GameHarness and checks that each script source runs exactly once: the
 * sector's initial script, a script trigger, a key, an item, and a checkpoint on respawn. It also
 * checks that each finished script is written to the savegame when it ends. The HUD label texts,
 * read through reflection, show which scripts ran. SaveManager.reload rereads the savegame before
 * each finish check.
 */
package script;

import static nubs.GameHarness.field;
import static nubs.GameHarness.hero;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;

import ingame.IngameScreen;

import java.util.ArrayList;
import java.util.List;

import nubs.GameHarness;

import org.junit.jupiter.api.Test;

import persistence.player.SaveManager;

class ScriptsRunOnceTest {
	/** the texts of the labels the HUD shows */
	static List<String> labels(GameHarness h) throws ReflectiveOperationException {
		List<String> l = new ArrayList<String>();
		// field reads private fields by name, going from the screen to its hud, from the hud to
		// its labels list, and from each label to its text.
		for (Object label : (List<?>) field(field(h.screen(), "hud"), "labels"))
			l.add((String) field(label, "text"));
		return l;
	}

	/** runs right until the hero is past x or dies, then lets a second pass */
	static void runRight(GameHarness h, float x) {
		h.keys.add(Input.Keys.RIGHT);
		// The cap of 600 steps stops the loop if the hero is blocked and never reaches x.
		for (int i = 0; i < 600 && hero().getPosition().x < x && !hero().isDying(); i++)
			h.step(1);
		// The keys are released before the extra 60 steps, so the hero stops during that time.
		h.keys.clear();
		h.step(60);
	}

	static void respawn(GameHarness h) {
		// x = 99 is never reached in this sector, so the run ends only when the hero dies, which
		// the next line asserts.
		runRight(h, 99);
		assertTrue(hero().isDying());
		Object s = h.screen();
		// This waits up to 600 steps for the screen object to change, then waits for the new
		// IngameScreen and gives it 60 more steps.
		for (int i = 0; i < 600 && h.screen() == s; i++)
			h.step(1);
		h.waitFor(IngameScreen.class);
		h.step(60);
	}

	@Test
	void scriptsRunOnceAndSaveAtTheirEnd() throws Exception {
		GameHarness h = new GameHarness();
		h.play(55, 10, 3, 4);
		h.step(60);
		assertEquals(List.of("Init"), labels(h), "the sector's initial script");
		SaveManager.reload();
		assertTrue(SaveManager.isScriptFinished("npcsInit"), "saved at its end");
		runRight(h, 11);
		assertTrue(labels(h).contains("Trigger"), "the script trigger's script");
		SaveManager.reload();
		assertTrue(SaveManager.isScriptFinished("npcsTrigger"), "saved at its end");
		runRight(h, 17);
		assertTrue(labels(h).contains("Key"), "the key's script");
		runRight(h, 24);
		assertTrue(labels(h).contains("Item"), "the boomerang item's script");
		respawn(h);
		// After respawn only the checkpoint label shows, so the initial script did not run again
		// on re-entry.
		assertEquals(List.of("Checkpoint"), labels(h), "the checkpoint's script runs on respawn, the initial script not again");
		SaveManager.reload();
		for (String name : new String[] { "Init", "Trigger", "Key", "Item", "Checkpoint" })
			assertTrue(SaveManager.isScriptFinished("npcs" + name), name + " finished in the savegame");
		respawn(h);
		// On a second respawn no label appears, so the checkpoint script does not repeat either.
		assertEquals(List.of(), labels(h), "each ran once");
	}
}
