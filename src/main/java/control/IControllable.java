/*
 * Callbacks an input source uses to steer an object: it presses and releases two directions and
 * two actions, and it marks the start and end of control.
 */
package control;

import com.badlogic.gdx.math.Vector2;

public interface IControllable {
    void left(boolean on);

    void right(boolean on);

    void actionA(boolean on);

    void actionB(boolean on);

    void onControlStart();

    void onControlEnd();

    Vector2 getPosition();
}
