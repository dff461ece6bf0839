/*
 * Checks that a quarter-turned RepeatedPattern places copies of a 10 by 4 tile one after another
 * up the y axis, using a Batch proxy that records each draw position.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RepeatedPatternTest {
	@Test
	void rotatedTilesFollowEachOtherAlongTheTurnedRowFromTheOrigin() {
		TextureRegion tile = new TextureRegion() {
			@Override public int getRegionWidth() { return 10; }
			@Override public int getRegionHeight() { return 4; }
		};
		List<float[]> drawn = new ArrayList<>();
		// Every call on the proxy stores its second and third arguments, so the list gets one
		// entry per call made during draw.
		Batch sb = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] { Batch.class }, (p, m, a) -> {
			drawn.add(new float[] { (Float) a[1], (Float) a[2] }); // bottom-left of a tile centred on its point
			return null;
		});
		// A 30-long row of 10-wide tiles gives three copies, and the quarter turn sends the row
		// along +y.
		new RepeatedPattern(tile).draw(sb, 100, 50, 30, 4, (float) Math.PI / 2);
		assertEquals(3, drawn.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(100 - 5, drawn.get(i)[0], 1e-3f);
			// Each step adds one tile width, so the second tile expects y = 50 + 10 - 2 = 58 while
			// x stays at 95.
			assertEquals(50 + i * 10 - 2, drawn.get(i)[1], 1e-3f);
		}
	}
}
