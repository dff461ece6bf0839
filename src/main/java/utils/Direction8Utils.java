/*
 * Converts an angle in radians to one of eight directions, and a direction back to the angle at
 * the centre of its sector.
 */
package utils;

public class Direction8Utils {
	public static Direction8 discretizeDirection(float dir) {
		// Normalises into 0 to 2π; exactly 2π is left as it is and falls into Right.
		while (dir > 2 * Math.PI) {
			dir -= 2 * Math.PI;
		}
		while (dir < 0) {
			dir += 2 * Math.PI;
		}
		float piEigth = (float) (Math.PI / 8);
		// Each sector spans π/4 around a multiple of π/4, and Right covers the wrap around zero.
		// Example: 1.0 rad lies between π/8 (about 0.39) and 3π/8 (about 1.18), so it is UpRight.
		if (dir < piEigth || dir >= piEigth * 15) {
			return Direction8.Right;
		} else if (dir >= piEigth && dir < piEigth * 3) {
			return Direction8.UpRight;
		} else if (dir >= piEigth * 3 && dir < piEigth * 5) {
			return Direction8.Up;
		} else if (dir >= piEigth * 5 && dir < piEigth * 7) {
			return Direction8.UpLeft;
		} else if (dir >= piEigth * 7 && dir < piEigth * 9) {
			return Direction8.Left;
		} else if (dir >= piEigth * 9 && dir < piEigth * 11) {
			return Direction8.DownLeft;
		} else if (dir >= piEigth * 11 && dir < piEigth * 13) {
			return Direction8.Down;
		} else {
			return Direction8.DownRight;
		}
	}

	public static float getRotationFromDirection(Direction8 d) {
		float rot = 0;
		// Right has no case and keeps 0; the other results lie between -3π/4 and π,
		// counterclockwise from Right.
		switch (d) {
		case Up:
			rot = (float) (Math.PI / 2);
			break;
		case UpRight:
			rot = (float) (Math.PI / 4);
			break;
		case DownRight:
			rot = (float) (-Math.PI / 4);
			break;
		case Down:
			rot = (float) (-Math.PI / 2);
			break;
		case DownLeft:
			rot = (float) -(Math.PI * 3 / 4);
			break;
		case Left:
			rot = (float) Math.PI;
			break;
		case UpLeft:
			rot = (float) (Math.PI * 3 / 4);
			break;
		}
		return rot;
	}
}
