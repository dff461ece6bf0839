/*
 * Runs one AdvancedWalker in a headless libGDX app with Box2D on a 20 by 8 tile map. The first
 * test lets the walker land, walk along the rail, drop off its end and land again, checking
 * positions against the 0.89 cart offset. The second test feeds TestStates of different priorities
 * to the walker. It logs their enter and leave calls and checks that an active state blocks
 * movement and swaps the representation.
 */
package entities.advancedWalker;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2D;

import entities.Entity;

import java.util.ArrayList;
import java.util.List;

import map.Map;
import map.Tile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import physics.Simulator;

import rail.RailCart;
import rail.RailManager;

import servicelocator.SL;

import world.World;

class AdvancedWalkerTest {
	private Walker walker;
	private final List<String> log = new ArrayList<>();

	@BeforeAll
	static void gdx() {
		// The headless application provides the Gdx services without a window, and Box2D.init
		// loads the native physics library before any world is built.
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		Box2D.init();
	}

	// ground with its top at y=2 left of x=10 and at y=1 right of it
	@BeforeEach
	void world() {
		// Services are registered before SL.harden. The RailManager is hardened only after the Map
		// is built, and the Walker comes last because its constructor requests a RailCart from
		// that manager.
		SL.clear();
		SL.register(Simulator.class, new Simulator());
		SL.register(RailManager.class, new RailManager());
		SL.harden();
		Tile[][] tiles = new Tile[20][8];
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 8; y++)
				tiles[x][y] = new Tile(x, y, y == 0 || y == 1 && x < 10 ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
		new Map(new World.SectorData(190, 200, 1, 1), tiles, "", "", false);
		SL.get(RailManager.class).harden();
		walker = new Walker();
	}

	// walks at the given speed, on the rail and in the air alike
	private static class Walker extends AdvancedWalker<AdvancedWalker.AdvancedWalkerData> {
		float speed = 0;

		Walker() {
			// Starts at (5,4), above the ground, with the cart 0.89 below the body. That offset is
			// why the assertions expect the ground top plus 0.89. The five-argument constructor
			// leaves edgeThreshold at 0.
			super(new AdvancedWalkerData(new Vector2(5, 4), 0), null, new Vector2(0, -0.89f), RailCart.EndBehaviour.DropOff, 8.6f);
			setRepresentation(new AdvancedWalkerRepresentation() {});
		}

		@Override
		protected float moveXOnRail() {
			return speed;
		}

		@Override
		protected float moveXInAir(float dTime, float oldVx) {
			return speed;
		}

		@Override
		protected float moveY(float dTime, float oldVy) {
			// Returns the body's current vertical velocity unchanged, so the walker itself adds no
			// vertical push.
			return oldVy;
		}

		@Override
		protected boolean shouldLeaveRail() {
			// Never leaving the rail and always being allowed to enter one makes every airborne
			// update call tryToEnterRail.
			return false;
		}

		@Override
		protected boolean canEnterRail() {
			return true;
		}

		@Override
		public boolean isDead() {
			return false;
		}
	}

	/**
	 * Each frame updates rails, then the walker, then physics, each by 0.01 seconds, so 100 frames
	 * make one second.
	 */
	private void run(int frames) {
		for (int i = 0; i < frames; i++) {
			SL.get(RailManager.class).update(0.01f);
			walker.update(0.01f);
			SL.get(Simulator.class).update(0.01f);
		}
	}

	@Test
	void landsWalksAndDropsOffTheEdge() {
		// After one second the walker has fallen from y=4 onto the upper ground. It is expected at
		// 2.03 plus the 0.89 offset, with x still 5.
		run(100);
		assertEquals(RailCart.GroundType.Even, walker.getGroundType());
		assertEquals(2.03f + 0.89f, walker.getPosition().y, 0.05f);
		assertEquals(5, walker.getPosition().x, 0.05f);

		walker.speed = 4;
		// 50 frames × 0.01 s × speed 4 = 2 units, so x goes from 5 to about 7.
		run(50);
		assertEquals(7, walker.getPosition().x, 0.2f);
		assertEquals(2.03f + 0.89f, walker.getPosition().y, 0.05f);
		assertEquals(4, walker.getRelativeVelocity().x, 0.01f);

		// off the end of the rail at x=10.4 (DropOff), down onto the lower ground
		run(150);
		// moveXInAir also returns 4, so x keeps its pace through the fall. 150 frames add 6 units
		// to 7, ending near 13 on the lower ground at 1.03 plus 0.89.
		assertEquals(RailCart.GroundType.Even, walker.getGroundType());
		assertEquals(1.03f + 0.89f, walker.getPosition().y, 0.05f);
		assertEquals(13, walker.getPosition().x, 0.2f);
	}

	/**
	 * Logs "name+" on enter and "name-" on leave, always supplies its own representation, and
	 * reports finished once the flag is set.
	 */
	private class TestState extends AdvancedWalkerState<Walker> {
		final String name;
		final float priority;
		final Entity.Representation rep = new Entity.Representation() {};
		boolean finished = false;

		TestState(String name, float priority) {
			super(walker);
			this.name = name;
			this.priority = priority;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			log.add(name + "+");
		}

		@Override
		public void onLeave() {
			super.onLeave();
			log.add(name + "-");
		}

		@Override
		public boolean update(float dTime) {
			return finished;
		}

		@Override
		public float getPriority() {
			return priority;
		}

		@Override
		public Entity.Representation getRepresentation() {
			return rep;
		}
	}

	@Test
	void onlyAStateOfHigherPriorityReplacesTheCurrentOne() {
		// Captured before any state is entered, to check later that leaving the last state
		// restores it.
		Entity.Representation own = walker.getRepresentation();
		TestState a = new TestState("a", 1), d = new TestState("d", 2);
		walker.tryToEnterState(a);
		// b has the same priority as a and c a lower one. tryToEnterState needs a strictly higher
		// priority, so neither is entered and only "a+" is logged.
		walker.tryToEnterState(new TestState("b", 1));
		walker.tryToEnterState(new TestState("c", 0));
		assertEquals(List.of("a+"), log);
		assertTrue(a.isEnabled);
		// The active state's non-null representation replaces the walker's own.
		assertSame(a.rep, walker.getRepresentation());

		// Priority 2 beats 1. leaveState runs a's onLeave before d's onEnter, giving a+, a-, d+.
		walker.tryToEnterState(d);
		assertEquals(List.of("a+", "a-", "d+"), log);
		assertFalse(a.isEnabled);

		walker.speed = 4;
		// While d is active, update returns right after state.update, so speed 4 is never applied
		// and x stays at 5.
		run(2);
		assertEquals(5, walker.getPosition().x, 0.001f);

		d.finished = true;
		// d's update now returns true, so the walker leaves the state, logs "d-", sets
		// justLeftState and falls back to its own representation.
		run(1);
		assertEquals(List.of("a+", "a-", "d+", "d-"), log);
		assertTrue(walker.justLeftState);
		assertSame(own, walker.getRepresentation());
	}
}
