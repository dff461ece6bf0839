/*
 * Parses a test script from the scripts resource folder and checks its two objects, their fields
 * and the onlyOnce flag. A script name with no file gives null rather than an exception.
 */
package script;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import script.objects.SleepSO;
import script.objects.SpawnItemSO;

class ScriptParserTest {
	@BeforeAll
	static void setUp() {
		// A headless application is started once for the class, so libGDX is set up before any
		// script is parsed.
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
	}

	@Test
	void readsScriptsFolderAndGivesNullForAMissingScript() {
		// src/test/resources/scripts/persistenceTestScript.xml
		final Script s = new ScriptParser().read("persistenceTestScript");
		assertEquals(2, s.list.size());
		final SpawnItemSO item = (SpawnItemSO) s.list.get(0);
		assertEquals(new Vector2(1.5f, 2f), item.position);
		assertEquals(7, item.sid);
		assertEquals(0.5f, ((SleepSO) s.list.get(1)).time);
		assertTrue(s.onlyOnce);

		// No file exists for this name, so read returns null.
		assertNull(new ScriptParser().read("noSuchScript"));
	}
}
