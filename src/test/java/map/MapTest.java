/*
 * Tests Map inside a headless libGDX application with Box2D loaded. Each test builds a small grid
 * from digit strings, then checks the shape queries, that a box rests on the generated outline and
 * falls through a removed stretch, and that ray-cast parity over the ground-and-backdrop loops
 * tells inside from outside. Further tests check that a rail cart follows the generated rail down
 * a slope, and that shift and resize keep tile contents. A fresh Simulator and RailManager are
 * registered before every test, because the Map constructor builds bodies and rails at once.
 */
package map;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import physics.Simulator;
import physics.userdata.GroundAndBackdropUserData;

import rail.RailCart;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;

import world.World;

class MapTest {
	@BeforeAll
	static void gdx() {
		// The headless app sets up the libGDX statics, and Box2D.init loads the native library,
		// once for all tests.
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		Box2D.init();
	}

	@BeforeEach
	void services() {
		// Clearing SL first keeps one test's bodies and rails out of the next.
		SL.clear();
		SL.register(Simulator.class, new Simulator());
		SL.register(RailManager.class, new RailManager());
	}

	// rows top first, one digit per tile = solid shape; the map is padded to w x h with empty tiles above
	private static Map map(int w, int h, String... rows) {
		Tile[][] tiles = new Tile[w][h];
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++) {
				// y counts from the last string: in map(4, 3, "2005", "1111"), row 0 is 1111, row
				// 1 is 2005 and row 2 is empty.
				int r = rows.length - 1 - y;
				tiles[x][y] = new Tile(x, y, r >= 0 && x < rows[r].length() ? rows[r].charAt(x) - '0' : 0, 0, 0, 0, 0, 0, 0, 0, 0);
			}
		return new Map(new World.SectorData(0, 0, 1, 1), tiles, "", "", false);
	}

	private static void run(int frames) {
		for (int i = 0; i < frames; i++) {
			// Each frame updates the RailManager before the Simulator, 10 ms per step.
			SL.get(RailManager.class).update(0.01f);
			SL.get(Simulator.class).update(0.01f);
		}
	}

	@Test
	void groundTypeEdgesAndCorners() {
		Map m = map(4, 3, "2005", "1111");
		assertEquals(RailCart.GroundType.LeftSlope, m.getGroundType(0, 1));
		assertEquals(RailCart.GroundType.RightSlope, m.getGroundType(3, 1));
		assertEquals(RailCart.GroundType.Even, m.getGroundType(1, 0));
		assertEquals(RailCart.GroundType.None, m.getGroundType(0, 0)); // covered by the slope
		assertEquals(RailCart.GroundType.None, m.getGroundType(1, 1));
		assertEquals(RailCart.GroundType.None, m.getGroundType(-1, 0));
		assertEquals(RailCart.GroundType.None, m.getGroundType(4, 0));

		// Left of column 0 is outside the grid, so only borderIsEdge decides.
		assertFalse(m.requiresEdge(0, 0, Direction4.Left, Map.EdgeType.Solid, false));
		assertTrue(m.requiresEdge(0, 0, Direction4.Left, Map.EdgeType.Solid, true));
		assertTrue(m.requiresEdge(1, 0, Direction4.Up, Map.EdgeType.Solid, false));
		assertFalse(m.requiresEdge(0, 0, Direction4.Up, Map.EdgeType.Solid, false)); // slope 2 has a full bottom
		assertFalse(m.requiresEdge(0, 0, Direction4.Right, Map.EdgeType.Solid, false));
		m.tiles[1][1].backdrop3 = 2;
		// Setting a backdrop layer above (1,0) to shape 2 gives the Backdrop check a closed bottom
		// side there.
		assertFalse(m.requiresEdge(1, 0, Direction4.Up, Map.EdgeType.Backdrop, false));

		// For each shape, the corner holding its right angle; -1 for the empty and full shapes,
		// the full one being covered by shape == 1.
		int[] rightAngle = { -1, -1, 2, 3, 0, 1 };
		for (int shape = 0; shape < 6; shape++)
			for (int corner = 0; corner < 4; corner++)
				assertEquals(shape == 1 || rightAngle[shape] == corner, m.isCornerFilled(shape, corner), shape + "/" + corner);
	}

	@Test
	void aBoxRestsOnTheFloorUntilTheFloorIsRemoved() {
		Map m = map(10, 6, "1111111111");
		Body box = Box2DUtils.createBody(new Vector2(5, 3), BodyDef.BodyType.DynamicBody);
		Box2DUtils.createPolygonFixture(box, 1, 1, new Vector2(), 1, 0.5f, FC.Chunk, new FC[] { FC.Solid }, false, null);
		// Two seconds of 10 ms steps let the box settle with its centre 0.5 above the floor top at
		// y=1.
		run(200);
		assertEquals(1.5f, box.getPosition().y, 0.05f);

		for (int x = 3; x < 8; x++)
			m.tiles[x][0].solid = 0;
		m.recreateBodies_();
		run(100);
		assertTrue(box.getPosition().y < 0);
	}

	// as Worm.InOutChecker: the parity of the ground-and-backdrop outlines crossed on the way to (-100,-100)
	private static boolean isIn(float x, float y) {
		// One-element array so the lambda can count.
		int[] hits = { 0 };
		SL.get(Simulator.class).getWorld().rayCast((f, p, n, fraction) -> {
			if (f.getUserData() instanceof GroundAndBackdropUserData)
				hits[0]++;
			// Returning 1 lets the ray run to its end, so every crossing is reported.
			return 1;
		}, new Vector2(x, y), new Vector2(-100, -100));
		return hits[0] % 2 == 1;
	}

	@Test
	void groundAndBackdropAreInsideForTheWorm() {
		// A short ledge at y=1 over a full floor; the backdrop shapes at (7,1) and (8,2) add
		// inside areas without solid ground.
		Map m = map(10, 6, "1110000000", "1111111111");
		m.tiles[7][1].backdrop1 = 1;
		m.tiles[8][2].backdrop2 = 2;
		m.recreateBodies_();
		assertTrue(isIn(1.5f, 0.5f));
		assertTrue(isIn(1.5f, 1.3f)); // off the diagonal through the corner (0,0), where the ray would meet two edges at once
		assertTrue(isIn(7.5f, 1.5f));
		// (8.2,2.2) lies in the lower-left half of shape 2 at (8,2), and (8.8,2.8) lies beyond its
		// diagonal.
		assertTrue(isIn(8.2f, 2.2f));
		assertFalse(isIn(8.8f, 2.8f));
		assertFalse(isIn(4.5f, 1.5f));
	}

	@Test
	void aCartWalksTheFloorDownTheSlope() {
		// top at y=2 left of x=4, slope down to y=1 at x=5
		map(10, 6, "1111200000", "1111111111");
		SL.get(RailManager.class).harden();
		Body b = Box2DUtils.createBody(new Vector2(2, 3), BodyDef.BodyType.DynamicBody, 0, true);
		Box2DUtils.createPolygonFixture(b, 0.8f, 1, new Vector2(), 1, 0, FC.Hero, new FC[] { FC.Solid }, false, null);
		RailCart rc = SL.get(RailManager.class).requestCart(b, new Vector2(0, -0.5f), RailCart.EndBehaviour.DropOff, 0.1f);
		b.setLinearVelocity(0, -3);
		// Drops the body onto the floor and retries tryToEnterRail each frame until it attaches,
		// at most 100 frames.
		for (int i = 0; i < 100 && !rc.isAttached(); i++) {
			run(1);
			rc.cleanup();
			rc.tryToEnterRail();
		}
		assertTrue(rc.isAttached());
		for (int i = 0; i < 120; i++) {
			// Speed 4 for 120 steps of 10 ms carries the body past x=6, down the slope to the
			// lower floor, where its centre sits about half a unit above y=1.
			rc.calculateVelocities(4, 0.01f);
			b.setLinearVelocity(rc.getAbsoluteVelocity());
			run(1);
			rc.cleanup();
		}
		assertTrue(rc.isAttached());
		assertTrue(b.getPosition().x > 6);
		assertEquals(1.53f, b.getPosition().y, 0.1f);
	}

	@Test
	void moveAndResizeKeepTheTiles() {
		// No rows are given, so every tile starts empty.
		Map m = map(63, 63, "");
		m.tiles[10][10].solid = 1;
		m.tiles[10][10].variation = 3;
		m.moveRight_();
		assertEquals(1, m.tiles[11][10].solid);
		assertEquals(3, m.getVariation_(11, 10));
		assertEquals(0, m.tiles[10][10].solid);
		m.moveDown_(11, 10, 1, 1);
		assertEquals(1, m.tiles[11][9].solid);
		assertEquals(0, m.tiles[11][10].solid);

		// The asserted width 126 and two blocks of height imply steps of 63 tiles per block.
		m.increaseWidth_();
		m.increaseHeight_();
		assertEquals(126, m.getWidth());
		assertEquals(2, m.getBlockHeight());
		assertEquals(1, m.tiles[11][9].solid);
		assertEquals(0, m.tiles[100][100].solid);
		// Two decreases return to 63 columns and keep tile (11,9), which lies inside them.
		m.decreaseWidth_();
		m.decreaseWidth_();
		assertEquals(63, m.getWidth());
		assertEquals(1, m.tiles[11][9].solid);
	}
}
