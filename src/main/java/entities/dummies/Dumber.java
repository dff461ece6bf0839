/*
 * A scripted walker that moves along rails using boolean left and right inputs set through
 * IControllable, and that turns a Worm contact into a dying state. moveXOnRail reads the stored
 * inputs and the movement type, and it also updates the persisted facing flag that drawing uses.
 * Script objects carrying this entity's sid switch its movement type or hide its sprite. A hit
 * only queues a DumberStateDying; the next update hands it to tryToEnterState, and that state sets
 * isDead.
 */
package entities.dummies;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import control.IControllable;

import entities.Entity;
import entities.IHitCB;
import entities.advancedWalker.AdvancedWalker;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import rail.RailCart;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.HideSO;
import script.objects.MovementTypeSO;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.VisualArea;

public class Dumber extends AdvancedWalker<Dumber.DumberData> implements IScriptable, IControllable {

	private static final float WALK_SPEED = 4;
	private static final float RUN_SPEED = 6;

	/**
	 * Persisted data that Simple XML builds from the position element and the facingRight and sid
	 * attributes named on the constructor parameters.
	 */
	public static class DumberData extends AdvancedWalkerData {
		@Attribute
		boolean facingRight;
		
		public DumberData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid) {
			super(position, sid);
			this.facingRight = facingRight;
		}
	}
	
	private class DumberRepresentation extends AdvancedWalkerRepresentation {
		
		public DumberRepresentation() {
			// The callbacks read d.position on every call, so the visual area follows the moving
			// entity instead of a snapshot taken here.
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 0.98f, 1.8f);
			animator.set("dumberIdle");
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			// Hiding only skips the sprite; super.draw still runs and the body keeps colliding.
			if(!hidden) {
				Vector2 pp = getPixelPositionTMP(d.position, 0, 8.6f, false);
				animator.draw(sb, pp.x, pp.y, !d.facingRight);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			Vector2 relVel = getRelativeVelocity();
			
			// The clip changes only while grounded, so an airborne body keeps the last one. A
			// horizontal speed within 0.01 of zero counts as standing, and only Running selects
			// the scared run clip.
			if(getGroundType() != RailCart.GroundType.None) {
				if(Math.abs(relVel.x) > 0.01f) {
					if(movementType == Hero.MovementType.Running) {
						animator.set("dumberRunScared");
					}
					else {
						animator.set("dumberWalk");
					}
				}
				else {
					animator.set("dumberIdle");
				}
			}
			
			animator.update(dTime);
		}
		
		private final Animator animator = new Animator();
	}
	
	boolean isDead = false;

	private DumberStateDying dying = null;

	
	public Dumber(DumberData data) {
		this(data, null);
	}

	public Dumber(DumberData data, Entity.IDestroyCallback<Dumber> destroyCallback) {
		super(data, destroyCallback, new Vector2(0, -0.89f), RailCart.EndBehaviour.DropOff, 8.6f);

		// Body outline that collides with Solid; its lowest vertex at y -0.89 matches the offset
		// handed to the superclass above.
		Box2DUtils.createPolygonFixture(body, new Vector2[]{new Vector2(-0.44f, -0.4f), new Vector2(0.0f, -0.89f), new Vector2(0.44f, -0.4f),
		                                                    new Vector2(0.44f, 0.9f), new Vector2(-0.44f, 0.9f)}, 120.0f, 0.0f, FC.Enemy, new FC[] {FC.Solid}, false, this);
		
		// The same outline again, with 0 where the first passes 120, true where it passes false,
		// and filtered to Worm; its hit callback sends those contacts to kill with the hit origin
		// and force.
		Box2DUtils.createPolygonFixture(body, new Vector2[]{new Vector2(-0.44f, -0.4f), new Vector2(0.0f, -0.89f), new Vector2(0.44f, -0.4f),
		                                                    new Vector2(0.44f, 0.9f), new Vector2(-0.44f, 0.9f)}, 0.0f, 0.0f, FC.Enemy, new FC[] {FC.Worm}, true, new IHitCB() {
			@Override
			public void hit(Vector2 fromPosition, float force) {
				kill(fromPosition, force);
			}
			
			@Override
			public Entity<?> getEntity() {
				return Dumber.this;
			}
			
			@Override
			public boolean canBeHit() {
				return true;
			}
		});
		
		setRepresentation(new DumberRepresentation());
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// Entering the dying state waits until here, after super.update, rather than happening
		// inside the hit callback; clearing the field afterwards hands each queued state over only
		// once.
		if(dying != null) {
			tryToEnterState(dying);
			dying = null;
		}
	}
	
	private void kill(Vector2 fromPosition, float force) {
		// A second hit before the next update trips this when assertions are enabled; with them
		// off, the later hit replaces the queued state.
		assert dying == null;
		
		dying = new DumberStateDying(this, fromPosition, force);
	}

	@Override
	public boolean isDead() {
		return isDead;
	}
	
	// ---[Movement Types]---------------------------------------------------------------------------------------------------------------------------------------------------------------

	private boolean left, right, actionA;
	private Object actionB;

	private boolean hidden = false;

	private Hero.MovementType movementType = Hero.MovementType.Walking;
	
	// ---[IScriptable]------------------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		// The parent handles the object first, and its pause hook is returned unchanged; the
		// branches below only add effects for objects whose sid equals this entity's.
		ScriptManager.IPauseScriptHook parentHook = super.actOn(so); 
		
		if(so instanceof MovementTypeSO) {
			MovementTypeSO mso = (MovementTypeSO)so;
			if(mso.sid == d.sid) {
				movementType = mso.type;
			}
		}
		else if(so instanceof HideSO) {
			HideSO hso = (HideSO)so;
			if(hso.sid == d.sid) {
				hidden = hso.enable;
			}
		}
		
		return parentHook;
	}
	
	// ---[AdvancedWalker]---------------------------------------------------------------------

	@Override
	protected float moveXInAir(float dTime, float oldVx) {
		// There is no horizontal steering while airborne: input is ignored and the returned x
		// speed is 0.
		return 0.0f;
	}

	@Override
	protected float moveXOnRail() {
		// Right wins when both directions are held. For example, right while Running gives 6 and
		// left while Walking gives -4. With neither held the speed is 0 and facing stays as it
		// was, and any movement type other than Running uses the walk speed.
		float xSpeed = 0;
		
		if(right) {
			d.facingRight = true;
			xSpeed = movementType == Hero.MovementType.Running ? RUN_SPEED : WALK_SPEED;
		}
		else if(left) {
			d.facingRight = false;
			xSpeed = movementType == Hero.MovementType.Running ? -RUN_SPEED : -WALK_SPEED;
		}
		
		return xSpeed;
	}

	@Override
	protected float moveY(float dTime, float oldVy) {
		return oldVy;
	}

	@Override
	protected boolean shouldLeaveRail() {
		return false;
	}
	
	@Override
	protected boolean canEnterRail() {
		return true;
	}

	// ---[IControllable]--------------------------------------------------------------------

	@Override
	public void left(boolean on) {
		this.left = on;
	}

	@Override
	public void right(boolean on) {
		this.right = on;
	}

	@Override
	public void actionA(boolean on) {
		this.actionA = on;
	}

	@Override
	public void actionB(boolean on) {
		this.actionB = on;
	}
	
	@Override
	public void onControlStart() { }

	@Override
	public void onControlEnd() { }
}
