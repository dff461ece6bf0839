/*
 * Implements a stationary turret enemy that sits in a hole facing a fixed eight-way direction and
 * fires PoisonSpiderBall projectiles at a hero or wisp inside a circular sensor. Each update
 * advances a string-keyed state machine and then refreshes the prey from two contact handlers that
 * share one sensor fixture. The states (hiding, appear, shooting, decideAgain, hidingAgain) read
 * that prey to decide whether to emerge, fire or retreat. Worm and boomerang fixtures switch the
 * spider to dead unless it is hiding. The representation picks an animation from the active state.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.Wisp;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.hero.IBoomerangTarget;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction8;
import utils.Direction8Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class PoisonSpider extends Entity<PoisonSpider.PoisonSpiderData> {

	public static class PoisonSpiderData extends EntityData {
		
		@Attribute(required = false)
		public final Direction8 dir;
		
		public PoisonSpiderData(@Element(name = "position") Vector2 position,
								@Attribute(name = "dir", required = false) Direction8 dir,
								@Attribute(name = "sid") long sid) {
			super(position, sid);
			
			// A missing dir attribute falls back to Down, so later rotation lookups never receive
			// null.
			this.dir = dir == null ? Direction8.Down : dir;
		}
		
	}
	
	private class PoisonSpiderRepresentation extends Representation {

		private final Animator animator = new Animator();
		private final TextureRegion hole = TextureLoader.loadPacked("entities", "poisonSpiderHole");
		
		public PoisonSpiderRepresentation() {
			
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 2f, 2f);
			
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
		}
		
		@Override
		public void drawFront (MySpriteBatch sb, Camera camera) {
			super.drawFront(sb, camera);
			
			// The hole sits 1.25 units behind the position, opposite the facing direction. Both
			// sprites are rotated a quarter turn (1.5707964 rad) past the facing angle.
			float dir = Direction8Utils.getRotationFromDirection(d.dir);
			Vector2 pp = getPixelPositionTMP(d.position, (float)Math.cos(dir) * -1.25f, (float)Math.sin(dir) * -1.25f, true);
			DrawUtils.draw(sb, hole, pp.x, pp.y, dir + 1.5707964f);

			// In hiding and dead only the empty hole is drawn.
			if (sm.isActive("hiding") || sm.isActive("dead"))
				return;
			
			pp = getPixelPositionTMP(d.position, animator.getWidth() / 2f + (float)Math.cos(dir) * 4f, animator.getHeight() / 2f + (float)Math.sin(dir) * 4f, false);
			animator.draw(sb, pp.x, pp.y, dir + 1.5707964f);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);

			// Animation follows the active state; decideAgain and every other state fall back to
			// the idle loop.
			if (sm.isActive("appear"))
				animator.set("poisonSpiderAppear");
			else if (sm.isActive("hidingAgain"))
				animator.set("poisonSpiderHide");
			else if (sm.isActive("shooting"))
				animator.set("poisonSpiderShoot");
			else 
				animator.set("poisonSpiderIdle");
			
			animator.update(dTime);
			
		}
		
	}
	
	private final StateMachine sm = new StateMachine();
	
	private final FixtureFixtureContactHandler<Hero> sensorHeroCH;
	private final FixtureFixtureContactHandler<Wisp> sensorWispCH;
	
	/**
	 * Hero or wisp currently inside the sensor, or null. It is rewritten after the state machine
	 * runs in update, so states read the value from the previous frame.
	 */
	protected Entity<?> prey;
	
	public PoisonSpider(PoisonSpiderData d) {
		super(d, null);
		
		setRepresentation(new PoisonSpiderRepresentation());
		
		Box2DUtils.createPolygonFixture(body, 2f, 1f, 
				new Vector2(0f, -0.5f), 1f, 1f, FC.Enemy, new FC[]{FC.Hero}, true, this);
		// Turns the body a quarter turn past the facing angle, matching the sprite rotation in
		// drawFront.
		body.setTransform(body.getPosition().x, body.getPosition().y, Direction8Utils.getRotationFromDirection(d.dir) + 1.5707964f);
		
		// Detection circle of radius 10.4, shared by the hero and wisp handlers below.
		Fixture fSensor = Box2DUtils.createCircleFixture(body, 10.4f, 1f, 1f, FC.Enemy, 
				new FC[]{FC.Hero, FC.Wisp}, true, this);
		
		sensorHeroCH = SL.get(Simulator.class).getContactListener().addHandler(
				new FixtureFixtureContactHandler<Hero>(fSensor, Hero.class) {

			@Override
			public boolean removeMe() {
				return sm.isActive("dead");
			}
			
		});
		
		sensorWispCH = SL.get(Simulator.class).getContactListener().addHandler(
				new FixtureFixtureContactHandler<Wisp>(fSensor, Wisp.class) {

			@Override
			public boolean removeMe() {
				return sm.isActive("dead");
			}
			
		});
		
		// A worm kills the spider only while it is out of its hole; hiding makes it immune.
		Box2DUtils.createCircleFixture(body, 0.7f, 
				new Vector2(0f, -0.5f), 0f, 0f, FC.Enemy, new FC[]{FC.Worm}, true, new IWormTarget() {
			
			@Override
			public void hurt(Worm worm) {
				if (!sm.isActive("hiding"))
					sm.setState("dead");
			}
		});
		
		// Boomerangs can aim at the spider only while it is shooting or deciding. Their aim point
		// sits half a unit out along the facing direction.
		Box2DUtils.createCircleFixture(body, 0.5f, 
				new Vector2(0f, -0.5f), 1f, 1f, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
			
			private final Vector2 targetPos = new Vector2();
			
			@Override
			public Vector2 getPosition() {
				targetPos.set(d.position.x, d.position.y);
				targetPos.x += (float)Math.cos(Direction8Utils.getRotationFromDirection(d.dir)) * 0.5f;
				targetPos.y += (float)Math.sin(Direction8Utils.getRotationFromDirection(d.dir)) * 0.5f;
				return targetPos;
			}
			
			@Override
			public void hit(Boomerang boomerang) {
				if (!sm.isActive("hiding"))
					sm.setState("dead");
			}
			
			@Override
			public boolean isAimableAt(Vector2 fromPosition) {
				if (sm.isActive("shooting") || sm.isActive("decideAgain"))
					return true;
				
				return false;
			}
		});
		
		// Initial state: waits until prey exists and lies inside the firing cone, then pops out.
		sm.addState("hiding", new StateMachine.BaseState() {
			
			@Override
			public String update(float dTime) {

				if (prey != null) {
					Vector2 hp = prey.getPosition();
					
					if (goodShootingAngle(hp))
						return "appear";
				}
					
				return null;
			}
		}, true);
		
		// Emerging and retreating each take 0.8 seconds before handing over to shooting or hiding.
		sm.addState("appear", new StateMachine.TimedState(0.8f, "shooting"));
		sm.addState("hidingAgain", new StateMachine.TimedState(0.8f, "hiding"));

		// Fires once per 1.5-second visit: onEnter clears the flag, and the ball leaves once 40%
		// of the time, 0.6 seconds, has passed. Losing the prey cuts the state short to
		// decideAgain.
		sm.addState("shooting", new StateMachine.TimedState(1.5f, "decideAgain") {
			
			private boolean shot = false;
			
			@Override
			public void onEnter() {
				shot = false;
			}
			
			@Override
			public String onUpdate(float dTime) {
				if (prey == null)
					return "decideAgain";
				
				if (!shot && percentageFinished() > 0.4f) {
					shot = true;
					
					Vector2 hp = prey.getPosition();
					float offsetDir = Direction8Utils.getRotationFromDirection(d.dir);
					// The ball spawns one unit out along the facing direction and is aimed from
					// there at the prey's current position. The muzzle particle uses the same
					// point with the facing angle.
					Vector2 shootPos = new Vector2(d.position.x + (float)Math.cos(offsetDir) * 1f,
							d.position.y + (float)Math.sin(offsetDir) * 1f); 

					float dir = (float)Math.atan2(hp.y - shootPos.y, hp.x - shootPos.x);

					SL.get(EntityAssembler.class).assemble(new PoisonSpiderBall.PoisonSpiderBallData(shootPos, dir));
					
					SL.get(ParticleManager.class).add("poisonSpiderShoot1", 
							d.position.x + (float)Math.cos(offsetDir) * 1f, d.position.y + (float)Math.sin(offsetDir) * 1f, offsetDir);
				}
				
				return null;
			}
			
		});

		// After 0.1 seconds it fires again if the prey is still inside the cone, or else retreats
		// through hidingAgain. The timer is reset on every entry.
		sm.addState("decideAgain", new StateMachine.BaseState() {

			private final Timer timer = new Timer(0.1f);
			
			@Override
			public void onEnter() {
				timer.reset();
			}
			
			@Override
			public String update(float dTime) {

				timer.update(dTime);
				
				if (timer.isFinished()) { // wait briefly before re-checking the prey
					if (prey != null) {
						Vector2 hp = prey.getPosition();

						if (goodShootingAngle(hp))
							return "shooting";
					}
				
					return "hidingAgain";
				}
				
				return null;
			}
			
		});
		
		// Terminal state with no transitions; it also makes both sensor handlers ask for removal.
		sm.addState("dead", new StateMachine.BaseState());
	}
	
	/**
	 * Measures the angle from the muzzle point, one unit along the facing direction, to the
	 * target. The target is accepted when that angle lies within 1.1 radians of the reference. The
	 * constants 4.712389 and 1.5707964 add up to 2π, so the reference is the facing angle plus one
	 * full turn.
	 */
	private boolean goodShootingAngle(Vector2 hp) {
		float offsetDir = Direction8Utils.getRotationFromDirection(d.dir);
		Vector2 pos = new Vector2(d.position.x + (float)Math.cos(offsetDir) * 1f,
				d.position.y + (float)Math.sin(offsetDir) * 1f);
		float dir = (float)Math.atan2(hp.y - pos.y, hp.x - pos.x);
		
		if (Math.abs(MathUtils.getSignedAngleDist(dir,  4.712389f + Direction8Utils.getRotationFromDirection(d.dir) + 1.5707964f))
				< 1.1f)
			return true;
		
		return false;
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0f, false);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		sm.update(dTime);
		
		// Hero takes priority: a wisp becomes prey only when no hero touches the sensor, and the
		// prey is cleared once neither does.
		if (sensorHeroCH.isHitting() || sensorWispCH.isHitting()) {
			prey = sensorHeroCH.isHitting() ? sensorHeroCH.getFirstHit() : sensorWispCH.getFirstHit();
		} else
			prey = null;
		
	}
	
	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
}
