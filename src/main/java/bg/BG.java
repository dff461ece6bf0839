/*
 * Abstract background that is advanced each frame with the camera and drawn with the camera and
 * the map.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

public abstract class BG {
    public abstract void update(float dTime, Camera c);

    public abstract void draw(SpriteBatch sb, Camera c, Map m);
}
