/*
 * Draws a cave backdrop by tiling one packed texture region over the map, with black as the clear
 * colour. update does nothing, so the backdrop never animates. Tiles are scaled down by the camera
 * zoom and shifted by half the camera position, so they move at half the camera's speed.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import map.Map;

import org.simpleframework.xml.Root;

import utils.DrawUtils;
import utils.TextureLoader;

@Root
public class BGCave extends BG {
    private final TextureRegion bg = TextureLoader.loadPacked("bg", "caveBG");

    public BGCave() {}

    @Override
    public void update(float dTime, Camera c) {

    }

    @Override
    public void draw(SpriteBatch sb, Camera c, Map m) {
        Gdx.gl.glClearColor(0, 0, 0, 1);

        float zoomfactor = c.getZoomfactor();

        final float offsetX = -c.getPosition().x / 2 + c.getSizeSI().x * 8f / zoomfactor + 10;
        final float offsetY = -c.getPosition().y / 2 + c.getSizeSI().y * 8f / zoomfactor + 10;

        final float stretchX = bg.getRegionWidth() / zoomfactor;
        final float stretchY = bg.getRegionHeight() / zoomfactor;

        // Tile count covers half the map at the scaled tile size, plus two spare tiles. For
        // example, a 1600-pixel map with 100-pixel tiles at zoom 1 gives 1600/100/2 = 8, plus 2 =
        // 10 columns.
        final int numBlocksX = Math.round(m.getPixelWidth() / stretchX / 2f) + 2;
        final int numBlocksY = Math.round(m.getPixelHeight() / stretchY / 2f) + 2;

        for(int i = 0; i < numBlocksX; i++) {
            for (int j = 0; j < numBlocksY; j++) {
                // Each tile steps one unit less than its size, so neighbours overlap by one unit
                // and leave no seam.
                DrawUtils.drawStretched(sb, bg, i * (stretchX - 1f) - offsetX, j * (stretchY - 1f) - offsetY, stretchX, stretchY);
            }
        }
    }
}
