/*
 * A thrown projectile entity run by a string-keyed state machine. It launches toward a target at a
 * fixed speed and brakes once it has covered the target distance. It is then pulled back to a
 * return point, where it dies and runs an optional callback. A contact handler on its one circle
 * fixture calls hit on each IBoomerangTarget at most once per boomerang and spawns a particle.
 * deflect() switches from any state to a fixed-speed flight lasting 0.7 seconds, followed by
 * braking. The representation recycles a list of past positions to draw a fading trail and spins
 * the sprite faster as the body speeds up.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.chunks.RectangularChunk;
import entities.factories.EntityAssembler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MyPolygonRenderer;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

public class Boomerang extends Entity<Boomerang.BoomerangData> {

	private class BoomerangRepresentation extends Representation {
		private final TextureRegion base;
		private float rot;
		/**
		 * Holds 16 past positions with index 0 the newest; the vectors are reused every frame
		 * rather than allocated.
		 */
		private final LinkedList<Vector2> lastPositions;
		private final MyPolygonRenderer pr;
		/**
		 * One colour per trail sample: the first three ramp alpha up from 0 so the trail does not
		 * start hard at the sprite, and the rest fade out with an out-quad easing over i/16.
		 */
		private final Color colors[];

		public BoomerangRepresentation() {
			this.rot = 0f;
			this.lastPositions = new LinkedList<Vector2>();
			this.base = TextureLoader.loadPacked("entities", "boomerang");
			this.pr = new MyPolygonRenderer();
			// The callback reads the live position, so the 10.5 by 10.5 area follows the boomerang
			// without being updated.
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 10.5f, 10.5f);
			this.colors = new Color[16];

			for(int i=0; i<16; i++) {
				// Seeding all 16 entries with the spawn position makes the first trail segments
				// zero-length, and keeps the list non-empty, which update's pollLast relies on.
				lastPositions.add(new Vector2(d.position));
				float alpha = EasingUtils.outQuad(1f, 0f, i / 16f);
				if(i<3) {
					alpha = EasingUtils.linear(0f, 1f, i / 3f);
				}
				colors[i] = new Color(1f, 1f, 1f, alpha);
			}
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);

			// The sprite batch must be ended before the polygon renderer draws and restarted
			// afterwards; blending is enabled so the per-vertex alpha of the trail shows.
			sb.end();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,  GL20.GL_ONE_MINUS_SRC_ALPHA);
			pr.setProjectionMatrix(c.getCombinedMatrix());
			pr.begin(MyPolygonRenderer.ShapeType.Filled);

			for(int i=0; i<lastPositions.size()-1; i++) {
				float x1 = lastPositions.get(i).x * 8f;
				float y1 = lastPositions.get(i).y * 8f;
				float x2 = lastPositions.get(i+1).x* 8f;
				float y2 = lastPositions.get(i+1).y* 8f;
				float dir = (float) Math.atan2(y1-y2, x1-x2);

				// Half-widths taper linearly from 3 at the newest sample to 1.5 at the oldest.
				// With 16 samples, segment 0 runs from 3 to 2.9 and segment 14 from 1.6 to 1.5.
				// Each edge point is offset perpendicular to the segment (dir plus a quarter
				// turn).
				float width1 = 3f - ((float)i/(float)(lastPositions.size()-1))*1.5f;
				float width2 = 3f - ((float)(i+1)/(float)(lastPositions.size()-1))*1.5f;
				float lx1 = x1 + (float) Math.cos(dir+Math.PI/2.0)*width1;
				float ly1 = y1 + (float) Math.sin(dir+Math.PI/2.0)*width1;
				float rx1 = x1 - (float) Math.cos(dir+Math.PI/2.0)*width1;
				float ry1 = y1 - (float) Math.sin(dir+Math.PI/2.0)*width1;

				float lx2 = x2 + (float) Math.cos(dir+Math.PI/2.0)*width2;
				float ly2 = y2 + (float) Math.sin(dir+Math.PI/2.0)*width2;
				float rx2 = x2 - (float) Math.cos(dir+Math.PI/2.0)*width2;
				float ry2 = y2 - (float) Math.sin(dir+Math.PI/2.0)*width2;

				// The two triangles form a quad between neighbouring samples; vertex colours blend
				// the alpha of sample i into sample i+1.
				pr.triangle(lx1, ly1, rx1, ry1, lx2, ly2, colors[i], colors[i], colors[i+1]);
				pr.triangle(rx1, ry1, rx2, ry2, lx2, ly2, colors[i], colors[i+1], colors[i+1]);
			}

			pr.end();
			sb.begin();

			// Drawn after the trail so the boomerang sits on top of it.
			Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
			DrawUtils.draw(sb, base, pp.x, pp.y, rot);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Moves the oldest vector to the head and overwrites it with the current position, so
			// the list stays at 16 entries.
			Vector2 next = lastPositions.pollLast();
			next.set(d.position);
			lastPositions.push(next);

			// Spin rate in units per second is 10 plus speed/1.2; at the launch speed of 15 that
			// is 10 + 12.5 = 22.5.
			rot += (10f + body.getLinearVelocity().len() / 1.2f) * dTime;
		}
	}

	public static interface IBoomerangReturnedCB {
		public void onReturn();
	}

	/**
	 * Direction and targettedLength are fixed at construction from the start and target positions.
	 * For start (0,0) and target (3,4), the length is 5 and the direction is atan2(4,3), about
	 * 0.93 rad. targetPosition and returnPosition are stored as passed.
	 */
	public static class BoomerangData extends Entity.EntityData {
		private final IBoomerangReturnedCB returnCB;
		private final Vector2 returnPosition;
		private final float direction, targettedLength;
		private final Vector2 targetPosition;

		public BoomerangData(Vector2 position,Vector2 targetPosition, Vector2 returnPosition, IBoomerangReturnedCB returnCB) {
			super(position, 0);
			this.direction = (float) Math.atan2(targetPosition.y - position.y, targetPosition.x - position.x);
			this.targetPosition = targetPosition;
			this.returnPosition = returnPosition;
			this.returnCB = returnCB;
			this.targettedLength = position.dst(targetPosition);
		}
	}

	static final float INITIAL_SPEED = 15f;
	private static final float DEFLECTED_SPEED = 10f;
	private static final float MAX_RETURN_SPEED = 30f;
	private final StateMachine sm;

	/**
	 * Read only by the returning state, which breaks the boomerang once this exceeds 2.
	 */
	private int returnHitCounter = 0;

	/**
	 * Copy of the spawn point; flying measures the distance travelled from here.
	 */
	private final Vector2 initialPosition = new Vector2();
	/**
	 * Every target already hit; it is not cleared, so a target hit on the way out is not hit again
	 * on the way back.
	 */
	private final List<IBoomerangTarget> hitTargets = new ArrayList<IBoomerangTarget>();
	/**
	 * Set by deflect() just before entering the deflected state, which reads it every frame.
	 */
	private float deflectDirection;

	public Boomerang(BoomerangData d) {
		super(d, null);
		this.setRepresentation(new BoomerangRepresentation());
		sm = new StateMachine();

		this.initialPosition.set(d.position);

		Fixture main = Box2DUtils.createCircleFixture(body, 0.4f, new Vector2(), 1f, 0.5f, FC.Boomerang, new FC[] { FC.Solid, FC.Fluid, FC.Neutral, FC.Enemy, FC.Worm }, true, this);
		// Restitution 1 makes the boomerang bounce off what it touches without losing speed.
		main.setRestitution(1f);
		// The handler reports itself removable once the boomerang is dead.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IBoomerangTarget>(main, IBoomerangTarget.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, IBoomerangTarget e) {
				super.onBegin(c, a, b, e);
				if(!hitTargets.contains(e)) {
					e.hit(Boomerang.this);
					Vector2 curVel = Boomerang.this.body.getLinearVelocity();
					// The hit particle is aligned with the boomerang's current flight direction.
					float dir = (float) Math.atan2(curVel.y, curVel.x);
					SL.get(ParticleManager.class).add("boomerangHit1", d.position.x, d.position.y, dir);
					hitTargets.add(e);
				}
			}

			@Override
			public boolean removeMe() {
				return Boomerang.this.isDead();
			}
		});

		/**
		 * flying state
		 */
		sm.addState("flying", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				/*
				 * Bumerang stops after target is reached or it's out of range.
				 */
				if(d.position.dst(initialPosition) > d.targettedLength) {
					return "stopping";
				}
				return null;
			}
		}, true);

		/**
		 * deflected state. If the bumerang is deflected by sources other than being hit, it'll
		 * fly at a const speed for small amount of time
		 */
		sm.addState("deflected", new StateMachine.TimedState(0.7f, "stopping") {

			@Override
			public String onUpdate(float dTime) {
				Boomerang.this.body.setLinearVelocity((float)Math.cos(deflectDirection) * DEFLECTED_SPEED, (float)Math.sin(deflectDirection)* DEFLECTED_SPEED);
				return null;
			}
			
		});

		/**
		 * stopping state, if the boomerang stops after flying to it's range, it needs to slow down until it returns back.
		 */
		sm.addState("stopping", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				Vector2 curVel = Boomerang.this.body.getLinearVelocity();
				curVel.nor();
				// A constant force of 24 is applied against the direction of motion each frame;
				// once speed drops below 2 the return begins.
				Boomerang.this.body.applyForceToCenter(-curVel.x * 24f, -curVel.y * 24f, true);
				if(Boomerang.this.body.getLinearVelocity().len() < 2f) {
					return "returning";
				}
				return null;
			}
		});

		/**
		 * breaking state, if the boomerang hits too ofen it will vanish with some chunks spawned from it
		 */
		sm.addState("breaking", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				// Both chunks inherit a third of the boomerang's velocity. This state lasts one
				// update and then moves to dead.
				Vector2 vel = new Vector2(Boomerang.this.body.getLinearVelocity().x / 3f, Boomerang.this.body.getLinearVelocity().y / 3f);
				SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(d.position), vel, 20f, "boomerangChunk1", 0.5f, 0.2f, 1f, 1f));
				SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(d.position), vel, 20f, "boomerangChunk2", 0.2f, 0.5f, 1f, 1f));
				return "dead";
			}
		});

		sm.addState("dead", new StateMachine.BaseState() {
			@Override
			public void onEnter() {
				// Runs whether the boomerang arrived home or broke, so the owner is told either
				// way.
				if(d.returnCB != null) {
					d.returnCB.onReturn();
				}
			}
		});

		/**
		 * returning state, this is where the bumerang returns to its return position
		 */
		sm.addState("returning", new StateMachine.BaseState() {
			private float returnTime = 0f;
			@Override
			public void onEnter() {
				// As a sensor the boomerang no longer bounces off anything on the way back.
				main.setSensor(true);
				returnTime = 0f;
			}

			@Override
			public String update(float dTime) {
				returnTime += dTime;
				float dir = (float) Math.atan2(d.returnPosition.y - d.position.y, d.returnPosition.x - d.position.x);
				Vector2 curVel =Boomerang.this.body.getLinearVelocity();
				float dst2 = d.returnPosition.dst2(d.position);

				// Within a squared distance of 0.8 (about 0.89 units), the velocity is pointed
				// straight at the return point with its speed capped at 30, so the boomerang homes
				// in instead of circling.
				if(dst2 < 0.8f) {
					float speed = curVel.len();
					float vx = (float) (Math.min(speed, MAX_RETURN_SPEED) * Math.cos(dir));
					float vy = (float) (Math.min(speed, MAX_RETURN_SPEED) * Math.sin(dir));
					Boomerang.this.body.setLinearVelocity(vx, vy);
				} else {
					// The pull is stronger near the target and grows with time. power =
					// clamp(40/distance, 2, 15), so distance 10 gives 4 and distance 2 clamps to
					// 15. The force is 5·power·(1+2t); at distance 10 after one second that is
					// 5·4·3 = 60.
					float power = MathUtils.clamp(40f / (float)Math.sqrt(dst2), 2f, 15f);
					float fx = (float) Math.cos(dir) * 5f * power * (1f + returnTime * 2f);
					float fy = (float) Math.sin(dir) * 5f * power* (1f + returnTime * 2f);
					Boomerang.this.body.applyForceToCenter(fx, fy, true);
					// Speed is capped at 30 by rescaling the velocity while keeping its direction.
					if(curVel.len() > MAX_RETURN_SPEED) {
						Boomerang.this.body.setLinearVelocity(curVel.x / curVel.len() * MAX_RETURN_SPEED, curVel.y / curVel.len() * MAX_RETURN_SPEED);
					}
				}

				// Arrival means within sqrt(0.2), about 0.45 units. It is checked before the hit
				// counter, so arriving wins over breaking.
				if(d.returnPosition.dst2(d.position) < 0.2f) {
					return "dead";
				}
				if(returnHitCounter > 2) {
					return "breaking";
				}

				return null;
			}
		});

		// Launches at speed 15 along the precomputed direction.
		body.setLinearVelocity((float) Math.cos(d.direction) * INITIAL_SPEED, (float) Math.sin(d.direction) * INITIAL_SPEED);
	}

	/**
	 * False while deflected, stopping or returning.
	 */
	public boolean isFlying() {
		return sm.isActive("flying");
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		Body body = Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0f, true);
		// Bullet mode turns on Box2D continuous collision so this fast, small body does not tunnel
		// through others.
		body.setBullet(true);
		return body;
	}

	@Override
	public boolean isDead() {
		return this.sm.isActive("dead");
	}

	public float getFlyingDirection() {
		// angle() gives degrees in 0..360; converting to radians and subtracting pi yields the
		// direction opposite the velocity. For example, moving along +x gives -pi.
		return this.body.getLinearVelocity().angle() * (float)Math.PI / 180f - (float)Math.PI;
	}

	public Vector2 getTargetPosition() {
		return d.targetPosition;
	}

	public Vector2 getVelocity() {
		return this.body.getLinearVelocity();
	}

	/**
	 * Can interrupt any state, including returning; deflected then hands over to stopping, which
	 * leads to returning again.
	 */
	public void deflect(float direction) {
		this.deflectDirection = direction;
		this.sm.setState("deflected");
	}
}
