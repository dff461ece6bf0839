/*
 * Runs test scripts through ScriptManager, with the camera and a recording lambda registered as
 * scriptables. The lambda receives each script object, adds it to a list, and returns either null
 * or a hook. For SleepUntilPositionSO the hook is a condition that holds the script until
 * arrived[0] is set. The first test checks sleep timing, the camera position, and the hold and
 * release by the hook. The second checks that a conditional at the end of a script still runs its
 * else branch.
 */
package script;

import static org.junit.jupiter.api.Assertions.*;

import camera.Camera;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import script.objects.CameraPositionSO;
import script.objects.SetLetterboxSO;
import script.objects.SleepUntilPositionSO;

class ScriptObjectsTest {

	@Test
	void scriptSleepsMovesCameraAndHoldsOnHook() {
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		ScriptManager sm = new ScriptManager();
		Camera camera = new Camera();
		List<ScriptObject> seen = new ArrayList<>();
		// A one-element array lets the lambda read a flag that the test changes later.
		boolean[] arrived = {false};
		sm.addScriptable(camera);
		sm.addScriptable(so -> {
			seen.add(so);
			return so instanceof SleepUntilPositionSO ? () -> arrived[0] : null;
		});

		sm.setScript("scriptObjectsTest");
		// Two updates of 0.5 s add up to 1.0 s, and after them still nothing has been sent to the
		// scriptables.
		sm.update(0.5f);
		sm.update(0.5f);
		assertTrue(seen.isEmpty(), "sleep of 1s still running");

		// The third update gets past the sleep and delivers both the camera move and the position
		// wait in the same update, and the wait then holds the script.
		sm.update(0.5f);
		assertEquals(2, seen.size());
		assertTrue(seen.get(0) instanceof CameraPositionSO);
		SleepUntilPositionSO supso = (SleepUntilPositionSO) seen.get(1);
		assertEquals(SleepUntilPositionSO.Coordinate.X, supso.coordinate);
		assertEquals(SleepUntilPositionSO.Comparator.GTE, supso.comparator);
		// The camera is updated so it applies the position the script gave it, which should be
		// (80, 160).
		camera.update(0.01f, 0.01f, false);
		assertEquals(80, camera.getPosition().x, 1e-3);
		assertEquals(160, camera.getPosition().y, 1e-3);

		// arrived[0] is still false, so the hook keeps the script paused and no new object is
		// delivered.
		sm.update(0.5f);
		assertEquals(2, seen.size(), "held by the pause hook");
		arrived[0] = true;
		// Once the hook reports true, a single short update delivers SetLetterboxSO, and the
		// script ends.
		sm.update(0.01f);
		assertTrue(seen.get(2) instanceof SetLetterboxSO);
		assertFalse(sm.isScriptActive());
	}

	@Test
	void aConditionalEndingTheScriptRunsItsBranch() {
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		ScriptManager sm = new ScriptManager();
		List<ScriptObject> seen = new ArrayList<>();
		sm.addScriptable(so -> {
			seen.add(so);
			return null;
		});

		sm.setScript("conditionalAtTheEnd");
		// Three short updates are enough for the script to reach its final conditional and finish.
		for (int i = 0; i < 3; i++)
			sm.update(0.01f);
		assertEquals(2, seen.size(), "the else branch ran");
		assertFalse(((SetLetterboxSO) seen.get(1)).enable);
		assertFalse(sm.isScriptActive());
	}
}
