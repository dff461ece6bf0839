/*
 * Checks that discretizeDirection turns an angle in radians into the nearest of the four axes,
 * just on each side of the four diagonal borders.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Direction4UtilsTest {
	@Test
	void snapsToTheNearestAxisOnBothSidesOfEachQuadrantBorder() {
		// q is π/4 and e nudges the angle just past a border. The pairs straddle π/4 (Right and
		// Up), 3π/4 (Up and Left), −3π/4 (Left and Down) and −π/4 (Down and Right).
		float e = 1e-4f, q = (float) (Math.PI / 4);
		assertEquals(Direction4.Right, Direction4Utils.discretizeDirection(q - e));
		assertEquals(Direction4.Up, Direction4Utils.discretizeDirection(q + e));
		assertEquals(Direction4.Up, Direction4Utils.discretizeDirection(3 * q - e));
		assertEquals(Direction4.Left, Direction4Utils.discretizeDirection(3 * q + e));
		assertEquals(Direction4.Left, Direction4Utils.discretizeDirection(-3 * q - e));
		assertEquals(Direction4.Down, Direction4Utils.discretizeDirection(-3 * q + e));
		assertEquals(Direction4.Down, Direction4Utils.discretizeDirection(-q - e));
		assertEquals(Direction4.Right, Direction4Utils.discretizeDirection(-q + e));
	}
}
