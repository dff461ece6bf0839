/*
 * Callback that gives a yes/no collision answer for one Box2D fixture.
 */
package particles;

import com.badlogic.gdx.physics.box2d.Fixture;

public interface CollideWithCallback {
    boolean collide(Fixture f);
}
