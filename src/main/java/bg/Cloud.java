/*
 * One background cloud with a random texture out of three variants, a random horizontal flip and a
 * random speed factor between 1 and 1.5. update drifts it left at a rate that falls with the
 * square of its depth. When it passes leftX it wraps back to rightX. draw places it with a
 * parallax that depends on its depth.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.TextureLoader;

public class Cloud {
    private final Vector2 position = new Vector2();
    private final float darkTint, rightX, leftX, speedMultiplier;
    private final boolean flipX;
    private final TextureRegion main;
    private final int z, width;

    public Cloud(Vector2 position, float rightX, float leftX, int z) {
        this.position.set(position);
        this.z = z;

        this.speedMultiplier = (float)Math.random() / 2 + 1;
        this.rightX = rightX;
        this.leftX = leftX;

        darkTint = MathUtils.random(.9f, 1f);

        String textureName = "cloud";

        int id = MathUtils.random(1, 3);
        textureName += "0" + String.valueOf(id);

        flipX = MathUtils.randomBoolean();
        main = TextureLoader.loadPacked("bg", textureName);
        width = main.getRegionWidth();
    }

    public void draw(SpriteBatch sb, Camera camera) {
        // Stored x is scaled by 8 and shifted by (1 - 1/z) of the camera x. A cloud at depth 10
        // therefore follows 90% of the camera's movement.
        final float x = position.x * 8f + (1 - 1 / (float) z) * camera.getPosition().x;
        final float y = camera.getPosition().y - camera.getPosition().y / (z * 1.5f) + 20 + position.y;
        DrawUtils.draw(sb, main, x, y, flipX);
    }

    public int getZ() {
        return z;
    }

    public void update(float dTime) {
        // At depth 10 with multiplier 1, the cloud drifts 20/100 = 0.2 units per second.
        position.x -= dTime / (Math.pow(z, 2)) * 20 * speedMultiplier;

        if(position.x < leftX) {
            position.x = rightX;
        }
    }
}
