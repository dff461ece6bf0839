/*
 * Runs a flying enemy that shuttles between a left and a right point on a kinematic body. When a
 * hero or worm enters its sensor and a one-second recharge has passed, it stops, fires one sting
 * and starts flying again. The behaviour machine sm holds mirrored Right and Left states for each
 * phase. update advances it, keeps facingRight in step with the active state and, only while
 * flying or starting, ticks the recharge timer and triggers the stop. Boomerang hits only start a
 * 0.6 s hit state, shown by the representation's hit animation and the batch restart in draw.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.advancedWalker.AdvancedWalker;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.Timer;
import utils.VisualArea;

public class WaspOld extends Entity<WaspOld.WaspData>
{
	public static class WaspData extends AdvancedWalker.AdvancedWalkerData
	{
		@Element
		private final Vector2 left = new Vector2();
		@Element
		private final Vector2 right = new Vector2();

		public WaspData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Element(name = "left") Vector2 left, @Element(name = "right") Vector2 right)
		{
			super(position, sid);
			// Orders the two points so left has the smaller x; with equal x the arguments are
			// swapped.
			if(left.x < right.x)
			{
				this.left.set(left);
				this.right.set(right);
			}
			else
			{
				this.left.set(right);
				this.right.set(left);
			}
		}
	}

	private class WaspRepresentation extends Representation
	{
		private final Animator animator = new Animator();
		private float hover = 0;

		public WaspRepresentation()
		{
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY()
				{
					return d.position.y;
				}

				@Override
				public float getX()
				{
					return d.position.x;
				}
			}, 3, 3);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c)
		{
			super.draw(sb, c);
			// Bobs with amplitude 1 at rate SPEED, lifted 2 above the body position.
			float dy = (float)Math.cos(hover * SPEED) * 1f;
			float dx = 0;
			Vector2 pp = getPixelPositionTMP(d.position, dx, dy + 2, false);

			if(smHit.isActive("hit"))
			{
				sb.end();
				sb.beginWith(1 - smHit.percentageFinished(), 1);

				animator.draw(sb, pp, !facingRight);

				sb.endWith();
				sb.begin();
			}
			else
				animator.draw(sb, pp, !facingRight);
		}

		@Override
		public void update(float dTime)
		{
			super.update(dTime);
			// Hit has priority over every behaviour animation, then shooting, stopping and
			// starting, with flying as the default.
			if(smHit.isActive("hit"))
			{
				animator.set("waspHit");
			}
			else if(sm.isActive("shootRight") || sm.isActive("shootLeft"))
			{
				animator.set("wasp");
			}
			else if(sm.isActive("stopToShootRight") || sm.isActive("stopToShootLeft"))
			{
				animator.set("waspStop");
			}
			else if(sm.isActive("startToFlyRight") || sm.isActive("startToFlyLeft"))
			{
				animator.set("waspStart");
			}
			else
			{
				animator.set("waspFlying");
			}
			animator.update(dTime);
			hover += dTime;
		}
	}

	/**
	 * SPEED is the cruising velocity and bob rate; ACCEL_SPEED is the speed gained per second away
	 * from the end points, so from 0 speed reaches 7 in about 1.17 s.
	 */
	protected static final float SPEED = 7;
	private static final float ACCEL_SPEED = 6;

	/**
	 * Shared by both flying states and zeroed on each stop to shoot.
	 */
	private float speed = 0;
	private boolean dead = false;
	private boolean facingRight = false;
	private final StateMachine sm = new StateMachine();
	private final StateMachine smHit = new StateMachine();

	/**
	 * Ticks only during flying and starting states, so the one second is counted while moving, not
	 * while stopped or shooting.
	 */
	private final Timer rechargeTimer = new Timer(1);
	private final FixtureFixtureContactHandler<IHitCB> sensorCH;
	/**
	 * Target chosen when the stop is triggered; the shoot states read it on entry, so it must be
	 * set before a shoot state is entered.
	 */
	private IHitCB hero = null;

	public WaspOld(WaspData d)
	{
		super(d, null);

		setRepresentation(new WaspRepresentation());

		/*
		Touchdamage
		 */

		Fixture main = Box2DUtils.createCircleFixture(this.body, 0.4f, 1, 1, FC.Enemy, new FC[] { FC.Hero, FC.Worm }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e)
			{
				super.onBegin(c, a, b, e);
				e.hit(new Vector2(d.position), 10);
			}

			@Override
			public boolean removeMe()
			{
				return dead;
			}
		});

		/*
		Receiving damage
		 */

		Box2DUtils.createCircleFixture(this.body, 0.7f, new Vector2(0, 0), 1, 1, FC.Enemy, new FC[] { FC.Boomerang, FC.Hero }, true, new IBoomerangTarget() {
			@Override
			public Vector2 getPosition()
			{
				return d.position;
			}

			@Override
			public void hit(Boomerang b)
			{
				// Boomerang hits only restart the hit state; no damage is counted here.
				smHit.setState("hit", true);
			}

			@Override
			public boolean isAimableAt(Vector2 fromPosition)
			{
				return true;
			}
		});

		/*
		Behavior
		 */

		sm.addState("flyToRight", new StateMachine.BaseState() {
			@Override
			public String update(float dTime)
			{
				// Within 1 unit of the goal, speed is distance times SPEED with a floor of 0.8,
				// e.g. 0.5 away gives 3.5 and 0.05 away gives 0.8; farther out it rises by 6 per
				// second until it reaches SPEED, possibly passing it by one step. A true result
				// flips to the other point.
				boolean reached = Box2DUtils.moveByVelocity(body, d.right, speed);
				float dst = d.right.dst(d.position);
				if(d.right.dst(d.position) < 1)
					speed = Math.max(0.8f, dst / 1 * SPEED);
				else if(speed < SPEED)
					speed += dTime * ACCEL_SPEED;

				if(reached)
					return "flyToLeft";
				return null;
			}
		});

		sm.addState("flyToLeft", new StateMachine.BaseState() {
			@Override
			public String update(float dTime)
			{
				boolean reached = Box2DUtils.moveByVelocity(body, d.left, speed);
				float dst = d.left.dst(d.position);
				if(d.left.dst(d.position) < 1)
					speed = Math.max(0.8f, dst / 1 * SPEED);
				else if(speed < SPEED)
					speed += dTime * ACCEL_SPEED;

				if(reached)
					return "flyToRight";
				return null;
			}
		});

		sm.addState("stopToShootRight", new StateMachine.TimedState(0.32f, "shootRight") {
			@Override
			public void onEnter()
			{
				// Halts the body and zeroes speed so flying resumes from a standstill after the
				// 0.32 s stop and the shot.
				body.setLinearVelocity(0, 0);
				speed = 0;
			}
		});

		sm.addState("stopToShootLeft", new StateMachine.TimedState(0.32f, "shootLeft") {
			@Override
			public void onEnter()
			{
				body.setLinearVelocity(0, 0);
				speed = 0;
			}
		});

		sm.addState("shootRight", new StateMachine.TimedState(1, "startToFlyRight") {
			@Override
			public String onUpdate(float dTime)
			{
				return null;
			}

			@Override
			public void onLeave()
			{

			}

			@Override
			public void onEnter()
			{
				// Aims at the stored target with atan2 and spawns a sting at the wasp position;
				// the state lasts 1 s before startToFly.
				float dir = (float)Math.atan2(hero.getEntity().getPosition().y - d.position.y, hero.getEntity().getPosition().x - d.position.x);
				SL.get(EntityAssembler.class).assemble(new WaspSting.WaspStingData(new Vector2(d.position), dir));
			}
		});

		sm.addState("shootLeft", new StateMachine.TimedState(1, "startToFlyLeft") {
			@Override
			public String onUpdate(float dTime)
			{
				return null;
			}

			@Override
			public void onLeave()
			{

			}

			@Override
			public void onEnter()
			{
				float dir = (float)Math.atan2(hero.getEntity().getPosition().y - d.position.y, hero.getEntity().getPosition().x - d.position.x);
				SL.get(EntityAssembler.class).assemble(new WaspSting.WaspStingData(new Vector2(d.position), dir));
			}
		});

		sm.addState("startToFlyRight", new StateMachine.TimedState(0.32f, "flyToRight"));
		sm.addState("startToFlyLeft", new StateMachine.TimedState(0.32f, "flyToLeft"));

		sm.setState("flyToRight");

		smHit.addState("notHit", new StateMachine.BaseState());
		// Falls back to notHit after 0.6 s; draw reads its progress.
		smHit.addState("hit", new StateMachine.TimedState(0.6f, "notHit") {

		});

		smHit.setState("notHit");


		/*
		Sensor
		 */

		Fixture sensor = Box2DUtils.createCircleFixture(this.body, 12.4f, 1, 1, FC.Enemy, new FC[] { FC.Hero, FC.Worm }, true, this);
		sensorCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(sensor, IHitCB.class) {
			@Override
			public boolean removeMe()
			{
				return dead;
			}
		});
	}

	@Override
	public void update(float dTime)
	{
		super.update(dTime);
		smHit.update(dTime);
		sm.update(dTime);
		if(sm.isActive("flyToLeft") || sm.isActive("flyToRight") || sm.isActive("startToFlyRight") || sm.isActive("startToFlyLeft"))
		{
			Vector2 vel = body.getLinearVelocity();
			// Facing follows the sign of the x velocity while moving, with zero counting as right.
			facingRight = vel.x >= 0;

			//Stop to shoot if the sensor sees a target and the recharge time is over
			rechargeTimer.update(dTime);
			// Once recharged, hero is cleared each frame until the sensor finds a target; then the
			// timer restarts, only an active flyToRight picks the Right stop (any other state
			// picks Left), and the first sensed target is stored for the shot.
			if(rechargeTimer.isFinished())
			{
				hero = null;
				if(sensorCH.isHitting())
				{
					boolean right = sm.isActive("flyToRight");
					rechargeTimer.reset();
					sm.setState(right ? "stopToShootRight" : "stopToShootLeft");
					hero = sensorCH.getFirstHit();
				}
			}
		}
		else if(sm.isActive("shootRight") || sm.isActive("shootLeft"))
		{
			// During shooting and stopping, facing comes from which mirrored state is active
			// rather than from velocity.
			facingRight = sm.isActive("shootRight");
		}
		else if(sm.isActive("startToFlyRight") || sm.isActive("startToFlyLeft"))
		{
			facingRight = sm.isActive("startToFlyRight");
		}
		else
		{
			facingRight = sm.isActive("stopToShootRight");
		}
	}

	@Override
	protected Body createBody(Vector2 position)
	{
		// Kinematic, so the body moves only by the velocities set in the flying states and does
		// not respond to forces.
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}

	@Override
	public boolean isDead()
	{
		return dead;
	}
}
