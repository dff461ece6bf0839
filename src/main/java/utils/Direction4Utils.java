/*
 * Converts between radian angles and Direction4, with 0 pointing Right and angles growing
 * counter-clockwise towards Up.
 */
package utils;

public class Direction4Utils {
	public static Direction4 discretizeDirection(float dir) {
		// Brings dir into [0, 2π]; e.g. -π/2 becomes 3π/2, which falls in [5π/4, 7π/4) and gives
		// Down.
		while (dir > 2 * Math.PI) {
			dir -= 2 * Math.PI;
		}
		while (dir < 0) {
			dir += 2 * Math.PI;
		}
		float piQuarter = (float) (Math.PI / 4);
		// Each direction owns a 90° sector centred on its axis; a boundary goes to the
		// counter-clockwise side, e.g. exactly π/4 gives Up.
		if (dir < piQuarter || dir >= piQuarter * 7) {
			return Direction4.Right;
		} else if (dir < piQuarter * 3) {
			return Direction4.Up;
		} else if (dir < piQuarter * 5) {
			return Direction4.Left;
		} else {
			return Direction4.Down;
		}
	}

	public static float getRotationFromDirection(Direction4 d) {
		switch (d) {
		case Up:
			return (float) (Math.PI / 2);
		case Down:
			return (float) (-Math.PI / 2);
		case Left:
			return (float) Math.PI;
		// Right gives 0.
		default:
			return 0;
		}
	}
}
