/*
 * Tests the editor's shape makers without starting a game. PolygonMaker receives points through a
 * Camera subclass whose mouse location is the static mouse vector. It is then filled onto an empty
 * 10x10 map, and each tile the callback reports is collected as a string. BoxMaker is checked for
 * normalising its two corners and moving, and LineMaker for keeping only its first two points.
 */
package mapeditor;

import static org.junit.jupiter.api.Assertions.*;

import camera.Camera;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Set;
import java.util.TreeSet;

import map.Map;
import map.Tile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import world.World;

class MakersTest {

	private static final Vector2 mouse = new Vector2();
	private static Camera camera;

	@BeforeAll
	static void setUp() {
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		// headless has no GL; ShapeRenderer only needs its shader to "compile"
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (p, m, a) -> {
			// Calls ending in iv write 1 into their buffer argument, so status queries such as a
			// shader's compile status read as success.
			if (m.getName().endsWith("iv")) ((IntBuffer) a[2]).put(0, 1);
			Class<?> r = m.getReturnType();
			return r == int.class ? 1 : r == boolean.class ? false : r == float.class ? 0f : r == String.class ? "" : null;
		});
		camera = new Camera() {
			@Override
			public Vector2 getMouseLocationInWorldCoords(ConstraintSettings csX, ConstraintSettings csY) {
				// Returns a copy, so a vector kept by a maker does not change on later mouse.set
				// calls.
				return new Vector2(mouse);
			}
		};
	}

	private static Set<String> fill(float... xy) {
		Tile[][] tiles = new Tile[10][10];
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				tiles[x][y] = new Tile(x, y, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		Map map = new Map(new World.SectorData(0, 0, 1, 1), tiles, "", "", false);
		PolygonMaker pm = new PolygonMaker(true);
		for (int i = 0; i < xy.length; i += 2) {
			mouse.set(xy[i], xy[i + 1]);
			pm.update(camera);
			pm.add();
		}
		Set<String> got = new TreeSet<>();
		// Each reported tile becomes "x,y:" plus four 0/1 flags in the callback's order:
		// bottom-left, bottom-right, top-right, top-left.
		pm.act(map, (bl, br, tr, tl, x, y) -> got.add(x + "," + y + ":" + c(bl) + c(br) + c(tr) + c(tl)));
		// act leaves the maker with no vertices.
		assertEquals(0, pm.getVertices().length);
		return got;
	}

	private static String c(boolean b) {
		return b ? "1" : "0";
	}

	@Test
	void polygonCoversSquareWithoutEdgeNeighbours() {
		assertEquals(Set.of("2,2:1111", "3,2:1111", "2,3:1111", "3,3:1111"), fill(2, 2, 4, 2, 4, 4, 2, 4));
	}

	@Test
	void polygonReportsHalfTilesOnDiagonal() {
		// The triangle's hypotenuse is x+y=7. Tiles it crosses, such as (4,2) with top-right
		// corner (5,3) where x+y is 8, report 1101, with the top-right corner empty.
		assertEquals(Set.of("2,2:1111", "3,2:1111", "2,3:1111", "4,2:1101", "3,3:1101", "2,4:1101"), fill(2, 2, 5, 2, 2, 5));
	}

	@Test
	void boxIsNormalisedAndMoves() {
		BoxMaker bm = new BoxMaker();
		bm.set(new Vector2(5, 1));
		assertFalse(bm.isFinished());
		bm.set(new Vector2(2, 4));
		bm.move(1, 0);
		// Corners (5,1) and (2,4) normalise to bottom-left (2,1) and size 3x3. move(1,0) then
		// gives bottom-left (3,1) and centre (4.5,2.5).
		assertEquals(new Vector2(3, 1), bm.getBottomLeft());
		assertEquals(new Vector2(3, 3), bm.getSize());
		assertEquals(new Vector2(4.5f, 2.5f), bm.getCenter());
	}

	@Test
	void lineTakesTwoPoints() {
		LineMaker lm = new LineMaker(true);
		mouse.set(1, 1);
		lm.update(camera);
		lm.add();
		assertNull(lm.getEnd());
		mouse.set(3, 3);
		lm.update(camera);
		lm.add();
		mouse.set(6, 3);
		lm.update(camera);
		// The third point is ignored once start and end are set.
		lm.add();
		assertEquals(new Vector2(1, 1), lm.getStart());
		assertEquals(new Vector2(3, 3), lm.getEnd());
	}
}
