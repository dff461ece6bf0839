/*
 * A point that pulls Camera targets within its far radius while active.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

public interface IAttractor {
    float getNear();

    float getFar();

    Vector2 getPosition();

    boolean isActive();
}
