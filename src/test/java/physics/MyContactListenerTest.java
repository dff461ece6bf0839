/*
 * Checks that the simulator's contact listener reports ground contact to a
 * FixtureGroundContactHandler only for its own fixture touching a fixture with GroundUserData. It
 * also checks that a handler whose removeMe is true is dropped during update and hears no more
 * contacts. Gravity is off, so bodies stay exactly where setTransform puts them. The box helper is
 * also used by CrushContactHandlerTest.
 */
package physics;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import physics.userdata.GroundUserData;

class MyContactListenerTest {
	private Simulator sim;
	private Fixture ground, probe, loner;
	private boolean removeProbe2 = false;

	@BeforeAll
	static void box2d() {
		Box2D.init();
	}

	/**
	 * Builds a body with fixed rotation and one box fixture centred at (x, y) with half extents hw
	 * and hh, then sets the given user data on the fixture. Box2D copies the shape into the
	 * fixture, so the shape can be disposed right away.
	 */
	static Fixture box(Simulator sim, BodyDef.BodyType type, float x, float y, float hw, float hh, float density, Object userData) {
		BodyDef bd = new BodyDef();
		bd.type = type;
		bd.position.set(x, y);
		bd.fixedRotation = true;
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(hw, hh);
		Fixture f = sim.createBody(bd).createFixture(shape, density);
		shape.dispose();
		f.setUserData(userData);
		return f;
	}

	// ground at y<0; probe stands on it, loner floats in the air touching a plain (non-ground) box
	@BeforeEach
	void world() {
		sim = new Simulator();
		sim.getWorld().setGravity(new Vector2());
		ground = box(sim, BodyDef.BodyType.StaticBody, 0, -1, 5, 1, 0, new GroundUserData() {});
		// The probe's bottom is at 0.49 − 0.5 = −0.01, which overlaps the ground's top at 0 by
		// 0.01, so the contact starts from the first step.
		probe = box(sim, BodyDef.BodyType.DynamicBody, 0, 0.49f, 0.5f, 0.5f, 1, null);
		loner = box(sim, BodyDef.BodyType.DynamicBody, 10, 5, 0.5f, 0.5f, 1, null);
		// This box's top is at 3.51 + 1 = 4.51 and the loner's bottom is at 4.5, so they overlap.
		// The box has null user data, so its contact with the loner is not a ground contact.
		box(sim, BodyDef.BodyType.StaticBody, 10, 3.51f, 1, 1, 0, null);
	}

	private FixtureGroundContactHandler handler(Fixture f, boolean removable) {
		return sim.getContactListener().addHandler(new FixtureGroundContactHandler(f) {
			@Override
			public boolean removeMe() {
				// Only a handler built with removable true asks to be removed, and only once the
				// test sets removeProbe2.
				return removable && removeProbe2;
			}
		});
	}

	@Test
	void beginAndEndReachOnlyTheAppropriateHandler() {
		FixtureGroundContactHandler onProbe = handler(probe, false);
		FixtureGroundContactHandler onLoner = handler(loner, false);
		sim.update(0.01f);
		assertTrue(onProbe.isHitting());
		assertFalse(onLoner.isHitting());

		// At y = 3 the probe's bottom is at 2.5, well clear of the ground, so the next step ends
		// the contact.
		probe.getBody().setTransform(0, 3, 0);
		sim.update(0.01f);
		assertFalse(onProbe.isHitting());
	}

	@Test
	void updateDropsRemovedHandlers() {
		// The probe starts away from the ground, so neither handler has seen a contact when the
		// flagged one is dropped.
		probe.getBody().setTransform(0, 3, 0);
		FixtureGroundContactHandler kept = handler(probe, false);
		FixtureGroundContactHandler dropped = handler(probe, true);
		removeProbe2 = true;
		// This step drops the flagged handler while nothing is touching, so it is already gone
		// when the probe comes back to the ground.
		sim.update(0.01f);

		// Box2D finds the new pair in the first step and begins the contact in the second
		probe.getBody().setTransform(0, 0.49f, 0);
		sim.update(0.01f);
		sim.update(0.01f);
		assertTrue(kept.isHitting());
		assertFalse(dropped.isHitting());
	}
}
