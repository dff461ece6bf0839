/*
 * Writes a chosen variation index onto every tile that the polygon maker reports for a polygon
 * drawn with clicks. Space applies the index, key 1 raises it and key 2 lowers it, and the current
 * value is shown on screen. After applying, only the map's representation is rebuilt.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

public class VariationMode extends MapeditorMode {

    private final Map map;
    /**
     * Constructed with false, whereas the stone and water modes pass true.
     */
    private final PolygonMaker pm = new PolygonMaker(false);
    private int variation = 0;

    private void act() {
        pm.act(map, new PolygonMaker.IPerTileCallback() {

            @Override
            public void act(boolean bottom_left, boolean bottom_right, boolean top_right, boolean top_left, int x, int y) {
                // The corner flags are ignored, so every reported tile gets the same variation.
                map.setVariation_(x, y, variation);
            }
        });
        // The bodies are not rebuilt here, unlike in the stone and tileset modes.
        map.recreateRepresentation_();
    }

    public VariationMode(Map map) {
        this.map = map;
        addCommand(Keys.SPACE, new Command() {
            @Override
            public void action() {
                act();
            }
        });
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                variation++;
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                variation--;
                // Clamps at 0: pressing key 2 at 0 gives -1, and max then restores 0. No upper
                // limit applies.
                variation = Math.max(0, variation);
            }
        });
    }

    @Override
    public void update(float dTime, Camera camera) {
        pm.update(camera);
    }

    @Override
    public Screen handleClick(Camera camera) {
        pm.add();
        return null;
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        pm.remove();
        return null;
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Variation", variation);
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        pm.draw(sb, camera);
    }

}
