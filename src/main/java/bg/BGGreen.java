/*
 * Draws a layered green landscape from back to front: sky fill, a repeating upper hill strip, its
 * fill, the cloud strips, a repeating lower hill strip and a bottom fill. Each hill layer moves
 * against the camera by its own depth divisor. The upper layer, with the larger divisor, follows
 * the camera more closely and so looks farther away. Cloud strip data is kept in the serialized
 * list, and the live CloudStrip objects built from it sit in a separate list. addCloudStrip is the
 * one place that adds to both, which keeps them in step.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import map.Map;

import org.simpleframework.xml.ElementList;

import utils.DrawUtils;
import utils.TextureLoader;

public class BGGreen extends BG {
    private final TextureRegion
            upperHills = TextureLoader.loadPacked("bg", "greenUpperHills"),
            lowerHills = TextureLoader.loadPacked("bg", "greenLowerHills"),
            lowerHillFill = TextureLoader.loadPacked("bg", "greenLowerHillFill"),
            upperHillFill = TextureLoader.loadPacked("bg", "greenUpperHillFill"),
            skyFill = TextureLoader.loadPacked("bg", "greenSkyFill");

    @ElementList
    private final List<CloudStrip.CloudStripData> cloudStripDataList = new ArrayList<>();

    //don't serialize
    private final List<CloudStrip> cloudStrips = new ArrayList<>();

    public BGGreen() {}

    /**
     * Constructor filled from the cloudStripDataList element. Each entry goes through
     * addCloudStrip, so the live strips are rebuilt from the stored data.
     */
    public BGGreen(@ElementList(name = "cloudStripDataList") List<CloudStrip.CloudStripData> cloudStripData) {
        for(CloudStrip.CloudStripData csd : cloudStripData) {
            addCloudStrip(csd);
        }
    }

    public void addCloudStrip(CloudStrip.CloudStripData csd) {
        cloudStripDataList.add(csd);
        cloudStrips.add(new CloudStrip(csd));
    }

    @Override
    public void update(float dTime, Camera c) {
        for(CloudStrip cs : cloudStrips) {
            cs.update(dTime, c);
        }
    }

    @Override
    public void draw(SpriteBatch sb, Camera c, Map m) {
        Gdx.gl.glClearColor(0.4392157f, 0.6392157f, 0.7411765f, 1f);

        //number of upper hills
        int numUpper = (int) (m.getPixelWidth() / upperHills.getRegionWidth()) + 1;
        //number of lower hills
        int numLower = (int) (m.getPixelWidth() / lowerHills.getRegionWidth()) + 1;

        //z for upper hills
        int upperHillZ = 20;
        //y of upper hills on screen
        float upperHillY = c.getPosition().y - c.getPosition().y / upperHillZ + 50;
        //z for lower hills
        int lowerHillZ = 13;
        //y of lower hills on screen
        float lowerHillY = c.getPosition().y - c.getPosition().y / lowerHillZ + 20;

        //left side of screen
        float leftScreenX = c.getPosition().x -  Gdx.graphics.getWidth() / 2 / c.getZoomfactor();
        // Fills start at the left screen edge in world units and span the screen width divided by
        // zoom, plus one unit to cover rounding gaps.
        float fillLeftX = 0 + c.getPosition().x - Gdx.graphics.getWidth() / 2 / c.getZoomfactor();
        float fillWidth = Gdx.graphics.getWidth() / c.getZoomfactor() + 1;
        float fillBottomY = upperHillY;
        // The sky fill starts at the upper hills' baseline and is as tall as the gap between the
        // two hill lines. With the camera at y 0 that is 50 - 20 + 1 = 31 units.
        float fillHeight = upperHillY - lowerHillY + 1;
        DrawUtils.drawStretched(sb, skyFill, fillLeftX, fillBottomY, fillWidth, fillHeight);

        for(int i = 0; i < numUpper; i++) {
            // Tiles start at the left screen edge pulled back by edge/z for parallax. Each step is
            // 0.1 less than the tile width, so neighbouring tiles overlap slightly. The count
            // covers the map width plus one tile.
            DrawUtils.draw(sb, upperHills, leftScreenX - (leftScreenX / upperHillZ) + i * (upperHills.getRegionWidth() - .1f), upperHillY);
        }

        //fill that hole
        fillBottomY = lowerHillY;
        fillHeight = upperHillY - lowerHillY + 1;
        // The gap grows with camera y and only drops to zero or below when the camera is far below
        // the origin. In that case the fill is skipped.
        if(fillHeight > 0) {
            DrawUtils.drawStretched(sb, upperHillFill, fillLeftX, fillBottomY, fillWidth, fillHeight);
        }

        //clouds
        for(CloudStrip cs : cloudStrips) {
            // Clouds are drawn after the upper hills and before the lower hills, so the lower
            // hills cover them.
            cs.draw(sb, c);
        }

        for(int i = 0; i < numLower; i++) {
            DrawUtils.draw(sb, lowerHills, leftScreenX - (leftScreenX / lowerHillZ) + i * (lowerHills.getRegionWidth() - .1f), lowerHillY);
        }

        //fill non-transparent hole in lower hills
        fillBottomY = 0 + c.getPosition().y - Gdx.graphics.getHeight() / 2 / c.getZoomfactor();
        // The bottom fill runs from the bottom screen edge (camera y minus half the screen height
        // in world units) up to the lower hills' baseline. It is skipped when that baseline is
        // below the screen.
        fillHeight = lowerHillY - fillBottomY + 1;
        if(fillHeight > 0) {
            DrawUtils.drawStretched(sb, lowerHillFill, fillLeftX, fillBottomY, fillWidth, fillHeight);
        }
    }
}
