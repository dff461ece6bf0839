/*
 * A boss enemy whose StateMachine loops taunting, charging and stopping until three boomerang hits
 * from behind send it through dying to dead, where it drops a key. A large circular sensor
 * remembers the first hero to touch it; the states read that hero to face, charge past and stop.
 * The states drive movement only through the left and right flags and the active state name, which
 * moveXOnRail turns into a speed. A boomerang hitting the front is deflected and swings the shield
 * through shieldSlamTimer, while the representation reads both the state and that timer to pick
 * animations, fade and tilt the shield.
 */
package entities.boss.dummyShield;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.IControllable;

import entities.IHitCB;
import entities.ISpeaker;
import entities.Key;
import entities.advancedWalker.AdvancedWalker;
import entities.chunks.RectangularChunk;
import entities.deco.Dust;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.hero.IBoomerangTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.RailCart;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

/**
 * Shield-carrying enemy that charges at the hero and can only be hit from behind.
 */
public class DummyShield extends AdvancedWalker<DummyShield.DummyShieldData> implements IScriptable, IControllable, ISpeaker {

	private class DummyRepresentation extends AdvancedWalkerRepresentation {

		public DummyRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {

				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, .98f + 2, 1.8f);

			animator.set("dummyIdle");
		}

		@Override
		@SuppressWarnings("boxing")
		public void draw(final MySpriteBatch sb, final Camera c) {
			super.draw(sb, c);
			if (!hidden) {
				final Vector2 pp = getPixelPositionTMP(d.position, 0, 8.6f, false);

				// draw the dummy shield
				if (sm.isActive("hit")) {
					// During "hit" the batch is restarted with a first argument falling from 1 at
					// the start of the hit to 0 at its end, the body is drawn, then the normal
					// batch is resumed for the shield.
					sb.end();
					sb.beginWith(1 - sm.percentageFinished(), 1);
					animator.draw(sb, pp.x, pp.y, !d.facingRight);
					sb.endWith();
					sb.begin();
				} else {
					animator.draw(sb, pp.x, pp.y, !d.facingRight);
				}

				// draw the shield itself, rotated while slamming or when hit
				if (!sm.isActive("dying") && !sm.isActive("dead")) {
					final float oox = sm.isActive("charging") ? 1 : 0;
					final float ox = d.facingRight ? 3 + oox : -2 - oox;
					final float oy = -1.7f + -7.3f;
					final float pivotX = d.facingRight ? -4 : shield.getRegionWidth() + 4;
					final float pivotY = shield.getRegionHeight() / 2;
					float rot = 0;
					// A deflection slam takes priority over the hit tilt: it rises to PI/3 in the
					// first 0.08 s of 0.8 s and eases back over the rest.
					if (!shieldSlamTimer.isFinished()) {
						final float t = shieldSlamTimer.percentageFinished();
						float baseRotScale;
						final float splitTime = 0.1f;
						if (t < splitTime) {
							baseRotScale = EasingUtils.inOutCubic(0, 1f, t / splitTime);
						} else {
							baseRotScale = EasingUtils.inOutCubic(1f, 0f, (t - splitTime) / (1 - splitTime));
						}
						rot = d.facingRight ? 1.f / 3 * MathUtils.PI * baseRotScale : -1.f / 3 * MathUtils.PI
								* baseRotScale;
					} else if (sm.isActive("hit")) {
						// The hit tilt leans the shield back by PI/10 against the facing: eased in
						// over the first 20% of the 0.9 s state (0.18 s), held, then eased out
						// over the last 20%.
						final float t = sm.percentageFinished();
						float baseRotScale = 1;
						if (t < .2f) {
							baseRotScale = EasingUtils.outQuad(0, 1f, t / .2f);
						} else if (t > 0.8f) {
							baseRotScale = EasingUtils.inOutCubic(1f, 0f, (t - 0.8f) / .2f);
						}
						rot = d.facingRight ? -1.f / 10 * MathUtils.PI * baseRotScale : 1.f / 10 * MathUtils.PI
								* baseRotScale;
					}
					DrawUtils.draw(sb, shield, pp.x + ox, pp.y + oy, pivotX, pivotY, rot);
				}
			}
		}

		@Override
		public void update(final float dTime) {
			super.update(dTime);

			final Vector2 relVel = getRelativeVelocity();
			final boolean moving = Math.abs(relVel.x) > 0.01f;
			if (getGroundType() != RailCart.GroundType.None) {
				// Hit and dying animations win over movement; while moving in any state other than
				// charging or stopping, the current animation is kept, and nothing changes off the
				// ground.
				if (sm.isActive("hit")) {
					animator.set("dummyShieldHit");
				} else if (sm.isActive("dying") || sm.isActive("dead")) {
					animator.set("dummyHitFromBehind");
				} else if (moving) {
					if (sm.isActive("charging")) {
						animator.set("dummyShieldRun");
					} else if (sm.isActive("stopping")) {
						animator.set("dummyShieldSlide");
					}
				} else {
					animator.set("dummyShieldIdle");
				}
			}

			animator.update(dTime);
		}

		private final Animator animator = new Animator();
		private final TextureRegion shield = TextureLoader.loadPacked("entities", "dummyShieldShield");

	}

	public static class DummyShieldData extends AdvancedWalkerData {
		@Attribute
		boolean facingRight;

		public DummyShieldData(@Element(name = "position") final Vector2 position,
				@Attribute(name = "facingRight") final boolean facingRight, @Attribute(name = "sid") final long sid) {
			super(position, sid);
			this.facingRight = facingRight;
		}
	};

	/**
	 * Holds the boss phase; its active state name is read by movement, drawing, animation and the
	 * contact handlers.
	 */
	private final StateMachine sm = new StateMachine();

	/**
	 * Stays null until the proximity sensor first touches a hero; taunting, charging and their
	 * onEnter checks do nothing with it while null.
	 */
	private Hero hero = null;

	/**
	 * Decremented on each entry to "hit"; reaching 0 there sends the machine to "dying", so three
	 * hits from behind finish the fight.
	 */
	private int hitpoints = 3;
	private final Timer shieldSlamTimer = new Timer(0.8f, true);

	/**
	 * 12.5 units per second, the full speed while charging and the start value of the stopping
	 * slowdown.
	 */
	private static final float CHARGE_SPEED = 25.f / 2;

	@SuppressWarnings("boxing")
	public DummyShield(final DummyShieldData d) {
		super(d, null, new Vector2(0, -0.895f), RailCart.EndBehaviour.DropOff, 8.6f);

		// sensor to check if hero is near
		final Fixture sensor = Box2DUtils.createCircleFixture(body, 12.4f, 1f, 1f, FC.Enemy, new FC[] {FC.Hero}, true,
				this);
		// Once a hero is stored, removeMe returns true, so this handler reports itself removable
		// after the first hero contact.
		SL.get(Simulator.class).getContactListener()
				.addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {
					@Override
					protected void onBegin(final Contact c, final Fixture fixtureA, final Fixture fixtureB, final Hero e) {
						hero = e;
					}

					@Override
					public boolean removeMe() {
						if (hero != null) {
							return true;
						} else {
							return false;
						}
					}
				});

		// create solid fixture
		Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160f, 0f, FC.Enemy, new FC[] {FC.Solid}, false, this);

		// set up a sensor
		final Fixture heroSensor = Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160f, 0f, FC.Enemy,
				new FC[] {FC.Hero}, true, this);
		// Contact damage scales with speed: charging at 12.5 hits for 6.25, standing still hits
		// for 0; no damage is dealt while hit, dying or dead.
		SL.get(Simulator.class).getContactListener()
				.addHandler(new FixtureFixtureContactHandler<IHitCB>(heroSensor, IHitCB.class) {

					@Override
					public void onBegin(final Contact c, final Fixture fixtureA, final Fixture fixtureB, final IHitCB e) {
						super.onBegin(c, fixtureA, fixtureB, e);
						if (e.canBeHit() && !(sm.isActive("dying") || sm.isActive("dead") || sm.isActive("hit"))) {
							e.hit(new Vector2(d.position), body.getLinearVelocity().len() / 2);
						}
					}

					@Override
					public boolean removeMe() {
						return sm.isActive("dead");
					}
				});

		// create boomerang target
		Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(0f, 0f), 1f, 1f,
				FC.Enemy, new FC[] {FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {

					private final Vector2 targetPos = new Vector2();

					@Override
					public Vector2 getPosition() {
						targetPos.set(d.position.x, d.position.y);
						return targetPos;
					}

					// The boomerang counts as a hit when it is on the side the shield faces away
					// from, e.g. x below the boss while facing right; otherwise it is deflected at
					// angle PI/4 facing right or 3PI/4 facing left and the shield slam restarts.
					// Hits are only counted through the "hit" state, which may be re-entered.
					@Override
					public void hit(final Boomerang b) {
						// cannot deflect when hitting backside
						final boolean hit = b.getPosition().x < d.position.x && d.facingRight
								|| b.getPosition().x > d.position.x && !d.facingRight;

						// if hit from behind, substract a hitpoint
						if (hit) {
							sm.setState("hit");
						} else {
							// deflect it
							final float deflectDir = d.facingRight ? MathUtils.PI / 4 : MathUtils.PI / 4 * 3;
							b.deflect(deflectDir);
							shieldSlamTimer.reset();
						}
					}

					@Override
					public boolean isAimableAt(final Vector2 fromPosition) {
						// Aiming stays possible through "hit", so the boss remains targetable
						// between hits until dying begins.
						return (!(sm.isActive("dying") || sm.isActive("dead")));
					}
				});

		// create all the states
		// state: taunting
		sm.addState("taunting", new StateMachine.TimedState(2f, "charging") {

			// For its 2 s the taunt turns to face the hero each frame without moving, then hands
			// over to charging.
			@Override
			public String onUpdate(final float dTime) {
				if (hero != null) {
					d.facingRight = hero.getPosition().x > d.position.x;
				}
				return null;
			}
		});

		// state: charging
		sm.addState("charging", new StateMachine.BaseState() {

			private boolean toRight;

			// The direction is fixed once at entry, so the charge keeps going the same way even
			// after the hero jumps over.
			@Override
			public void onEnter() {
				if (hero != null) {
					toRight = hero.getPosition().x > d.position.x;
				}
			}

			// The flags are rewritten every frame so moveXOnRail sees a direction; the stop check
			// only runs on a rail, so a charge through the air keeps going until it lands past the
			// hero.
			@Override
			public String update(final float dTime) {
				// start moving
				if (toRight) {
					right = true;
					left = false;
				} else {
					left = true;
					right = false;
				}

				// once past the hero, switch to stopping state
				// only do this when attached
				if (rc.isAttached() && hero != null)
				{
					if (toRight && hero.getPosition().x < d.position.x) {
						return "stopping";
					} else if (!toRight && hero.getPosition().x > d.position.x) {
						return "stopping";
					}
				}
				return null;
			}
		});

		// state: stopping
		sm.addState("stopping", new StateMachine.TimedState(0.9f, "taunting") {

			// Fires after 0.1 s and resets itself, so dust spawns about ten times during the 0.9 s
			// slide, placed 0.5 ahead on the side of the current x velocity.
			private final Timer t = new Timer(0.1f, new Timer.Delegate() {

				@SuppressWarnings("boxing")
				@Override
				public void fire(final Timer t) {
					if (body.getLinearVelocity().x > 0) {
						SL.get(EntityAssembler.class).assemble(
								new Dust.DustData(MathUtils.offsetVector2(d.position, 0.5f, -0.65f), false));
					} else {
						SL.get(EntityAssembler.class).assemble(
								new Dust.DustData(MathUtils.offsetVector2(d.position, -0.5f, -0.65f), true));

					}
					t.reset();
				}
			});

			@Override
			public String onUpdate(final float dTime) {
				t.update(dTime);
				return null;
			}

			// Clearing both flags here is what stops movement after the slide, since taunting
			// never clears them itself.
			@Override
			public void onLeave() {
				right = left = false;
			};
		});

		// create hit state
		sm.addState("hit", new StateMachine.TimedState(0.9f, "taunting") {

			// Each entry costs one hitpoint, including re-entry while already in "hit".
			@Override
			public void onEnter() {
				--hitpoints;
			}

			// Checked every frame of the hit, so at 0 hitpoints it goes to "dying" on the next
			// update instead of waiting out the 0.9 s.
			@Override
			public String onUpdate(final float dTime) {
				if (hitpoints == 0) {
					return "dying";
				} else {
					return null;
				}
			}
		});

		// create dying state
		sm.addState("dying", new StateMachine.TimedState(1.9f, "dead") {

			// Runs for 1.9 s before "dead"; the shield chunk is thrown forward and up, (1, 1)
			// facing right or (-1, 1) facing left.
			@Override
			public void onEnter() {
				// 1st spawn a chunk where the shield is
				final Vector2 vel = new Vector2(d.facingRight ? 1 : -1, 1);
				SL.get(EntityAssembler.class).assemble(
						new RectangularChunk.RectangularChunkData(new Vector2(d.position.x, d.position.y), vel, 4,
								"dummyShieldShield", 0.2f, 0.7f, 0.6f, 1));
			};
		});

		// create dead state
		sm.addState("dead", new StateMachine.BaseState() {

			// The key is placed 0.5 in front and 1 above the boss, only once, since "dead" has no
			// outgoing transition.
			@Override
			public void onEnter() {
				// spawn the key
				final float offsetX = d.facingRight ? 0.5f : -0.5f;
				SL.get(EntityAssembler.class).assemble(
						new Key.KeyData(new Vector2(d.position.x + offsetX, d.position.y + 1), 555L, false,
								Key.KeyData.Type.Blue, "wonDummyShieldFight"));
			}
		});

		// start taunting
		sm.setState("taunting");

		// set representation
		setRepresentation(new DummyRepresentation());
	}

	boolean isDead = false;

	private boolean left, right; // control
	private boolean actionA;
	private Object actionB;
	private int z = 0;

	private boolean hidden = false; // script

	@Override
	protected Body createBody(final Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}

	@Override
	public void update(final float dTime) {
		super.update(dTime);
		// The state machine runs after the walker update and before the slam timer, so transitions
		// take effect on the next movement step.
		sm.update(dTime);
		shieldSlamTimer.update(dTime);
	}

	@Override
	public boolean isDead() {
		return isDead;
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(final ScriptObject so) {
		final ScriptManager.IPauseScriptHook parentHook = super.actOn(so);

		return parentHook;
	}

	@Override
	protected float moveXInAir(final float dTime, final float oldVx) {
		// Unlike a plain walker, steering continues in the air, so a charge that leaves a ledge
		// keeps its speed.
		return moveXOnRail();
	}

	@Override
	protected float moveXOnRail() {
		float xSpeed = 0;

		float baseSpeed = 0;
		// States other than charging and stopping give a base speed of 0, so taunting, hit and
		// dead stand still even if a flag is set.
		if (sm.isActive("charging")) {
			baseSpeed = CHARGE_SPEED;
		} else if (sm.isActive("stopping")) {
			// The slide eases out from 12.5 to 0 over 0.9 s; anything below 0.1 snaps to 0 to end
			// drift at the tail.
			baseSpeed = EasingUtils.outQuad(CHARGE_SPEED, 0, sm.percentageFinished());
			if (baseSpeed < 0.1f) {
				baseSpeed = 0;
			}
		}

		if (right) {
			d.facingRight = true;
			xSpeed = baseSpeed;
		} else if (left) {
			d.facingRight = false;
			xSpeed = -baseSpeed;
		}

		// roll down slopes while dying
		if (sm.isActive("dying") && rc.isAttached()) {
			if (rc.getGroundType() == RailCart.GroundType.LeftSlope) {
				xSpeed = -3;
			} else if (rc.getGroundType() == RailCart.GroundType.RightSlope) {
				xSpeed = 3;
			}
		}
		return xSpeed;
	}

	@Override
	protected float moveY(final float dTime, final float oldVy) {
		// Vertical velocity is passed through untouched, leaving gravity to the physics body.
		return oldVy;
	}

	@Override
	protected boolean shouldLeaveRail() {
		return false;
	}

	@Override
	public void left(final boolean on) {
		left = on;
	}

	@Override
	public void right(final boolean on) {
		right = on;
	}

	@Override
	public void actionA(final boolean on) {
		actionA = on;
	}

	@Override
	public void actionB(final boolean on) {
		actionB = on;
	}

	@Override
	public void onControlStart() {}

	@Override
	public void onControlEnd() {}

	@Override
	protected boolean canEnterRail() {
		return true;
	}

	@Override
	public Vector2 getSpeechbubbleTip() {
		// A new vector 1.3 above the body center on every call.
		return new Vector2(d.position.x, d.position.y + 1.3f);
	}

	@Override
	public boolean isFacingRight() {
		return d.facingRight;
	}

	@Override
	public int getZ() {
		// Always 0, since nothing in this class changes z.
		return z;
	}

}
