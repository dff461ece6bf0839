/*
 * Puts the hero into a trance in which a wisp can carry it. onEnter adds a separate trance fixture
 * that collides with solids and enemies, plus a large sensor that wisps can grab through an
 * action-token contact handler. It also turns the normal main fixture into a massless,
 * non-colliding one, and onLeave reverses that swap and destroys both added fixtures. Update only
 * tracks facing, rail velocity and the grab handler, and always returns false. Poses are chosen
 * from the relative velocity, with a separate angry look when toWorm is set.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IActor;
import entities.Wisp;
import entities.advancedWalker.AdvancedWalkerState;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class HeroStateTrance extends AdvancedWalkerState<Hero> implements Wisp.IGrabbable {

	/*
	 * FIXTURES
	 */
	private Fixture mainInTrance;
	/**
	 * Sensor of radius 2 centred 0.8 above the body that only wisps touch; its contacts go to
	 * atch.
	 */
	private Fixture grabConnector;
	
	/*
	 * WISP
	 */
	private boolean isBeingGrabbed;
	
	/*
	 * REPRESENTATION
	 */
	private final HeroRepresentation rep;
	private class HeroRepresentation extends Entity.Representation {

		public HeroRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override public float getY() { return getPosition().y; }
				@Override public float getX() { return getPosition().x; }
			}, 0.98f, 1.8f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// Counts as near-still when squared speed is below 0.1, that is, speed under about
			// 0.32; the flag is passed as the last argument of getPixelPositionTMP.
			boolean round = getBody().getLinearVelocity().len2() < 0.1f;
			if (toWorm) {
				Vector2 pp = getPixelPositionTMP(getPosition(), 0.0f, 8.6f, round);
				animator.draw(sb, pp, !e.getData().facingRight);
				DrawUtils.draw(sb, glowWorm, pp.x - 15, pp.y - 22);
			} else {
				Vector2 pp = getPixelPositionTMP(getPosition(), 0.0f, 8.3f, round);
				animator.draw(sb, pp, !e.getData().facingRight);
				// Uses atch's highlight percentage as the glow alpha, so it relies on atch having
				// been set in onEnter.
				if (atch.isHighlighted()) {
					sb.setColor(1.0f, 1.0f, 1.0f, atch.getHighlightPercentage());
					glowWisp.draw(sb, pp.x, pp.y - 6.0f, !e.getData().facingRight);
					sb.setColor(Color.WHITE);
				}
			}
			
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			Vector2 relVel = getRelativeVelocity();
			// Thresholds are tested in order, so horizontal speed wins: relative velocity (3, -4)
			// gives hanging, while (1, -4) gives falling.
			if (toWorm) {
				animator.set("heroAngry");
			}
			else if (Math.abs(relVel.x) > 5.5f) {
				animator.set("heroInTranceMoving");
				glowWisp.set("heroInTranceMovingGlow");
			}
			else if (Math.abs(relVel.x) > 2.0f) {
				animator.set("heroInTranceHanging");
				glowWisp.set("heroInTranceHangingGlow");
			}
			else if (relVel.y < -1.0f) {
				animator.set("heroInTranceFalling");
				glowWisp.set("heroInTranceFallingGlow");
			}
			else {
				animator.set("heroInTranceIdle");
				glowWisp.set("heroInTranceIdleGlow");
			}
			animator.update(dTime);
			glowWisp.update(dTime);
		}
		
		private final Animator animator = new Animator();
		private final Animator glowWisp = new Animator();
		private final TextureRegion glowWorm = TextureLoader.loadPacked("entities", "heroGlowWorm");
	}
	/**
	 * Selects the angry pose with the worm glow instead of the trance poses and wisp glow.
	 */
	private final boolean toWorm;
	
	public HeroStateTrance(Hero h, boolean toWorm) {
		super(h);
		this.toWorm = toWorm;
		rep = new HeroRepresentation();
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// main fixture
		mainInTrance = Box2DUtils.createPolygonFixture(getBody(), 
				new Vector2[]{new Vector2(-0.44f, -0.4f), new Vector2(0.0f, -0.89f), new Vector2(0.44f, -0.4f),
							  new Vector2(0.44f, 0.9f), new Vector2(-0.44f, 0.9f)}, 0.1f, 1.0f, 
				FC.Hero, new FC[]{FC.Solid, FC.Enemy}, false, e);
		// grab connector
		grabConnector = Box2DUtils.createCircleFixture(getBody(), 2.0f, new Vector2(0.0f, 0.8f),
				0.0f, 0.0f, FC.WispGrab, new FC[]{FC.Wisp}, true, this);
		// create grab token contact handler
		Wisp.IGrabToken grabToken = new Wisp.IGrabToken() {
			// A grabbing wisp attaches to this body 1.3 above its centre, and any actor may act on
			// the token.
			@Override public Body getBody() { return HeroStateTrance.this.getBody(); }
			@Override public float getOffsetX() { return 0.0f; }
			@Override public float getOffsetY() { return 1.3f; }
			@Override public Wisp.IGrabbable getGrabbable() { return HeroStateTrance.this; }
			@Override public boolean canBeActedOn(IActor actor) { return true; }
		};
		atch = SL.get(Simulator.class).getContactListener().addHandler(
				new SimpleActionTokenContactHandler(grabConnector, IActor.class, grabToken));
		// make trance fixture collide with solids and enemies
		Filter f = new Filter();
		// The trance fixture is given the solid-and-enemy mask, and the main fixture an empty
		// mask, so only the trance fixture collides.
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(new FC[]{FC.Solid, FC.Enemy});
		mainInTrance.setFilterData(f);
		// make main fixture not collide anything
		f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(new FC[0]);
		e.main.setFilterData(f);
		// With the main fixture's density at zero, resetMassData recomputes mass so the main
		// fixture adds none.
		e.main.setDensity(0.0f);
		getBody().resetMassData();
		// set special physics data
		getBody().setGravityScale(0.5f);
		getBody().setLinearDamping(1.0f);
	}

	@Override
	public void onLeave() {
		super.onLeave();
		// make main fixture collide with default stuff
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f);
		// Mass moves back to the main fixture: density 120 is restored and the trance fixture is
		// zeroed and given an empty mask before resetMassData and before it is destroyed.
		e.main.setDensity(120.0f);
		// make main in trance not collide anything
		f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(new FC[0]);
		mainInTrance.setFilterData(f);
		mainInTrance.setDensity(0.0f);
		getBody().resetMassData();
		// reset special physics data
		getBody().setGravityScale(1.0f);
		getBody().setLinearDamping(0.0f);
		// remove all special fixtures
		getBody().destroyFixture(grabConnector);
		getBody().destroyFixture(mainInTrance);
	}

	/*
	 * UPDATE
	 */
	private SimpleActionTokenContactHandler atch;

	@Override
	public boolean update(float dTime) {
		assert isEnabled;
		
		// leave rail
		if (isBeingGrabbed && getRailCart().isAttached()) {
			// Being grabbed detaches the hero from any rail cart.
			getRailCart().leaveRail();
		}
		
		// facing
		Vector2 velocity = getBody().getLinearVelocity();
		// The 0.1 dead zone leaves facing unchanged while the body is almost still.
		if (velocity.x > 0.1f) e.getData().facingRight = true;
		if (velocity.x < -0.1f) e.getData().facingRight = false;
		
		// if on rail
		if (getRailCart().isAttached()) {
			// On a rail the cart is advanced with zero input and its absolute velocity drives the
			// body; off the rail the body's own velocity becomes the relative velocity used by the
			// animation.
			getRailCart().calculateVelocities(0.0f, dTime);
			getRelativeVelocity().set(getRailCart().getRelativeVelocity());
			getBody().setLinearVelocity(getRailCart().getAbsoluteVelocity());
		}
		else {
			getRelativeVelocity().set(getBody().getLinearVelocity());
		}
		
		// action token contact handler
		atch.update(dTime);
		
		// This update never ends the trance itself.
		return false;
	}

	@Override
	public void startBeingGrabbed() {
		isBeingGrabbed = true;
	}

	@Override
	public void stopBeingGrabbed() {
		isBeingGrabbed = false;
	}

	@Override
	public float getPriority() {
		return 2.0f;
	}
}
