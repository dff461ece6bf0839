/*
 * Drives the hero while it is inside a fluid. onEnter switches the body to the fluid's linear
 * damping, a gravity scale of 0.3 and a frictionless main fixture. It also starts two bubble
 * effects that go away once the state is disabled, attaches a tiny ground sensor with its contact
 * handler and loops the underwater sound; onLeave undoes these and destroys the sensor. Each
 * update checks two ways to die (a hard ground impact or the air timer running out), sets
 * horizontal speed, handles jump pushes and returns true once the point 0.3 above the body leaves
 * the fluid.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;
import entities.fluids.Fluid;
import entities.fluids.Water;

import music.MusicManager;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

public class HeroStateSwimming extends AdvancedWalkerState<Hero> {

	/*
	 * TIMERS
	 */
	private final Timer airTimer = new Timer(8.0f);
	
	/*
	 * FLUID
	 */
	private final Fluid<?> f;
	
	/*
	 * REPRESENTATION
	 */
	private final HeroRepresentation rep;
	private class HeroRepresentation extends Entity.Representation {

		public HeroRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return getPosition().y;
				}
				
				@Override
				public float getX() {
					return getPosition().x;
				}
			}, 0.98f, 1.8f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// Air left falls from 1 to 0 as the air timer runs, so the tint fades from white
			// toward pure blue; halfway through it is (0.5, 0.5, 1).
			float air = 1.0f - airTimer.percentageFinished();
			sb.setColor(air, air, 1.0f, 1.0f);
			// The current batch is ended so the hero is drawn in its own beginWith/endWith pass;
			// afterwards the batch is begun again and the colour reset to white so later drawing
			// is not tinted.
			sb.end();
			sb.beginWith(0.0f, air);
			Vector2 pp = getPixelPositionTMP(getPosition(), 0.0f, 0.0f, false);
			animator.draw(sb, pp, !e.getData().facingRight);
			sb.endWith();
			sb.begin();
			sb.setColor(Color.WHITE);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Idle shows only with no horizontal input and at least 0.8 seconds since the last
			// push, so a recent push keeps the stroke animation playing.
			if (!e.left && !e.right && !(lastPush < 0.8f)) {
				animator.set("heroSwimIdle");
			}
			else {
				animator.set("heroSwimForward");
				// Bubbles and the stroke sound fire only on the step where the frame moves from 1
				// to 2, so once per cycle rather than on every update spent on frame 2.
				if (animator.getFrame() == 2 && lastFrame == 1) {
					ParticleEffect pe = SL.get(ParticleManager.class).add("waterBubble3", getPosition().x, getPosition().y);
					MusicManager.playOmnipresentSound("heroWaterJump1", 0.2f);
					if (!e.getData().facingRight)
						pe.getEmitters().get(0).getAngle().setHigh(-60, 60);
				}
				lastFrame = animator.getFrame();
			}
			animator.update(dTime);
		}
		
		private int lastFrame = 0;
		private final Animator animator = new Animator();

		public void resetAnimation() {
			animator.resetAnimation();
		}
	}
	
	/*
	 * HELPER VALUES
	 */
	private static final float HORIZONTAL_SPEED = 5.0f;
	/**
	 * Cleared by a push and set again only when jump is released, so holding jump gives a single
	 * push.
	 */
	private boolean canPush = true;
	/**
	 * Seconds since the last push; drives both the 0.08 second boost window and the 0.8 second
	 * hold on the stroke animation.
	 */
	private float lastPush = 0.0f;
	private final Timer pushTimer = new Timer(0.1f);
	private ParticleEffect mouthBubbles;
	private ParticleEffect diveBubbles;
	private Fixture groundSensor;
	private BeginEndContactHandler groundCH;
	protected float lastVelocityY;
	
	public HeroStateSwimming(Hero h, Fluid<?> f) {
		super(h);
		this.f = f;
		rep = new HeroRepresentation();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		Vector2 position = getPosition();
		// create particle effect
		if (f instanceof Water)
			SL.get(ParticleManager.class).add("waterSplash2", position.x, position.y+0.6f);
		// set surface variables
		getBody().setLinearDamping(f.getLinearDampening());
		getBody().setGravityScale(0.3f);
		e.main.setFriction(0.0f);
		// start new particle effects
		mouthBubbles = SL.get(ParticleManager.class).add("waterBubble2", position.x, position.y, new ParticleManager.RemoveChecker() {
			// The bubble effects are removed as soon as this state is no longer enabled and are
			// never paused.
			@Override public boolean shouldRemove() { return !isEnabled; }
		}, new ParticleManager.PauseChecker() {
			@Override public boolean isPaused() { return false; }
		});
		diveBubbles = SL.get(ParticleManager.class).add("waterBubble4", position.x, position.y, new ParticleManager.RemoveChecker() {
			@Override public boolean shouldRemove() { return !isEnabled; }
		}, new ParticleManager.PauseChecker() {
			@Override public boolean isPaused() { return false; }
		});
		// reset jump timer
		e.resetApex();
		// add ground sensor
		groundSensor = Box2DUtils.createCircleFixture(getBody(), 0.01f, new Vector2(0, -0.9f), 0.0f, 0.0f, FC.Hero, new FC[]{FC.Solid}, true, null);
		// ground contact handler, removed once the sensor is gone
		groundCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
			// onLeave nulls groundSensor after destroying it, which makes this handler ask to be
			// removed.
			@Override public boolean removeMe() { if (HeroStateSwimming.this.groundSensor == null) return true; return false; }
		});
		lastVelocityY = e.getVelocity().y;
		// music
		MusicManager.playOmnipresentSound("underwater", 0.5f, true);
	}

	@Override
	public void onLeave() {
		super.onLeave();
		Vector2 position = getPosition();
		// create particle effect
		if (f instanceof Water)
			SL.get(ParticleManager.class).add("waterSplash2", position.x, position.y+0.6f);
		// reset body variables
		getBody().setLinearDamping(0.0f);
		getBody().setGravityScale(1.0f);
		Vector2 velocity = getBody().getLinearVelocity();
		// Upward speed is capped at 3 on leaving, while downward speed is kept as is.
		getBody().setLinearVelocity(velocity.x, Math.min(3.0f, velocity.y));
		e.main.setFriction(0.0f);
		// remove ground sensor
		getBody().destroyFixture(groundSensor);
		groundSensor = null;
		// music
		MusicManager.stopSound("underwater");
	}
	
	@Override
	public boolean update(float dTime) {
		Vector2 velocity = getBody().getLinearVelocity();
		
		// die when hitting the ground too fast
		if (groundCH.isHitting() && lastVelocityY < -23.0f) {
			// lastVelocityY holds the velocity stored at the end of the previous update, before
			// this step's contact changed it; hitting ground after sinking at -25 kills, at -20 it
			// does not.
			e.kill(getPosition(), 0.0f);
		}
		
		airTimer.update(dTime);
		if (airTimer.isFinished())
			e.kill(getPosition(), 0.0f);
		
		// if on rail -> leave
		if (getRailCart().isAttached()) {
			getRailCart().leaveRail();
		}
	
		Vector2 position = getPosition();
		
		// moving
		if (e.left) {
			getBody().setLinearVelocity(-HORIZONTAL_SPEED, velocity.y);
			e.getData().facingRight = false;
		}
		else if (e.right) {
			getBody().setLinearVelocity(HORIZONTAL_SPEED, velocity.y);
			e.getData().facingRight = true;
		}
		else {
			// With no input, an impulse of 3000 * dTime against the motion brakes the body (50 at
			// 60 updates per second). Its size does not shrink near zero, so speeds under 0.1 are
			// snapped to 0 to stop it swinging back and forth.
			getBody().applyLinearImpulse(-Math.signum(velocity.x) * 3000.0f * dTime, 0.0f, position.x, position.y, true);
			if (Math.abs(velocity.x) < 0.1f)
				getBody().setLinearVelocity(0.0f, velocity.y);
		}
		
		// push
		if (e.jump && pushTimer.isFinished() && canPush) {
			// A push needs jump held, at least 0.1 seconds since the previous push and a jump
			// release in between.
			pushTimer.reset();
			canPush = false;
			lastPush = 0.0f;
			rep.resetAnimation();
			// particle effect
			SL.get(ParticleManager.class).add("waterBubble1", position.x, position.y);
			MusicManager.playOmnipresentSound("heroWaterJump1", 0.5f);
		}
		if (e.jumpReleased) {
			canPush = true;
		}
		
		pushTimer.update(dTime);
		lastPush += dTime;
		
		// push boost
		velocity = getBody().getLinearVelocity();
		// For the first 0.08 seconds after a push, while jump stays held and the body was not
		// sinking faster than 5, vertical velocity is forced to 8.
		if (lastPush < 0.08f 
				&& e.jump
				&& lastVelocityY > -5.0f) {
			getBody().setLinearVelocity(velocity.x, 8.0f);
		}
		
		// particles
		mouthBubbles.setPosition(position.x * 8.0f, position.y * 8.0f + 3.0f);
		diveBubbles.setPosition(position.x * 8.0f, position.y * 8.0f + 3.0f);
		// Dive bubbles are allowed to finish once sinking is slower than 7, so they only keep
		// streaming during fast descents.
		if (velocity.y > -7.0f) diveBubbles.allowCompletion();
		
		lastVelocityY = velocity.y;
		
		// leave water
		if (f.isIn(position.x, position.y + 0.3f)) {
			// False keeps swimming while the check point is still inside the fluid; true ends the
			// state.
			return false;
		}
		return true;
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public float getPriority() {
		return 0.0f;
	}
}
