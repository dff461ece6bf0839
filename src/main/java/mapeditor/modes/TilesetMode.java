/*
 * Picks a tileset index with keys 1 and 2 and shows it on screen. Space applies the index to the
 * map and then rebuilds the map's bodies and representation. The index never drops below 0, and
 * this class enforces no upper limit.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

public class TilesetMode extends MapeditorMode {

    private int tileset = 0;

    public TilesetMode(final Map map) {
        addCommand(Keys.SPACE, new Command() {
            @Override
            public void action() {
                map.setTileset_(tileset);
                map.recreateBodies_();
                map.recreateRepresentation_();
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                tileset++;
            }
        });
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                tileset--;
                // Clamps at 0: pressing key 1 at 0 gives -1, and max then restores 0.
                tileset = Math.max(0, tileset);
            }
        });
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "tileset", tileset);
    }

}
