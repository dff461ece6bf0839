/*
 * Something the camera follows: position, velocity, follow style, zoom multiplier, offset and
 * speed, a dead flag, plus music choice and time-scale values.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

import music.MusicChoice;

public interface ICenterOfAttention {
    Vector2 getCenterPosition();

    Vector2 getVelocity();

    CameraStyle getCameraStyle();

    float getZoomOffset();

    float getZoomMultiplicator();

    boolean isDead();

    MusicChoice getMusicChoice();

    float getTimeScale();

    float getTimeScaleSpeed();

    float getZoomSpeed();

    enum CameraStyle {
        Platformer, VelocityBased, Simple
    }
}
