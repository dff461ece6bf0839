/*
 * An enemy that sits still on the ground, waits until a Hero touches its 8-unit prey sensor,
 * charges for a short time, then leaps toward that prey and hits anything its hitbox touches
 * during the jump. Behaviour runs on two state machines that update advances each frame: sm moves
 * through hiding, charging, jumping and afterJump, and goes to dying and then dead once hitpoints
 * run out; smHit plays a timed hit flash and takes away a hitpoint when it is entered. Contact
 * handlers registered in the constructor supply the ground flag and the prey, and each one reports
 * removal once dead is set. The representation reads both machines to place the spikes and set the
 * tint.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.chunks.CircularChunk;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.hero.IBoomerangTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

/**
 * Thing that tries to jump on the player.
 */
public class Stomper extends Entity<Stomper.StomperData> {
	/**
	 * Applied only while jumping; leaving jumping sets the gravity scale back to zero, and dying
	 * uses 1.
	 */
	protected static final float GRAVITY_SCALE = 0.7f;
	public static class StomperData extends EntityData {
		public StomperData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid) {
			super(position, sid);
		}
	}
	private class StomperRepresentation extends Representation {
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "stomperBase");
		private final TextureRegion trAngry = TextureLoader.loadPacked("entities", "stomperBaseAngry");
		private final TextureRegion spike = TextureLoader.loadPacked("entities", "stomperSpike");
		/**
		 * Spike angle in radians, advanced by rotateSpeed each update.
		 */
		private float spikeRot = 0;
		/**
		 * Distance each spike is pushed out from the centre: 5 when fully out, 0 when retracted.
		 */
		private float stickOutAmount = 0;
		private float rotateSpeed = 0;
		public StomperRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 10.f, 10.f);
		}
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 pp = this.getPixelPositionTMP(d.position, -6.5f, -9.f, false);
			// A dying stomper draws nothing of its own here; the spike chunks spawned in the dying
			// state stand in for it.
			if (sm.isActive("dying")) {
				return;
			}
			
			// Eight spikes spaced a quarter of a half turn apart; for example i=2 gives spikeRot
			// plus pi/2. Each spike is pushed out along its own direction by stickOutAmount.
			for (int i = 0; i < 8; i++) {
				float dir = spikeRot + i*0.7853982f;
				float x = pp.x + 6 - (float)Math.cos(spikeRot)/4;
				float y = pp.y + 6 - (float)Math.sin(spikeRot)/4;
				x += (float)Math.cos(dir)*stickOutAmount;
				y += (float)Math.sin(dir)*stickOutAmount;

				DrawUtils.draw(sb, spike, x, y, dir);
			}
			// During the hit flash the batch is restarted with a value that fades as the timer
			// runs, for example 0.75 at a quarter of the way through; it must be paired with the
			// endWith and begin below.
			if (smHit.isActive("hit")) {
				sb.end();
				sb.beginWith(1-smHit.percentageFinished(), 1.f);
			}
			if (sm.isActive("hiding")) {
				DrawUtils.draw(sb, tr, pp.x, pp.y);
			} else {
				float redComponent = 1.f;//strength of the red tint on the angry base
				
				// The tint is (1, 1-r, 1-r): r=1 removes green and blue entirely. It ramps from 0
				// to 1 while charging and back down while in afterJump.
				if (sm.isActive("charging")) {
					redComponent = sm.percentageFinished();
				} else if (sm.isActive("afterJump")) {
					redComponent = 1.f-sm.percentageFinished();
				}
				sb.setColor(1.f, 1.f-redComponent, 1.f-redComponent, 1.f);
				DrawUtils.draw(sb, trAngry, pp.x, pp.y);
				// Resets the colour so later draws in the same batch are not tinted.
				sb.setColor(Color.WHITE);
			}
			
			if (smHit.isActive("hit")) {
				sb.endWith();
				sb.begin();
			}
		}
		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Spins at 15 rad/s while jumping and stops at once in afterJump; otherwise it slows
			// by 1 rad/s each second, so from 15 it takes 15 s to stop.
			if (sm.isActive("jumping")) {
				rotateSpeed = 15.f;
			} else if (sm.isActive("afterJump")) {
				rotateSpeed = 0.0f;
			} else {
				rotateSpeed = Math.max(0.f, rotateSpeed - dTime*1.f);
			}
			spikeRot += dTime*rotateSpeed;
		
			if (sm.isActive("hiding")) {
				if (!sm.isActive("afterJump")) {
					// Retracts at 5 units per second, so fully out spikes reach 0 after one second
					// and are clamped there.
					stickOutAmount -= dTime*5;
					stickOutAmount = Math.max(0.f, stickOutAmount);
				}
			} else {
				stickOutAmount = 5.f;
				if (sm.isActive("charging")) {
					// Extension follows the charge timer; at 0.2 s of the 0.4 s charge it is 2.5.
					stickOutAmount *= sm.percentageFinished();
				}
			}
		}
	}
	/**
	 * The entity we jump at.
	 */
	protected Entity<?> prey = null;
	private final StateMachine sm = new StateMachine();
	private final Fixture hitbox;
	/**
	 * With 1 hitpoint, the first entry into smHit's hit state sends sm to dying.
	 */
	private int hitpoints = 1;
	private final StateMachine smHit = new StateMachine();
	/**
	 * Paused unless charging or jumping, and removed once dead is set; update moves it with the
	 * body.
	 */
	private final ParticleEffect angryPE;
	public Stomper(StomperData data) {
		super(data, null);
		super.setRepresentation(new StomperRepresentation());
		
		angryPE = SL.get(ParticleManager.class).add("stomperAngry1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
			@Override
			public boolean shouldRemove() {
				return dead;
			}
		}, new ParticleManager.PauseChecker() {
			
			@Override
			public boolean isPaused() {
				if (sm.isActive("charging") || sm.isActive("jumping")) {
					return false;
				}
				return true;
			}
		});
		// The only solid fixture; dying turns it into a sensor so the body falls through the
		// ground.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, 1, 1, FC.Enemy, new FC[] {FC.Solid}, false, this);
		// Starts with no mask bits, so it touches nothing until enableHitbox runs on entering
		// jumping.
		hitbox = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(0.f, -0.4f), 0.f, 0.f, FC.Enemy, new FC[] {}, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(hitbox, IHitCB.class) {

			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, IHitCB target) {
				super.onBegin(contact, fixtureA, fixtureB, target);
				// Passes a copy of the position, so the receiver cannot move this entity by
				// changing the vector.
				target.hit(new Vector2(d.position), 10.f);
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		//reaction to fluid hit
		Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(0.f, -0.4f), 0.f, 0.f, FC.Enemy, new FC[]{FC.Fluid}, true, new IHitCB() {
			
			@Override
			public void hit(Vector2 fromPosition, float force) {
				// Any fluid contact on this sensor starts the hit flash, which costs a hitpoint.
				smHit.setState("hit", true);
			}
			
			@Override
			public Entity<?> getEntity() {
				return Stomper.this;
			}
			
			@Override
			public boolean canBeHit() {
				return true;
			}
		});
		

		// A wider sensor that boomerangs aim at and hit; the reported position sits 0.4 below the
		// centre to match the fixture offset.
		Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0.f, -0.4f), 1.f, 1.f, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
			private final Vector2 targetPos = new Vector2();
			@Override
			public Vector2 getPosition() {
				// The same vector is refilled and returned on every call.
				targetPos.set(d.position.x, d.position.y-0.4f);
				return targetPos;
			}
			
			@Override
			public void hit(Boomerang b) {
				smHit.setState("hit", true);
			}
			
			@Override
			public boolean isAimableAt(Vector2 fromPosition) {
				return !sm.isActive("dying") && !sm.isActive("hiding");
			}
		});
		
		// Pins the body in place; it moves to charging only when grounded and prey is already set.
		sm.addState("hiding", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				body.setLinearVelocity(0, 0);
				if (groundSensorCB.isHitting()) {
					if (prey != null) {
						Vector2 v = Stomper.this.getJumpVector2(prey, true);
						if (v != null) {
							return "charging";
						}
					}
				}
				return null;
			}
		});
		sm.addState("charging", new StateMachine.BaseState() {
			@Override
			protected float percentageFinished() {
				return this.chargeTimer.percentageFinished();
			}
			// 0.4 s charge; its progress also drives the tint and the spike extension.
			private final Timer chargeTimer = new Timer(0.4f);
			@Override
			public String update(float dTime) {
				body.setLinearVelocity(0, 0);
				// Losing the ground or having no prey resets the timer and returns to hiding, so
				// the next charge starts from zero.
				if (groundSensorCB.isHitting() && prey != null) {
					chargeTimer.update(dTime);
					if (chargeTimer.isFinished()) {
						Vector2 v = Stomper.this.getJumpVector2(prey, true);
						if (v != null) {
							// The launch velocity is set before switching state; jumping's onEnter
							// then turns gravity on.
							body.setLinearVelocity(v);
							chargeTimer.reset();
							return "jumping";
						} else {
							chargeTimer.reset();
							return "hiding";
						}
					}
				} else {
					chargeTimer.reset();
					return "hiding";
				}
				return null;
			}
		});
		sm.addState("jumping", new StateMachine.BaseState() {
			// Ignores ground contact for the first 0.5 s, since the ground sensor is still
			// touching at takeoff.
			private final Timer minJumpTimer = new Timer(0.5f);
			@Override
			public void onEnter() {
				SL.get(ParticleManager.class).add("stomperCharge1", d.position.x, d.position.y);
				// The hitbox is live only in this state; onLeave clears its mask and zeroes
				// gravity.
				enableHitbox();

				body.setGravityScale(GRAVITY_SCALE);
				minJumpTimer.reset();
			}
			@Override
			public void onLeave() {
				disableHitbox();
				body.setGravityScale(0);
			}
			@Override
			public String update(float dTime) {
				minJumpTimer.update(dTime);
				if (minJumpTimer.isFinished() && groundSensorCB.isHitting()) {
					return "afterJump";
				}
				return null;
			}
		});
		// Zero-length timed state that goes straight back to charging; zeroing the velocity stops
		// the body sliding after landing.
		sm.addState("afterJump", new StateMachine.TimedState(0, "charging") {
			@Override
			public String onUpdate(float dTime) {
				body.setLinearVelocity(0, 0);
				return null;
			}
		});
		// Lasts 3 s before dead; gravity 1 together with the sensor main fixture lets the body
		// drop through solids.
		sm.addState("dying", new StateMachine.TimedState(3.f, "dead") {
			private boolean spawnedChunks = false;
			@Override
			public void onEnter() {
				main.setSensor(true);
				body.setGravityScale(1.f);
			}
			@Override
			public String onUpdate(float dTime) {
				// Runs once. Four spikes at quarter turns, each jittered by up to 0.2 rad, start
				// 0.7 from a point 0.4 below the centre and move at the body's velocity plus 2
				// along dir+pi/2. For example, dir near pi/2 gives a position offset of (0, 0.3)
				// and an extra velocity of (-2, 0).
				if (!spawnedChunks) {
					Vector2 vel = new Vector2(body.getLinearVelocity());
					for (int i = 0; i < 4; i++) {
						float dir = i*MathUtils.PI/2+MathUtils.randomFloat(-0.2f, 0.2f);
						Vector2 pos = MathUtils.offsetVector2(d.position, 0.7f*(float)Math.cos(dir), 0.7f*(float)Math.sin(dir)-0.4f);
						Vector2 spawnVel = MathUtils.offsetVector2(vel, 2.f*(float)Math.cos(dir+1.5707963267948966), 2.f*(float)Math.sin(dir+1.5707963267948966));
						SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(pos, spawnVel, 5.f, 
								TextureLoader.loadPacked("entities", "stomperSpike"), 0.2f, dir, MathUtils.randomFloat(-0.1f, 0.1f)));
					}
					spawnedChunks = true; 
				}
				return null;
			}
		});
		sm.addState("dead", new StateMachine.BaseState() {
			@Override
			public void onEnter() {
				// Setting dead makes every handler and the particle effect report removal; isDead
				// reads this state instead.
				dead = true;
			}
		});
		sm.setState("hiding");
		
		smHit.addState("noHit", new StateMachine.BaseState(), true);
		smHit.addState("hit", new StateMachine.TimedState(0.5f, "noHit") {

			@Override
			public void onEnter() {
				hitpoints--;
				if (hitpoints <= 0) {
					sm.setState("dying");
				}
			}
		});
		
		
		// Overlaps Solid just below the centre; the states read groundSensorCB.isHitting() to
		// decide whether the body is standing.
		Fixture groundSensor = Box2DUtils.createCircleFixture(body, 0.45f, new Vector2(0.f, -0.2f), 0.f, 0.f, FC.Enemy, new FC[] {FC.Solid}, true, null);
		groundSensorCB = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		
		Fixture preySensor = Box2DUtils.createCircleFixture(body, 8.f, new Vector2(), 0.f, 0.f, FC.Enemy, new FC[] {FC.Hero, FC.Wisp}, true, null);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(preySensor, Hero.class) {

			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero hero) {
				super.onBegin(contact, fixtureA, fixtureB, hero);
				// Prey is set on any Hero contact and is not cleared when that contact ends.
				prey = hero;
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});
	}
	private void disableHitbox() {
		Filter filter = new Filter();
		// Zero mask bits: the hitbox collides with nothing.
		filter.maskBits = 0;
		hitbox.setFilterData(filter);
	}
	private void enableHitbox() {
		Filter filter = new Filter();
		filter.categoryBits = Box2DUtils.getCategory(FC.Enemy);
		filter.maskBits = Box2DUtils.getMask(new FC[] {FC.Hero, FC.Wisp});
		hitbox.setFilterData(filter);	
	}

	private static final float THROW_VELOCITY3 = 12.727272f;
	/**
	 * Asks findThrowAngle for an angle at THROW_VELOCITY3, but launches at 14. NaN means no angle
	 * was found. In that case, if allowPartial is true, it aims straight at the prey with the
	 * angle clamped to between pi/4 and 3pi/4, so the jump always goes upward. For example, prey
	 * level to the right gives atan2 of 0, which clamps to pi/4, giving (9.9, 9.9). The method
	 * returns null only when no angle is found and allowPartial is false.
	 */
	private Vector2 getJumpVector2(Entity<?> prey, boolean allowPartial) {
		float dx = prey.getPosition().x-d.position.x;
		float dy = prey.getPosition().y-d.position.y;
		float angle = MathUtils.findThrowAngle(THROW_VELOCITY3, dx, dy, 16.1f);
		float velocity = 14.f;
		if (!Float.isNaN(angle)) {
			float vx = (float)Math.cos(angle)*velocity;
			float vy = (float)Math.sin(angle)*velocity;
			return new Vector2(vx, vy);
		} else {
			if (allowPartial) {
				angle = (float)Math.atan2(dy, dx); 
				angle = MathUtils.clamp(angle, 0.7853982f, 2.3561945f);
				float vx = (float)Math.cos(angle)*velocity;
				float vy = (float)Math.sin(angle)*velocity;
				return new Vector2(vx, vy);
			} else {
				return null;
			}
		}
	} 
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}
	@Override
	public void update(float dTime) {
		super.update(dTime);
		// sm runs before smHit, so a dying state set by a hit is handled by sm on the next frame.
		sm.update(dTime);
		smHit.update(dTime);
		angryPE.setPosition(d.position.x*8.f,d.position.y*8.f);
	}
	/**
	 * Assigned at the end of the constructor; the states read it only from update, after
	 * construction.
	 */
	private final FixtureGroundContactHandler groundSensorCB;

	@Override
	public boolean isDead() {
		return sm.isActive("dead");
	}
	/**
	 * Drives removal of handlers and particles; isDead does not read it.
	 */
	private boolean dead = false;

}
