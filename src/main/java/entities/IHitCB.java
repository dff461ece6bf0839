/*
 * Receiver of a hit from a position with a force, tied to an entity and able to refuse hits.
 */
package entities;

import com.badlogic.gdx.math.Vector2;

public interface IHitCB {
	void hit(Vector2 fromPosition, float force);
	
	Entity<?> getEntity();
	
	boolean canBeHit();
}
