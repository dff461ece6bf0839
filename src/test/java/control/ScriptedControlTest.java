/*
 * Checks that a ControlSO takes over the controllable for its time. The recorded calls end with
 * the player's own left true and right false only after updates pass that time. The player's
 * earlier set calls appear nowhere in the list.
 */
package control;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import script.objects.ControlSO;

import utils.ActionResolver;

class ScriptedControlTest {

	@Test
	void controlSOOverridesPlayerInputForItsTime() {
		List<String> got = new ArrayList<>();
		// The input method is empty, so only the test's set calls and the script object drive the
		// control.
		Control control = new Control() {
			@Override
			public void input(ActionResolver ar) {
			}
		};
		control.setControl(new IControllable() {
			public void left(boolean on) { got.add("left " + on); }
			public void right(boolean on) { got.add("right " + on); }
			public void actionA(boolean on) { got.add("a " + on); }
			public void actionB(boolean on) { got.add("b " + on); }
			public void onControlStart() {}
			public void onControlEnd() {}
			public Vector2 getPosition() { return new Vector2(); }
		});
		ControlSO cso = new ControlSO();
		cso.right = true;
		cso.actionA = true;
		cso.time = 1f;
		control.actOn(cso);

		control.setLeft(true);
		control.setRight(false);
		control.setActionA(false);
		// Two updates of 0.6 seconds total 1.2, past the object's time of 1. The player's calls
		// made after the second update are therefore recorded, and they form the last two entries.
		control.update(0.6f);
		control.setRight(false);
		control.update(0.6f);
		control.setLeft(true);
		control.setRight(false);
		assertEquals(List.of("left false", "right true", "a true", "right true", "left true", "right false"), got);
	}
}
