/*
 * Checks that locate on an open cubic BSpline through seven zigzag points maps the end point to 1,
 * a point beyond the end also to 1, and the start point to 0, and checks that the spline has 4
 * knots.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.Test;

class BSplineTest {
	@Test
	void locateReachesOneAtTheEndOfAnOpenSpline() {
		Vector2[] points = { new Vector2(0, 0), new Vector2(1, 2), new Vector2(2, 0), new Vector2(3, 2),
				new Vector2(4, 0), new Vector2(5, 2), new Vector2(6, 0) };
		BSpline<Vector2> spline = new BSpline<>(points, 3, false);

		Vector2 end = spline.valueAt(new Vector2(), 1f);
		assertEquals(1f, spline.locate(end), 1e-4f);
		assertEquals(1f, spline.locate(end.cpy().add(0.5f, 0)), 1e-4f);
		assertEquals(0f, spline.locate(spline.valueAt(new Vector2(), 0f)), 1e-4f);
		// With 7 points, degree 3 and an open spline, 7 − 3 = 4 knots are expected.
		assertEquals(4, spline.knots.size);
	}
}
