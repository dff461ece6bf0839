package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class InputUtils {
	private static final boolean[] down = new boolean[Input.Keys.MAX_KEYCODE + 1];

	// true once for each release: at the first poll that finds the key up after a poll found it down
	public static boolean isKeyReleased(int key) {
		boolean pressed = Gdx.input.isKeyPressed(key);
		boolean released = down[key] && !pressed;
		down[key] = pressed;
		return released;
	}
}
