/*
 * Checks that InputUtils.isKeyReleased reports true only on the first poll after a key goes from
 * pressed to not pressed.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import org.junit.jupiter.api.Test;

class InputUtilsTest {
	private boolean down;

	@Test
	void aReleaseIsReportedOnceThoughPolledAgain() {
		// Gdx.input is replaced by a MockInput whose isKeyPressed returns the test's down field
		// for any key.
		Gdx.input = new MockInput() {
			@Override
			public boolean isKeyPressed(int key) {
				return down;
			}
		};
		int key = Input.Keys.TAB;

		down = true;
		// While the key is down no release is reported, and this first poll also lets InputUtils
		// see the key as pressed before it is let go.
		assertFalse(InputUtils.isKeyReleased(key));
		down = false;
		assertTrue(InputUtils.isKeyReleased(key));
		assertFalse(InputUtils.isKeyReleased(key));
	}
}
