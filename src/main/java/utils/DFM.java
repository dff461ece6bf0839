/*
 * Holds named debug flags, each toggled by holding left Control while releasing its key; input
 * must be called every frame and does nothing unless DSM enables these flags. Flags start
 * inactive. Unknown names read as inactive and are ignored by enable and disable. Adding an
 * existing name again replaces its flag with a new inactive one.
 */
package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import debug.DSM;

import java.util.HashMap;
import java.util.Map;

public class DFM {
	private static class Flag {
		private final int key;
		private boolean active;
		private final String name;

		public Flag(int key, boolean active, String name) {
			this.key = key;
			this.active = active;
			this.name = name;
		}

		public void toggle() {
			this.active = !this.active;
		}
	}

	private final static Map<String, Flag> map = new HashMap<String, Flag>();

	public static void input() {
		if (!DSM.isEnableDfm()) {
			return;
		}
		// Every flag bound to the released key toggles, so two flags sharing a key flip together.
		for (Flag f : map.values()) {
			if (Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)
					&& InputUtils.isKeyReleased(f.key)) {
				f.toggle();
			}
		}
	}

	public static void add(int key, String name) {
		map.put(name, new Flag(key, false, name));
	}

	public static boolean isActive(String name) {
		Flag f = map.get(name);
		if (f == null) {
			return false;
		}
		return f.active;
	}

	public static void enable(String name) {
		Flag f = map.get(name);
		if (f != null) {
			f.active = true;
		}
	}

	public static void disable(String name) {
		Flag f = map.get(name);
		if (f != null) {
			f.active = false;
		}
	}
}
