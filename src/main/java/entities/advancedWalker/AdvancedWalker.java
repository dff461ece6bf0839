package entities.advancedWalker;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import rail.RailCart;
import rail.RailManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;

import servicelocator.SL;

import utils.Box2DUtils;

/**
 * An Entity that walks on the rails with its RailCart and flies through the air otherwise.
 * While an AdvancedWalkerState is active, the state moves the walker and may replace its representation.
 */
public abstract class AdvancedWalker<Data extends AdvancedWalker.AdvancedWalkerData> extends Entity<Data> implements IScriptable {
	
	protected RailCart rc;
	protected AdvancedWalkerState<?> state = null;
	protected RailCart.GroundType gt = RailCart.GroundType.None;
	protected float apexY;
	protected boolean justLanded = false;
	protected boolean justLeftState = false;
	private final Vector2 relativeVelocity = new Vector2();
	
	/**
	 * @param offsetY the y-offset (pixels) the walker is drawn with
	 */
	public AdvancedWalker(Data d, IDestroyCallback<?> dcb, Vector2 railCartOffset, RailCart.EndBehaviour eb, float offsetY) {
		this(d, dcb, railCartOffset, eb, offsetY, 0);
	}
	
	/**
	 * @param edgeThreshold horizontal distance to the ends of the rail below which the RailCart reports being at an edge
	 */
	public AdvancedWalker(Data d, IDestroyCallback<?> dcb, Vector2 railCartOffset, RailCart.EndBehaviour eb, float offsetY, float edgeThreshold) {
		super(d, dcb);
		rc = SL.get(RailManager.class).requestCart(body, railCartOffset, eb, edgeThreshold);
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}
	
	@Override
	public void destroy(boolean silent) {
		rc.dispose();
		super.destroy(silent);
	}
	
	/**
	 * @return the speed along the rail while attached to it
	 */
	protected abstract float moveXOnRail();
	
	protected abstract float moveXInAir(float dTime, float oldVx);
	
	/**
	 * Called every frame, on the rail too; the result is used in the air.
	 */
	protected abstract float moveY(float dTime, float oldVy);
	
	protected abstract boolean shouldLeaveRail();
	
	protected abstract boolean canEnterRail();
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		rc.cleanup();
		justLanded = false;
		justLeftState = false;
		
		if (state != null) {
			if (state.update(dTime)) {
				leaveState();
				justLeftState = true;
			}
			return;
		}
		
		float oldVx = body.getLinearVelocity().x;
		float vy = moveY(dTime, body.getLinearVelocity().y);
		if (rc.isAttached() && shouldLeaveRail()) {
			rc.leaveRail();
		}
		
		if (rc.isAttached()) {
			rc.calculateVelocities(moveXOnRail(), dTime);
			relativeVelocity.set(rc.getRelativeVelocity());
			body.setLinearVelocity(rc.getAbsoluteVelocity());
			gt = rc.isAttached() ? rc.getGroundType() : RailCart.GroundType.None;
			apexY = d.position.y;
		} else {
			float vx = moveXInAir(dTime, oldVx);
			body.setLinearVelocity(vx, vy);
			relativeVelocity.set(vx, vy);
			gt = RailCart.GroundType.None;
			apexY = Math.max(apexY, d.position.y);
			if (!shouldLeaveRail() && canEnterRail()) {
				justLanded = rc.tryToEnterRail();
			}
		}
	}
	
	/**
	 * Enters the given state if there is none or if it has a strictly higher priority than the current one.
	 */
	public void tryToEnterState(AdvancedWalkerState<?> s) {
		if (state != null && s.getPriority() <= state.getPriority()) return;
		leaveState();
		state = s;
		s.onEnter();
	}
	
	protected void leaveState() {
		if (state == null) return;
		state.onLeave();
		state = null;
	}
	
	/**
	 * @return the velocity relative to the ground. This is a MUTABLE Vector2.
	 */
	public Vector2 getRelativeVelocity() {
		return relativeVelocity;
	}
	
	/**
	 * @return the ground below, None when in the air.
	 */
	public RailCart.GroundType getGroundType() {
		return gt;
	}
	
	Body getBody() {
		return body;
	}
	
	@Override
	public Representation getRepresentation() {
		if (state != null && state.getRepresentation() != null) return state.getRepresentation();
		return super.getRepresentation();
	}
	
	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		return null;
	}
	
	public static class AdvancedWalkerData extends EntityData {
		public AdvancedWalkerData(Vector2 position, long sid) {
			super(position, sid);
		}
	}
	
	public abstract class AdvancedWalkerRepresentation extends Representation {
	}
}
