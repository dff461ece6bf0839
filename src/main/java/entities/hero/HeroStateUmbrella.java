/*
 * Umbrella-gliding state of the hero. On entry it halves gravity, adds heavy linear damping and
 * attaches a tiny sensor that reports overlapping wind. On leave it restores normal physics and
 * destroys that sensor. Each update pushes the body along the first touched wind's current,
 * applies horizontal steering from the left and right input, tries to latch onto a rail, and
 * returns whether the state stays active.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.Wisp;
import entities.advancedWalker.AdvancedWalkerState;
import entities.wind.Wind;

import music.MusicManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.VisualArea;

public class HeroStateUmbrella extends AdvancedWalkerState<Hero> implements Wisp.IGrabbable {
	private final HeroRepresentation rep = new HeroRepresentation();

	private Fixture windSensor;
	private FixtureFixtureContactHandler<Wind> windCH;

	public HeroStateUmbrella(Hero h) {
		super(h);
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public void onEnter() {
		super.onEnter();

		getBody().resetMassData();
		// Half gravity plus damping of 4 make the hero drift down slowly; onLeave sets them back
		// to 1 and 0.
		getBody().setGravityScale(0.5f);
		getBody().setLinearDamping(4.0f);
		e.resetApex();

		MusicManager.playOmnipresentSound("umbrellaOpen", 1.0f);

		// Tiny circle at the body centre with zero density and friction, filtered to FC.Wind, so
		// it only learns which wind the hero is inside.
		windSensor = Box2DUtils.createCircleFixture(
			getBody(),
			0.01f,
			new Vector2(),
			0.0f, 0.0f,
			FC.Hero,
			new FC[] {FC.Wind},
			true, null
		);

		windCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Wind>(windSensor, Wind.class) {
			@Override
			public boolean removeMe() {
				// onLeave nulls windSensor, which is how this handler asks to be dropped once the
				// state ends.
				if (windSensor == null)
					return true;

				return false;
			}
		});
	}

	@Override
	public void onLeave() {
		super.onLeave();

		getBody().resetMassData();
		getBody().setGravityScale(1.0f);
		getBody().setLinearDamping(0.0f);

		// The fixture is destroyed before the field is nulled; after that, the handler's removeMe
		// returns true.
		getBody().destroyFixture(windSensor);
		windSensor = null;
	}

	@Override
	public boolean update(float dTime) {
		assert(this.isEnabled);

		// Only the first overlapping wind counts; its current at the hero's position is applied as
		// a force at the centre.
		if (windCH.isHitting()) {
			Wind wind = windCH.getFirstHit();

			getBody().applyForceToCenter(wind.getCurrent(e.getPosition(), 7000.0f), true);
		}

		// Right wins when both inputs are held, and the facing flag mirrors the sprite in draw.
		if (e.right) {
			getBody().applyForceToCenter(4000f, 0f, true);
			e.getData().facingRight = true;
		} else if (e.left) {
			getBody().applyForceToCenter(-4000f, 0f, true);
			e.getData().facingRight = false;
		}

		if (!getRailCart().isAttached()) {
			if (!e.shouldLeaveRail() && e.canEnterRail()) {
				boolean justEnteredRail = getRailCart().tryToEnterRail();

				// Entering a rail sets forceActionBRelease and ends the frame early, skipping the
				// actionB check below.
				if (justEnteredRail) {
					e.forceActionBRelease = true;
					return true;
				}
			}
		}

		// A held actionB makes update return false; every other path returns true.
		if (e.actionB)
			return false;

		return true;
	}

	@Override
	public float getPriority() {
		return 2.0f;
	}

	// START IGrabbable

	@Override
	public void startBeingGrabbed() {
		// Does nothing
	}

	@Override
	public void stopBeingGrabbed() {
		// Does nothing
	}

	// END IGrabbable

	private class HeroRepresentation extends Entity.Representation {
		private final Animator animator = new Animator();

		public HeroRepresentation() {
			// The visual area, 0.98 by 1.8, reads the body position through callbacks, so it
			// follows the hero every frame.
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return getPosition().y;
				}

				public float getX() {
					return getPosition().x;
				}
			}, 0.98f, 1.8f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);

			boolean round = false;
			Vector2 pp = getPixelPositionTMP(getPosition(), 0.0f, 6.6f, round);
			animator.draw(sb, pp, !e.getData().facingRight);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			// The same animation is set every frame, so the umbrella pose shows for as long as
			// this state is drawn.
			animator.set("heroUmbrella");
			animator.update(dTime);
		}
	}
}
