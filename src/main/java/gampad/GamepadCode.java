/*
 * Stores one gamepad binding, either a button code or a POV hat code with a direction. It tests
 * incoming controller events against that binding and round-trips it through a three-part,
 * semicolon-separated string built with XMLUtils.
 */
package gampad;

import com.badlogic.gdx.controllers.PovDirection;

import xml.XMLUtils;

/**
 * Hold the keycode of a button and a pov
 */
public class GamepadCode {

	public static enum Type {
		Button,
		POV;
	}

	public GamepadCode(Type type, int code, PovDirection povDirection) {
		this.type = type;
		this.code = code;
		this.povDirection = povDirection;
	}


	public final Type type;
	public final int code;
	public final PovDirection povDirection;


	/**
	 * Only a Button binding can match here, so a POV binding with the same code returns false.
	 */
	public boolean equalsButton(int c) {
		if(this.type == Type.Button && this.code == c)
			return true;
		return false;
	}

	public boolean equalsPOV(int c, PovDirection pd) {
		if(this.type == Type.POV && this.code == c) {
			// A diagonal or center binding matches only that exact direction; the widening below
			// applies to the four cardinal bindings only.
			if(this.povDirection == pd)
				return true;
			//diagonals adjacent to the configured direction also count
			if(this.povDirection == PovDirection.east && (
					pd == PovDirection.northEast || pd == PovDirection.southEast))
				return true;
			if(this.povDirection == PovDirection.west && (
					pd == PovDirection.northWest || pd == PovDirection.southWest))
				return true;
			if(this.povDirection == PovDirection.north && (
					pd == PovDirection.northWest || pd == PovDirection.northEast))
				return true;
			if(this.povDirection == PovDirection.south && (
					pd == PovDirection.southWest || pd == PovDirection.southEast))
				return true;

		}
		return false;
	}

	/**
	 * The direction part is written even for Button bindings so parse always sees three fields.
	 */
	public String serialize() {
		String s = XMLUtils.serializeEnum(this.type) + ";" +
				XMLUtils.serializeInteger(this.code) + ";" +
				XMLUtils.serializeEnum(this.povDirection);
		return s;
	}

	public static GamepadCode parse(String value) {
		String[] parts = value.split(";");
		// If the value does not split into exactly three parts, the result is Button, code -1,
		// center. String.split drops trailing empty parts, so "x;y;" counts as two.
		if(parts.length != 3)
			return new GamepadCode(Type.Button, -1, PovDirection.center);
		Type type = XMLUtils.parseEnum(Type.class, parts[0], Type.Button);
		int code = XMLUtils.parseInteger(parts[1], -1);
		PovDirection povDirection = XMLUtils.parseEnum(PovDirection.class, parts[2],
				PovDirection.center);
		return new GamepadCode(type, code, povDirection);
	}

}
