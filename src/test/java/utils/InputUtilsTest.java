package utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import org.junit.jupiter.api.Test;

class InputUtilsTest {
	private boolean down;

	@Test
	void releaseIsReportedForTheWholeFrameItHappensIn() {
		MockGraphics graphics = new MockGraphics();
		Gdx.graphics = graphics;
		Gdx.input = new MockInput() {
			@Override
			public boolean isKeyPressed(int key) {
				return down;
			}
		};
		int key = Input.Keys.TAB;

		down = true;
		graphics.incrementFrameId();
		assertFalse(InputUtils.isKeyReleased(key));

		down = false;
		graphics.incrementFrameId();
		assertTrue(InputUtils.isKeyReleased(key));
		assertTrue(InputUtils.isKeyReleased(key));

		graphics.incrementFrameId();
		assertFalse(InputUtils.isKeyReleased(key));
	}
}
