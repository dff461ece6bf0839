/*
 * Manages one horizontal band of clouds described by a CloudStripData. The data gives the band's
 * vertical centre, height, width and cloudiness, plus a count of clouds still to create. The first
 * update spawns that many clouds using the camera's current zoom and screen width and brings the
 * count down to zero. Later updates only move the existing clouds, and draw renders them in the
 * order they were spawned.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Attribute;

//not serializable
public class CloudStrip {
    public static class CloudStripData {
        @Attribute
        private final float y, height, width, cloudiness;

        private int amount;

        public CloudStripData(@Attribute(name = "y") float y, @Attribute(name = "height") float height, @Attribute(name = "width") float width, @Attribute(name = "cloudiness") float cloudiness) {
            this.y = y;
            this.height = height;
            this.width = width;
            this.cloudiness = cloudiness;

            // The count grows more slowly than the width. Width 63 with cloudiness 1 gives 1^0.3 *
            // 63 * 0.3 = 18.9, rounded to 19 clouds.
            amount = Math.round((float) Math.pow(width / 63f, 0.3f) * 63f * cloudiness * 0.30f);
        }
    }

    private final CloudStripData data;

    private final List<Cloud> clouds = new ArrayList<>();

    public CloudStrip(CloudStripData data) {
        this.data = data;
    }

    public void update(float dTime, Camera c) {
        // Spawning uses up amount on the shared data object, so any other CloudStrip built from
        // the same data would spawn none.
        while(data.amount > 0) {
            //depth
            int z = MathUtils.random(10, 20);

            float higherY = data.y + data.height / 2;
            float lowerY = data.y - data.height / 2;
            float spawnY = MathUtils.random(lowerY, higherY);

            // For any depth above 1 this is negative: half the screen width in world units times
            // (1/z - 1), divided by 8 to undo the factor of 8 that Cloud.draw applies to x.
            float leftX = Gdx.graphics.getWidth() / c.getZoomfactor() / 2 * (1 / (float) z - 1) / 8f;
            float rightX = leftX + data.width / c.getZoomfactor() + Gdx.graphics.getWidth() / 8 / c.getZoomfactor() / 2;

            // The 10-unit margins make clouds wrap a little beyond both ends of the range.
            leftX -= 10;
            rightX += 10;

            float spawnX = MathUtils.random(leftX, rightX);

            clouds.add(new Cloud(new Vector2(spawnX, spawnY), rightX, leftX, z));

            data.amount--;
        }

        Iterator<Cloud> it = clouds.iterator();
        Cloud cloud;

        while(it.hasNext()) {
            cloud = it.next();
            cloud.update(dTime);
        }
    }

    public void draw(SpriteBatch sb, Camera c) {
        for(Cloud cloud : clouds) {
            cloud.draw(sb, c);
        }
    }
}
