package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import java.util.Arrays;

public class InputUtils {
	private static final boolean[] down = new boolean[Input.Keys.MAX_KEYCODE + 1];
	private static final boolean[] released = new boolean[Input.Keys.MAX_KEYCODE + 1];
	private static final long[] polledInFrame = new long[Input.Keys.MAX_KEYCODE + 1];

	static {
		Arrays.fill(polledInFrame, -1);
	}

	// true in the first frame a key is polled up after it was polled down; the same answer for the rest of that frame
	public static boolean isKeyReleased(int key) {
		long frame = Gdx.graphics.getFrameId();
		if (polledInFrame[key] != frame) {
			boolean pressed = Gdx.input.isKeyPressed(key);
			released[key] = down[key] && !pressed;
			down[key] = pressed;
			polledInFrame[key] = frame;
		}
		return released[key];
	}
}
