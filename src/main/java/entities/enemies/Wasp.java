/*
 * Runs a two-hitpoint flying enemy that patrols forward and backward along a list of checkpoints
 * and shoots stings at a hero or worm found by a wide sensor. One dynamic body carries three
 * circle fixtures: touch damage, hit reception and the target sensor. A behaviour state machine
 * drives the wasp, and a separate hit state machine drives the flash; update advances the hit
 * machine first. The nested representation only reads this shared state to pick animations, and
 * the wasp also offers itself to the camera as an attractor.
 */
package entities.enemies;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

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

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.VisualArea;

public class Wasp extends Entity<Wasp.WaspData> implements IAttractingEntity
{
	public static class WaspData extends AdvancedWalker.AdvancedWalkerData
	{
		/**
		 * Patrol points, visited in order and then in reverse; at least one point is needed, since
		 * flying reads index 0 first.
		 */
		@ElementArray
		private final Vector2[] checkpoints;

		public WaspData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @ElementArray(name = "checkpoints") Vector2[] checkpoints)
		{
			super(position, sid);
			this.checkpoints = checkpoints;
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
			// Bobbing offset: the cosine swings between -1 and 1, faster at one hitpoint (rate 10
			// instead of 7), and the extra 2 lifts the sprite above the body position.
			float dy = (float)Math.cos(hover * (hitpoints == 1 ? 10 : 7));
			float dx = 0;
			Vector2 pp = getPixelPositionTMP(d.position, dx, dy + 2, false);

			// While the 0.5 s hit state runs, the batch is restarted with the remaining fraction
			// of that state, so the value passed falls from 1 toward 0; the plain begin afterwards
			// restores normal drawing.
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
			// At one hitpoint every animation switches to its Red variant, e.g. waspFlying becomes
			// waspFlyingRed.
			String suffix = "";
			if(hitpoints == 1)
				suffix = "Red";

			if(sm.isActive("attacking") || sm.isActive("preAttack"))
				animator.set("waspStop" + suffix);
			else if(sm.isActive("postAttack"))
				animator.set("waspStart" + suffix);
			else
				animator.set("waspFlying" + suffix);

			animator.update(dTime);
			hover += dTime;
		}
	}

	private boolean dead = false;
	private boolean facingRight = false;
	private final StateMachine sm = new StateMachine();
	private final StateMachine smHit = new StateMachine();

	/**
	 * Starts at 2; the first boomerang hit leaves 1, which brings red animations, a stronger
	 * flying force and a shorter attack interval, and 0 starts dying.
	 */
	private int hitpoints = 2;

	private int targetIndex = 0;
	private boolean targetingUp = true;

	private final FixtureFixtureContactHandler<IHitCB> sensorCH;

	public Wasp(WaspData d)
	{
		super(d, null);

		setRepresentation(new WaspRepresentation());

		/*
		Touchdamage
		 */

		Fixture main = Box2DUtils.createCircleFixture(this.body, 0.4f, 1, 1, FC.Enemy, new FC[] { FC.Hero, FC.Worm }, true, this);
		// Each contact with a hero or worm fixture calls hit with a copy of the wasp position and
		// 10; the handler asks to be removed once dead is set.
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
				smHit.setState("hit", true);
				hitpoints--;

				// Dying lasts 0.01 s, then the dead state sets dead, which removes both contact
				// handlers and makes isDead true.
				if(hitpoints <= 0)
				{
					sm.setState("dying");
				}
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

		sm.addState("flying", new StateMachine.BaseState() {
			@Override
			public String update(float dTime)
			{
				Vector2 curTarget = d.checkpoints[targetIndex];
				body.setLinearDamping(2.8f);

				// The force grows from 800000 to 900000 at one hitpoint; reached is what advances
				// the patrol below.
				boolean reached = Box2DUtils.moveByForce(body, curTarget, hitpoints == 1 ? 900000 : 800000, dTime, 0.3f);
				facingRight = curTarget.x > d.position.x;

				// With four checkpoints the order is 0,1,2,3,2,1,0,1: stepping past 3 gives 4,
				// reset to max(0,2)=2 and turn down; stepping below 0 gives -1, reset to
				// min(3,1)=1 and turn up. With one checkpoint both resets land on 0.
				if(reached)
				{
					if (targetingUp)
					{
						targetIndex++;
						if (targetIndex >= d.checkpoints.length)
						{
							targetIndex = Math.max(0, targetIndex - 2);
							targetingUp = false;
						}
					}
					else
					{
						targetIndex--;
						if (targetIndex < 0)
						{
							targetIndex = Math.min(d.checkpoints.length - 1, targetIndex + 2);
							targetingUp = true;
						}
					}
				}

				// Any hero or worm inside the 10.4 radius sensor interrupts the patrol.
				if (sensorCH.isHitting())
					return "preAttack";

				return null;
			}
		});

		sm.addState("preAttack", new StateMachine.TimedState(0.3f, "attacking"));

		sm.addState("attacking", new StateMachine.BaseState() {
			private float timer = 1.3f;
			private boolean attacked = false;

			@Override
			public void onEnter()
			{
				// Attack interval is 1 s at one hitpoint, 1.5 s otherwise.
				timer = hitpoints == 1 ? 1f : 1.5f;

				if(sensorCH.isHitting())
				{
					IHitCB target = sensorCH.getFirstHit();
					// Faces and aims at the first sensed target; the sting spawns 0.7 below the
					// wasp with the atan2 angle in radians.
					facingRight = (target.getEntity().getPosition().x > d.position.x);

					float dir = (float)Math.atan2(target.getEntity().getPosition().y - d.position.y, target.getEntity().getPosition().x - d.position.x);
					SL.get(EntityAssembler.class).assemble(new WaspSting.WaspStingData(new Vector2(d.position.x, d.position.y - 0.7f), dir));
					attacked = true;
				}
				else
				{
					attacked = false;
				}
			}

			@Override
			public String update(float dTime)
			{
				// With no sting fired on entry the wasp goes straight to postAttack and then
				// flying; otherwise it waits out the timer and names attacking again for another
				// round.
				if(!attacked)
					return "postAttack";

				if(timer <= 0)
					return "attacking";
				timer -= dTime;
				return null;
			}
		});

		sm.addState("postAttack", new StateMachine.TimedState(0.3f, "flying"));

		sm.addState("dying", new StateMachine.TimedState(0.01f, "dead"));
		sm.addState("dead", new StateMachine.BaseState() {
			@Override
			public void onEnter()
			{
				dead = true;
			}
		});

		sm.setState("flying");

		smHit.addState("noHit", new StateMachine.BaseState(), true);
		smHit.addState("hit", new StateMachine.TimedState(0.5f, "noHit"));

		/*
		Sensor
		 */

		Fixture sensor = Box2DUtils.createCircleFixture(this.body, 10.4f, 1, 1, FC.Enemy, new FC[] { FC.Hero, FC.Worm }, true, this);
		// Kept in a field because flying and attacking query it for targets.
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
	}

	@Override
	protected Body createBody(Vector2 position)
	{
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, true);
	}

	@Override
	public boolean isDead()
	{
		return dead;
	}

	@Override
	public List<IAttractor> getAttractors()
	{
		// Builds a fresh list on each call holding one attractor at the wasp position, near 0 and
		// far 7, inactive once dead.
		return new ArrayList<IAttractor>()
		{{
			add(new IAttractor()
			{
				@Override
				public boolean isActive()
				{
					return !dead;
				}

				@Override
				public Vector2 getPosition()
				{
					return d.position;
				}

				@Override
				public float getNear()
				{
					return 0;
				}

				@Override
				public float getFar()
				{
					return 7;
				}
			});
		}};
	}
}
