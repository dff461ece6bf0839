/*
 * Contract for objects a boomerang can locate, aim at and hit.
 */
package entities.hero;

import com.badlogic.gdx.math.Vector2;

public interface IBoomerangTarget {
	public Vector2 getPosition();

	public boolean isAimableAt(Vector2 heroPosition);

	public void hit(Boomerang boomerang);
}
