/*
 * Runs a trap stone that hangs at its starting height, drops onto the hero when the hero enters a
 * separate sensor area, rests on the ground, then winds back up. update steps a four-state
 * machine: Waiting, Falling, OnGround and PullingUp. The kinematic body is driven by setting its
 * velocity, clamped so that it stops exactly at lowY or highY. A static sensor body with a contact
 * handler sets preyFound, which is the only trigger for a fall. The representation reads the same
 * state to choose the base animation and to draw the rope while the stone is away from its top
 * position.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import java.util.LinkedList;
import java.util.List;

import music.MusicManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class FallingStone extends Entity<FallingStone.FallingStoneData> {
	/**
	 * Fall acceleration in world units per second squared; the fall starts at 3 units per second.
	 */
	private static final float FALL_ACCEL = 25;
	/**
	 * Maximum upward speed in world units per second while winding back up.
	 */
	private static final float PULL_UP_VEL = 2;
	
	private enum State {
		Waiting,
		OnGround,
		Falling,
		PullingUp
	}
	private State s = State.Waiting;
	private final Timer onGroundTimer = new Timer(1.4f);
	private float vel = 0;
	/**
	 * Separate static body that holds the hero-detection sensor; destroy removes it along with the
	 * stone.
	 */
	private final Body preySensorBody;
	/**
	 * Written by the sensor contact handler and read by update; it stays true while the hero
	 * remains inside the sensor.
	 */
	protected boolean preyFound;
	
	public static class FallingStoneData extends Entity.EntityData {
		@Element private final Vector2 sensorPosition = new Vector2();
		@Element private final Vector2 sensorSize = new Vector2();
		/**
		 * World y at which the fall ends; move_ shifts it together with the stone.
		 */
		@Attribute private float lowY;
		private final float highY;
		
		public FallingStoneData(@Element(name = "position") final Vector2 position, @Attribute(name = "sid") final long sid,
				@Element(name = "sensorSize") final Vector2 sensorSize, @Element(name = "sensorPosition") final Vector2 sensorPosition,
				@Attribute(name = "lowY") final float lowY) {
			super(position, sid);
			this.sensorPosition.set(sensorPosition);
			this.sensorSize.set(sensorSize);
			this.lowY = lowY;
			// highY is not serialized; it is taken from the saved position, so the stone's stored
			// height is its resting top position.
			this.highY = position.y;
		}
	}
	
	private class FallingStoneRepresentation extends Representation {
		private final Vector2 highPosition = new Vector2();
		private final TextureRegion stone = TextureLoader.loadPacked("entities", "fallingStone");
		private final Animator base = new Animator();
		private final TextureRegion rope = TextureLoader.loadPacked("entities", "fallingStoneRope");
		@Override
		public void drawFront(final MySpriteBatch sb, final Camera c) {
			super.drawFront(sb, c);
			Vector2 pp;
			
			// highPosition is fixed in the constructor, so the base stays at the top even while
			// the stone hangs lower.
			pp = getPixelPositionTMP(highPosition, 0, 8, false);
			base.draw(sb, pp.x, pp.y);
		}
		@Override
		public void draw(final MySpriteBatch sb, final Camera c) {
			super.draw(sb, c);
			Vector2 pp;
			int num;
			
			pp = getPixelPositionTMP(d.position, -8, -9, false);
			DrawUtils.draw(sb, stone, pp.x, pp.y);
			
			// No rope is drawn while Waiting because the stone then sits at the top.
			if(s != State.Waiting) {
				float dist = d.highY - d.position.y;
				// rope segments of 4 pixels each, 8 pixels per world unit
				num = (int) Math.ceil((dist * 8) / 4.f);
				for(int i = 0; i < num; ++i)
					DrawUtils.draw(sb, rope, pp.x + 6, pp.y + 16 + 4*i);
			}
		}
		public FallingStoneRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override public float getY() {
					return d.position.y;
				}
				@Override public float getX() {
					return d.position.x;
				}
			}, 2, 2);
			// Captured once while d.position.y still equals highY.
			highPosition.set(d.position.x, d.highY);
		}
		@Override
		public void update(final float stateTime) {
			super.update(stateTime);
			if(s == State.Falling)
				base.set("fallingStoneBaseFalling");
			else if(s == State.PullingUp)
				base.set("fallingStoneBasePulling");
			else
				base.set("fallingStoneBaseIdle");
			base.update(stateTime);
		}
	}
	
	public FallingStone(final FallingStoneData d) {
		super(d, null);
		setRepresentation(new FallingStoneRepresentation());
		
		// body
		Box2DUtils.createPolygonFixture(body, 2, 2, new Vector2(), 100, 0, FC.Enemy,
				new FC[] { FC.Hero, FC.Enemy, FC.Solid, FC.Chunk, FC.Boomerang }, false, this);
		
		// hero sensor
		preySensorBody = Box2DUtils.createBody(d.sensorPosition, BodyDef.BodyType.StaticBody);
		// Sensor fixture of the configured size that collides only with the hero; a null owner
		// entity means it is not an entity itself.
		Fixture preySensor = Box2DUtils.createPolygonFixture(preySensorBody, d.sensorSize.x, d.sensorSize.y, new Vector2(), 0, 0,
				FC.Enemy, new FC[]{ FC.Hero }, true, null);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(preySensor, Hero.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
				preyFound = true;
			}
			@Override
			public void onEnd(Contact c, Fixture a, Fixture b, Hero e) {
				super.onEnd(c, a, b, e);
				// isHitting is checked so that if the hero still has another contact with the
				// sensor when one contact ends, preyFound stays set.
				if(!isHitting())
					preyFound = false;
			}
			@Override
			public boolean removeMe() {
				// Never removed, because the sensor keeps working for the whole life of the stone.
				return false;
			}
		});
	}
	
	@Override
	public void update(final float dTime) {
		super.update(dTime);
		if(s == State.Waiting) {
			// Also clears any upward velocity left from the last PullingUp step.
			body.setLinearVelocity(0, 0);
			// Because preyFound stays true while the hero stands in the sensor, a stone that
			// returns to Waiting falls again at once.
			if(preyFound) {
				s = State.Falling;
				vel = 3;
			}
		} else if(s == State.OnGround) {
			body.setLinearVelocity(0, 0);
			onGroundTimer.update(dTime);
			if(onGroundTimer.isFinished())
				s = State.PullingUp;
		} else if(s == State.Falling) {
			vel += FALL_ACCEL * dTime;
			float y = d.position.y;
			// Dividing the remaining distance by dTime gives the speed that would reach lowY in
			// exactly this step. For example, y=4, lowY=3.5 and dTime=0.1 give 5, so a vel of 8 is
			// cut to 5 and the stone does not pass lowY.
			float dist = y - d.lowY;
			dist /= dTime;
			if(dist > 0) {
				float vel_ = Math.min(dist, vel);
				body.setLinearVelocity(0, -vel_);
			} else {
				onGroundTimer.reset();
				vel = 0;
				s = State.OnGround;
				// Snaps the body exactly to lowY so that float error from the velocity steps does
				// not build up.
				body.setTransform(d.position.x, d.lowY, 0);
				body.setLinearVelocity(0, 0);
				
				// particles
				SL.get(ParticleManager.class).add("fallingStoneSmash1", d.position.x, d.position.y - 0.9f);
				// sound
				MusicManager.playSound("fallingStone1", 1, d.position);
			}
		} else if(s == State.PullingUp) {
			float y = d.position.y;
			float dist = d.highY - y;
			dist /= dTime;
			if(dist > 0) {
				// The same clamp as in Falling, capped at PULL_UP_VEL, so the last step lands
				// exactly on highY and the next update sees zero distance and switches to Waiting.
				float vel_ = Math.min(dist, PULL_UP_VEL);
				body.setLinearVelocity(0, vel_);
			} else {
				s = State.Waiting;
			}
		}
	}

	@Override
	protected Body createBody(final Vector2 position) {
		// Kinematic, so only the velocities set in update move it; impacts from the hero or ground
		// do not push it.
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}

	@Override
	public void destroy(final boolean silent) {
		super.destroy(silent);
		SL.get(Simulator.class).destroyBody(preySensorBody, silent);
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
	public RailManager.RailCandidate createRC() {
		List<Vector2> l = new LinkedList<Vector2>();
		l.add(new Vector2(d.position.x - 1, d.position.y + 1));
		l.add(new Vector2(d.position.x + 1, d.position.y + 1));
		return SL.get(RailManager.class).new RailCandidate(l, body, d.position, true, true, Rail.Surface.Grass, null, null);
	}
	
	@Override
	public void move_(final float dx, final float dy) {
		super.move_(dx, dy);
		// Keeps the sensor data and landing height in step with the moved stone. Only
		// sensorPosition in the data is shifted here; preySensorBody itself is not moved in this
		// method.
		d.sensorPosition.add(dx, dy);
		d.lowY += dy;
	}

}
