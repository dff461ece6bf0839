/*
 * Keeps a circular sensor of radius width centred on a moving point and, on each update, picks the
 * best boomerang target among the objects it overlaps. A candidate must be aimable from that point
 * and lie inside the screen rectangle last stored by updateVisibleArea. Among valid candidates, a
 * target on the side given by toRight beats one behind, and ties go to the nearer. targetingTimer
 * counts how long the pick has stayed the same and restarts whenever it changes.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public class TargetingSystem {
	private final float spread;
	private final float width;
	private final Body body;
	private final Fixture sensor;
	private final FixtureFixtureContactHandler<IBoomerangTarget> ch;

	private IBoomerangTarget bestHit = null;
	private boolean toRight = true;
	private Vector2 position = new Vector2();
	private final Vector2 bottomRight = new Vector2();
	private final Vector2 topLeft = new Vector2();

	private final Vector2 returnTargetPos = new Vector2();

	private float targetingTimer = 0.0f;

	// Initializes sensor
	public TargetingSystem(float spread, float width, FC fc, FC[] targets) {
		this.spread = spread;
		this.width = width;

		// Zero-gravity dynamic body that only carries the sensor; update teleports it each frame.
		body = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.DynamicBody, 0.0f, true);

		sensor = Box2DUtils.createCircleFixture(
				body,
				width,
				new Vector2(),
				0.0f, 0.0f,
				fc,
				targets,
				true, this);

		// removeMe always returns false, so the handler lives as long as this object.
		ch = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IBoomerangTarget>(sensor, IBoomerangTarget.class) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
	}

	public void update(float dTime, Vector2 position, boolean toRight) {
		body.setTransform(position, 0);

		this.toRight = toRight;
		this.position.set(position);

		boolean targetUpdated = updateTarget();

		// The timer grows while the pick is unchanged, including staying null, and restarts at 0
		// on any switch.
		if (!targetUpdated)
			targetingTimer += dTime;
		else
			targetingTimer = 0.0f;
	}

	private boolean targetInRange(IBoomerangTarget target) {
		float x = target.getPosition().x;
		float y = target.getPosition().y;

		// The test assumes world y grows upward, so the top edge of the screen has the larger y.
		if (x >= topLeft.x && x <= bottomRight.x && y <= topLeft.y && y >= bottomRight.y) {
			return true;
		} else {
			return false;
		}
	}

	private boolean updateTarget() {
		IBoomerangTarget oldBestHit = bestHit;
		boolean bestCorrectDirection = false;

		bestHit = null;
		float bestDist = -1.0f;


		for (IBoomerangTarget hit : ch.getHits()) {
			float dist2 = hit.getPosition().dst2(position);

			// A target at exactly the same x is on neither side.
			boolean correctDirection = (hit.getPosition().x > position.x && toRight) || (hit.getPosition().x < position.x && !toRight);

			// A correct-side hit replaces a wrong-side one regardless of distance; for example, a
			// target 10 units ahead beats one 2 units behind. A candidate that fails the aim or
			// range check leaves bestHit unchanged, so the next one still gets tried.
			if (bestHit == null || (correctDirection && !bestCorrectDirection) || (correctDirection == bestCorrectDirection && dist2 < bestDist)) {
				if (hit.isAimableAt(position) && targetInRange(hit)) {
					bestHit = hit;
					bestDist = dist2;
					bestCorrectDirection = correctDirection;
				}
			}
		}

		// Identity comparison: keeping the same object counts as unchanged.
		if (oldBestHit != bestHit) {
			return true;
		} else {
			return false;
		}
	}

	public Vector2 obtainTargetPosition() {
		// Requires hasTarget() to be true. The shared vector is overwritten on each call, so
		// callers must copy it if they keep it.
		returnTargetPos.set(bestHit.getPosition());

		return returnTargetPos;
	}

	public void reset() {
		targetingTimer = 0.0f;
	}

	public boolean hasTarget() {
		if (bestHit != null)
			return true;
		else
			return false;
	}

	public IBoomerangTarget getTarget() { // Returns null if no target.
		return bestHit;
	}

	// Returns true if we should go forwards (right), false otherwise (left)
	public boolean getAimingDirection() {
		// Falls back to the facing direction when nothing is targeted.
		if (bestHit != null) {
			if (bestHit.getPosition().x > position.x)
				return true;
			else
				return false;
		} else {
			return toRight;
		}
	}

	public float getTargetingTime() {
		return targetingTimer;
	}

	public void updateVisibleArea(Camera c) {
		topLeft.set(c.getScreenLocationInWorldCoords(0.0f, 0.0f));
		// The screen corner (width, height) maps to the bottom-right world point; the range test
		// uses this stored view until the next call.
		bottomRight.set(c.getScreenLocationInWorldCoords(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
	}
}
