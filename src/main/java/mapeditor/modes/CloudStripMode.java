/*
 * Adds cloud strips to the background, but only while the current background is a BGGreen.
 * Releasing keys 1 and 2 moves the strip height down or up by one. Keys 3 and 4 change cloudiness
 * by 0.001. A click adds a strip with those settings that spans the map width.
 */
package mapeditor.modes;

import bg.BG;
import bg.BGGreen;
import bg.BGManager;
import bg.CloudStrip;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import utils.InputUtils;
import utils.Screen;

/**
 * This mode adds cloud strips to a green background. The user can define the
 * height of the cloudstrip and the density of the clouds.
 * 
 */
public class CloudStripMode extends MapeditorMode {

    private float height;
    private float cloudiness = 1;

    private final BGManager bgm;
    private final Map map;

    public CloudStripMode(final BGManager bgm, final Map m) {
        this.bgm = bgm;
        map = m;

        // Height starts at the map height and is changed only by keys 1 and 2.
        height = m.getHeight();
    }

    @Override
    public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Height", height);
        text(sb, "Cloudiness", cloudiness);
    }

    @Override
    public void handleKeys(final Camera camera) {
        super.handleKeys(camera);
        // The else-if chain handles at most one of these keys per call.
        if (InputUtils.isKeyReleased(Keys.NUM_1)) {
            height -= 1;
        } else if (InputUtils.isKeyReleased(Keys.NUM_2)) {
            height += 1;
        } else if (InputUtils.isKeyReleased(Keys.NUM_3)) {
            cloudiness -= .001f;
        } else if (InputUtils.isKeyReleased(Keys.NUM_4)) {
            cloudiness += .001f;
        }
    }

    @Override
    public Screen handleClick(final Camera camera) {
        final BG bg = bgm.getBG();
        // With any other background the click is ignored.
        if (bg instanceof BGGreen) {
            final BGGreen bgg = (BGGreen) bg;
            // For a map of width 40 and height 20, this passes 10, the current height, 40 and the
            // current cloudiness.
            bgg.addCloudStrip(new CloudStrip.CloudStripData(map.getHeight() / 2, height, map.getWidth(), cloudiness));
        }
        return null;
    }
}
