package entities.advancedWalker;

import camera.ICenterOfAttention;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import entities.Entity;

import rail.RailCart;

/**
 * A state that takes over the movement of an AdvancedWalker while it is active.
 */
public abstract class AdvancedWalkerState<W extends AdvancedWalker<?>> {
	
	protected final W e;
	protected boolean isEnabled = false;
	
	public AdvancedWalkerState(W e) {
		this.e = e;
	}
	
	public void onEnter() {
		isEnabled = true;
	}
	
	public void onLeave() {
		isEnabled = false;
	}
	
	/**
	 * @return true if the state is finished and should be left.
	 */
	public abstract boolean update(float dTime);
	
	/**
	 * A state only replaces a state with a lower priority.
	 */
	public abstract float getPriority();
	
	/**
	 * @return the representation drawn instead of the walker's, or null to keep it.
	 */
	public Entity.Representation getRepresentation() {
		return null;
	}
	
	public ICenterOfAttention.CameraStyle getCameraStyle() {
		return ICenterOfAttention.CameraStyle.Platformer;
	}
	
	public float getZoomOffset() {
		return 0;
	}
	
	public float getZoomMultiplicator() {
		return 1;
	}
	
	public float getZoomSpeed() {
		return 1;
	}
	
	protected Body getBody() {
		return e.getBody();
	}
	
	protected Vector2 getPosition() {
		return e.getPosition();
	}
	
	protected RailCart getRailCart() {
		return e.rc;
	}
	
	protected Vector2 getRelativeVelocity() {
		return e.getRelativeVelocity();
	}
}
