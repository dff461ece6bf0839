/*
 * Implements a mine that stays held until released with a velocity. It then arms itself and
 * explodes after 10 s of being active, or earlier if a worm touches it while active. The holder
 * positions it with fixTo and calls release, which starts the sequence fixed → released →
 * activating → active → exploding, advanced by the state machine in update. The representation
 * picks its animation from the current state and speeds up the active animation as the 10 s run
 * out.
 */
package entities.boss.heli;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.VisualArea;

public class HeliMine extends Entity<HeliMine.HeliMineData> {

	private class HeliMineRepresentation extends Representation {

		private final Animator animator = new Animator();

		public HeliMineRepresentation() {
			super();
			// The culling area is 1 by 1 and follows the mine's position.
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override public float getY() { return HeliMine.this.d.position.y; }
				@Override public float getX() { return HeliMine.this.d.position.x; }
			}, 1.0f, 1.0f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 pp = getPixelPositionTMP(HeliMine.this.d.position, 0.0f, 0.0f, false);
			float rot = HeliMine.this.body.getAngle();
			this.animator.draw(sb, pp.x + 6.0f, pp.y + 6.0f, rot);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			if (HeliMine.this.sm.isActive("active")) {
				this.animator.set("heliMineActive");
				// The speed grows with the cube of progress from 1 to 4; halfway through it is 1 +
				// 0.125·3 = 1.375.
				this.animator.setSpeedMultiplier(1.0f + (float)Math.pow(HeliMine.this.sm.percentageFinished(), 3.0f) * 3.0f);
			} else if (HeliMine.this.sm.isActive("activating")) {
				this.animator.set("heliMineActivating");
			} else {
				this.animator.set("heliMineInactive");
			}
			this.animator.update(dTime);
		}

	}

	public static class HeliMineData extends EntityData {

		public HeliMineData(Vector2 position) {
			// Every mine is created with sid 0.
			super(position, 0);
		}

	}

	protected static final float DAMAGE = 1.3f;

	private boolean dead = false;
	private final StateMachine sm = new StateMachine();

	public HeliMine(HeliMineData d) {
		super(d, null);
		setRepresentation(new HeliMineRepresentation());
		float radius = 0.3f;
		// The eight vertices lie at 45° steps on a circle of radius 0.3, with the diagonal ones
		// using r/√2 for both coordinates.
		float s2 = (float)Math.sqrt(2.0);
		Vector2[] v = new Vector2[]{  new Vector2(0.0f, radius), 
									  new Vector2(-radius / s2, radius / s2), 
									  new Vector2(-radius, 0.0f), 
									  new Vector2(-radius / s2, -radius / s2), 
									  new Vector2(0.0f, -radius), 
									  new Vector2(radius / s2, -radius / s2), 
									  new Vector2(radius, 0.0f), 
									  new Vector2(radius / s2, radius / s2)};
		// The solid octagon collides with hero, worm and solid fixtures; with zero restitution,
		// full friction and fixed rotation it lands without bouncing or spinning.
		Fixture main = Box2DUtils.createPolygonFixture(this.body, v, 1.0f, 1.0f, FC.Enemy, new FC[]{FC.Hero, FC.Worm, FC.Solid}, false, this);
		main.setRestitution(0.0f);
		main.setFriction(1.0f);
		this.body.setFixedRotation(true);
		// A larger circle of radius 0.6 carries the worm callback. It is ignored while fixed.
		// While active it damages the worm by DAMAGE and explodes. In any other state it marks the
		// mine dead without explosion particles.
		Box2DUtils.createCircleFixture(this.body, 0.6f, new Vector2(), 0.0f, 0.0f, FC.Enemy, new FC[]{FC.Worm}, true, new IWormTarget() {
			@Override
			public void hurt(Worm worm) {
				if (HeliMine.this.sm.isActive("fixed")) return;
				if (HeliMine.this.sm.isActive("active")) {
					worm.hurt(DAMAGE);
					explode();
				} else {
					demolish();
				}
			}
		});
		this.sm.addState("fixed", new StateMachine.BaseState(), true);
		// Released and activating have zero duration, so each passes on to the next state as soon
		// as its timer is checked.
		this.sm.addState("released", new StateMachine.TimedState(0.0f, "activating"));
		this.sm.addState("activating", new StateMachine.TimedState(0.0f, "active"));
		// An armed mine explodes by itself after 10 s.
		this.sm.addState("active", new StateMachine.TimedState(10.0f, "exploding") {
			@Override public void onEnter() {  }
			@Override public String onUpdate(float dTime) { return null;  }
		});
		this.sm.addState("exploding", new StateMachine.BaseState() {
			@Override public void onEnter() {  explode(); }
		});
	}

	/**
	 * Unlike demolish, this also spawns the explosion particle effect at the mine's position.
	 */
	private void explode() {
		this.dead = true;
		SL.get(ParticleManager.class).add("heliMineExplosion1", this.d.position.x, this.d.position.y);
	}

	private void demolish() {
		this.dead = true;
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1.0f, false);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		this.sm.update(dTime);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public int getZ() {
		return -1;
	}

	Body getBody() {
		return this.body;
	}

	public void fixTo(float x, float y, float rotation) {
		// Velocity is zeroed so motion gained between calls does not carry into the next physics
		// step while the mine is held.
		this.body.setTransform(x, y, rotation);
		this.body.setLinearVelocity(0.0f, 0.0f);
	}

	public void release(Vector2 velocity) {
		this.body.setLinearVelocity(velocity);
		// Starts the arming sequence; a worm touch in the fixed state no longer has any effect.
		this.sm.setState("released");
	}

	@Override
	public boolean isDead() {
		return this.dead;
	}

}
