/*
 * Draws a turning gear from three textures repeated in rings around one point: long teeth, twice
 * as many short teeth shifted half a long step, and twelve centre pieces. All pieces are turned by
 * dir. It is a plain helper, not an entity, so the caller must set turnSpeed, call update every
 * frame to advance dir, and call draw.
 */
package entities.deco;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.TextureLoader;

public class Gear {

    public enum Type {
        Big,
        Medium
    }
    private final TextureRegion _long;
    private final TextureRegion _short;
    private final TextureRegion center;
    private final Vector2 position = new Vector2();
    private final Type type;
    private float dir = 0;
    private float turnSpeed = 0;

    public Gear(Vector2 position, Type type) {
        this.position.set(position);
        this.type = type;
        // Any type other than Big takes the default branch. That branch uses medium teeth but
        // reuses the big centre texture.
        switch (type) {
            case Big:
                _long = TextureLoader.loadPacked("entities", "gearBigLong");
                _short = TextureLoader.loadPacked("entities", "gearBigShort");
                center = TextureLoader.loadPacked("entities", "gearBigCenter");
                break;
            default:
                _long = TextureLoader.loadPacked("entities", "gearMediumLong");
                _short = TextureLoader.loadPacked("entities", "gearMediumShort");
                center = TextureLoader.loadPacked("entities", "gearBigCenter");
                break;
        }
    }

    public void draw(SpriteBatch sb) {
        // Big has 9 long teeth and 18 short ones. Medium has 7 long and 14 short.
        int numLong = type == Type.Big ? 9 : 7;
        int numShort = numLong * 2;
        int numCenter = 12;
        // The position is in world units, scaled by 8 to get pixels.
        float px = position.x * 8;
        float py = position.y * 8;
        float d = dir;
        for (int i = 0; i < numLong; i++) {
            DrawUtils.draw(sb, _long, px + _long.getRegionWidth() / 2, py, 0, _long.getRegionHeight() / 2, d);
            // Long teeth are spaced evenly over a full turn. For Big each step is 2π/9, which is
            // 40 degrees.
            d += 2 * (float) Math.PI / numLong;
        }
        // Short teeth start half a long step later. For Big they start at 20 degrees past dir and
        // step 20 degrees, so every other short tooth shares an angle with a long tooth.
        d = dir + (float) Math.PI / numLong;
        for (int i = 0; i < numShort; i++) {
            DrawUtils.draw(sb, _short, px + _short.getRegionWidth() / 2, py, 0, _short.getRegionHeight() / 2, d);
            d += 2 * (float) Math.PI / numShort;
        }
        d = dir;
        for (int i = 0; i < numCenter; i++) {
            DrawUtils.draw(sb, center, px + center.getRegionWidth() / 2, py, 0, center.getRegionHeight() / 2, d);
            d += 2 * (float) Math.PI / numCenter;
        }
    }

    public void setTurnSpeed(float t) {
        this.turnSpeed = t;
    }

    public void update(float dTime) {
        // dir grows without any wrap-around. A negative turnSpeed turns the gear the other way.
        dir += turnSpeed * dTime;
    }
}
