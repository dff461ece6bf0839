/*
 * A script-driven walker that carries a shield, moving left or right on rails under IControllable
 * input at a walking or running speed chosen by script. The scripts also hide or show it through
 * actOn, matched by its sid. A hero sensor hits any hittable body it touches for a fixed 15 and
 * restarts shieldSlamTimer. The representation reads that timer to swing the shield and picks
 * walk, run or idle animations from the cart's relative velocity.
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
import entities.advancedWalker.AdvancedWalker;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.RailCart;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.HideSO;
import script.objects.MovementTypeSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

/**
 * A simpler, script-controlled version of the dummy shield.
 */
public class DumberShield extends AdvancedWalker<DumberShield.DumberShieldData> implements IScriptable, IControllable {

	/**
	 * Draws nothing while hidden is set; the shield region is drawn on top of the body animation,
	 * mirrored by choosing its pivot on the far side when facing left.
	 */
	private class DumberRepresentation extends AdvancedWalkerRepresentation {

		public DumberRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {

				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, .98f, 1.8f);

			animator.set("dumberShieldIdle");
		}

		@Override
		@SuppressWarnings("boxing")
		public void draw(final MySpriteBatch sb, final Camera c) {
			super.draw(sb, c);
			if (!hidden) {
				final Vector2 pp = getPixelPositionTMP(d.position, 0, 8.6f, false);

				// draw the dummy shield
				animator.draw(sb, pp.x, pp.y, !d.facingRight);

				// draw the shield itself, rotated while slamming
				final float ox = d.facingRight ? 3 : -2;
				final float oy = -1.7f + -7.3f;
				final float pivotX = d.facingRight ? -4 : shield.getRegionWidth() + 4;
				final float pivotY = shield.getRegionHeight() / 2;
				float rot = 0;
				// The 0.8 s slam spends its first 10% (0.08 s) easing the shield up to PI/3 and
				// the remaining 0.72 s easing it back to 0, so the swing is quick and the return
				// slow; facing left negates the angle.
				if (!shieldSlamTimer.isFinished()) {
					final float t = shieldSlamTimer.percentageFinished();
					float baseRotScale;
					final float splitTime = 0.1f;
					if (t < splitTime) {
						baseRotScale = EasingUtils.inOutCubic(0, 1f, t / splitTime);
					} else {
						baseRotScale = EasingUtils.inOutCubic(1f, 0f, (t - splitTime) / (1 - splitTime));
					}
					rot = d.facingRight ? 1.f / 3 * MathUtils.PI * baseRotScale : -1.f / 3 * MathUtils.PI * baseRotScale;
				}
				DrawUtils.draw(sb, shield, pp.x + ox, pp.y + oy, pivotX, pivotY, rot);
			}
		}

		@Override
		public void update(final float dTime) {
			super.update(dTime);

			final Vector2 relVel = getRelativeVelocity();
			final boolean moving = Math.abs(relVel.x) > 0.01f;
			// Animations change only while the cart reports ground, so a body in the air keeps
			// whatever animation it last had; the 0.01 threshold treats tiny drift as standing
			// still.
			if (getGroundType() != RailCart.GroundType.None) {
				if (moving) {
					if (movementType == Hero.MovementType.Running) {
						animator.set("dumberRunScared");
					} else {
						animator.set("dumberWalk");
					}
				} else {
					animator.set("dumberShieldIdle");
				}
			}

			animator.update(dTime);
		}

		private final Animator animator = new Animator();
		private final TextureRegion shield = TextureLoader.loadPacked("entities", "dummyShieldShield");
	}

	public static class DumberShieldData extends AdvancedWalkerData {
		@Attribute
		boolean facingRight;

		public DumberShieldData(@Element(name = "position") final Vector2 position,
				@Attribute(name = "facingRight") final boolean facingRight, @Attribute(name = "sid") final long sid) {
			super(position, sid);
			this.facingRight = facingRight;
		}
	};

	@SuppressWarnings("boxing")
	public DumberShield(final DumberShieldData d) {
		super(d, null, new Vector2(0, -0.895f), RailCart.EndBehaviour.DropOff, 8.6f);

		// create solid fixture
		Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160f, 0f, FC.Enemy, new FC[] {FC.Solid}, false, this);

		// set up a sensor
		Fixture heroSensor = Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160f, 0f, FC.Enemy, new FC[] {FC.Hero},
				true, this);
		// Each contact start with a hittable IHitCB deals a fixed 15 from the current position and
		// restarts the slam swing; the handler reports itself removable once isDead is true.
		SL.get(Simulator.class).getContactListener()
				.addHandler(new FixtureFixtureContactHandler<IHitCB>(heroSensor, IHitCB.class) {

					@Override
					public void onBegin(final Contact c, final Fixture fixtureA, final Fixture fixtureB, final IHitCB e) {
						super.onBegin(c, fixtureA, fixtureB, e);
						if (e.canBeHit()) {
							e.hit(new Vector2(d.position), 15f);
							shieldSlamTimer.reset();
						}
					}

					@Override
					public boolean removeMe() {
						return isDead;
					}
				});

		// set representation
		setRepresentation(new DumberRepresentation());
	}

	/**
	 * Restarted by the hit handler and advanced in update; the representation only rotates the
	 * shield while it is unfinished.
	 */
	private final Timer shieldSlamTimer = new Timer(0.8f, true);

	private static final float WALK_SPEED = 4f;
	private static final float RUN_SPEED = 6f;

	boolean isDead = false;

	private boolean left, right; // control
	@SuppressWarnings("unused")
	private boolean actionA;
	@SuppressWarnings("unused")
	private Object actionB;

	private boolean hidden = false; // script
	private Hero.MovementType movementType = Hero.MovementType.Walking; // script

	@Override
	protected Body createBody(final Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}

	@Override
	public void update(final float dTime) {
		super.update(dTime);
		shieldSlamTimer.update(dTime);
	}

	@Override
	public boolean isDead() {
		return this.isDead;
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(final ScriptObject so) {
		final ScriptManager.IPauseScriptHook parentHook = super.actOn(so);
		// Script objects are matched on sid, so each instance reacts only to commands for its own
		// sid; others are ignored after the parent has acted on them.
		if (so instanceof MovementTypeSO) {
			final MovementTypeSO mso = (MovementTypeSO) so;
			if (mso.sid == d.sid) {
				movementType = mso.type;
			}
		} else if (so instanceof HideSO) {
			final HideSO hso = (HideSO) so;
			if (hso.sid == d.sid) {
				hidden = hso.enable;
			}
		}

		return parentHook;
	}

	@Override
	protected float moveXInAir(final float dTime, final float oldVx) {
		return 0;
	}

	@Override
	protected float moveXOnRail() {
		float xSpeed = 0;
		// Right is checked first, so holding both directions moves right at 4 (walking) or 6
		// (running); neither held gives 0 and leaves facing unchanged.
		if (right) {
			d.facingRight = true;
			xSpeed = movementType == Hero.MovementType.Running ? RUN_SPEED : WALK_SPEED;
		} else if (left) {
			d.facingRight = false;
			xSpeed = movementType == Hero.MovementType.Running ? -RUN_SPEED : -WALK_SPEED;
		}
		return xSpeed;
	}

	@Override
	protected float moveY(final float dTime, final float oldVy) {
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
}
