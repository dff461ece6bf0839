/*
 * Tests CrushContactHandler in a real Box2D world. A kinematic platform that presses the hero into
 * static ground must crush it, while a light box resting on the hero or a fall from height must
 * not. Each test gets a fresh simulator, ground, hero and handler. The handler never asks to be
 * removed, so it stays registered while crushedWithin steps the world.
 */
package physics;

import static org.junit.jupiter.api.Assertions.*;
import static physics.MyContactListenerTest.box;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CrushContactHandlerTest {
	private Simulator sim;
	private Body hero;
	private CrushContactHandler crush;

	@BeforeAll
	static void box2d() {
		Box2D.init();
	}

	// a hero-sized body (~250 kg) standing on static ground, as Hero registers it (threshold 20000)
	@BeforeEach
	void world() {
		sim = new Simulator();
		box(sim, BodyDef.BodyType.StaticBody, 0, -1, 10, 1, 0, null);
		// The body's half extents are 0.44 by 0.895. Its area is 4 × 0.44 × 0.895 ≈ 1.575, and at
		// density 160 that gives about 252 kg. Its bottom, at 0.9 − 0.895 = 0.005, sits just above
		// the ground's top at y = 0.
		hero = box(sim, BodyDef.BodyType.DynamicBody, 0, 0.9f, 0.44f, 0.895f, 160, null).getBody();
		crush = sim.getContactListener().addHandler(new CrushContactHandler(hero, 20000f) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
	}

	// steps like the game (one isCrushed per step) and tells whether any step crushed
	private boolean crushedWithin(int steps) {
		boolean crushed = false;
		for (int i = 0; i < steps; i++) {
			sim.update(0.01f);
			// isCrushed is read once after each step, and OR-ing keeps a single crushed step in
			// the result.
			crushed |= crush.isCrushed();
		}
		return crushed;
	}

	@Test
	void platformPressingDownOnTheGroundCrushes() {
		// The platform's bottom is at 2.4 − 0.5 = 1.9 and the hero's top is at 0.9 + 0.895 =
		// 1.795. Moving down at 2 per second, the platform closes that gap in about 0.05 s. Box2D
		// does not let contacts slow a kinematic body, so it keeps squeezing the hero.
		Body platform = box(sim, BodyDef.BodyType.KinematicBody, 0, 2.4f, 2, 0.5f, 0, null).getBody();
		platform.setLinearVelocity(0, -2);
		assertTrue(crushedWithin(100));
	}

	@Test
	void lightBodyOnTopDoesNotCrush() {
		// The box is 4 × 0.5 = 4 in area, so at density 10 it weighs about 40 kg, far below the
		// hero's weight.
		box(sim, BodyDef.BodyType.DynamicBody, 0, 2.3f, 2, 0.5f, 10, null);
		assertFalse(crushedWithin(100));
	}

	// a hard landing pushes from one side only
	@Test
	void hardLandingDoesNotCrush() {
		// The handler from world() is removed first, so the one that is read is the new handler
		// with a much lower threshold of 1000. This makes the no-crush result stricter.
		sim.getContactListener().clear();
		crush = sim.getContactListener().addHandler(new CrushContactHandler(hero, 1000f) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
		// The hero starts 20 units up, so it lands at speed and is pushed only by the ground.
		hero.setTransform(0, 20, 0);
		assertFalse(crushedWithin(200));
	}
}
