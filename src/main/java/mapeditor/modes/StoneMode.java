/*
 * Edits a map's stone tiles inside a polygon drawn with clicks: space fills and delete erases. For
 * each tile, the polygon maker passes four corner flags and the tile coordinates to a callback.
 * The callback combines these with the tile's old value to pick a stone code, where 1 is a full
 * tile and 2 to 5 are half-tiles. Once every reported tile is set, the map's bodies and
 * representation are rebuilt.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

public class StoneMode extends MapeditorMode {

    private final Map map;
    private final PolygonMaker pm = new PolygonMaker(true);

    /**
     * fill picks between the two rule sets below. If no case matches, the tile's stone becomes 0.
     */
    private void act(final boolean fill) {
        pm.act(map, new PolygonMaker.IPerTileCallback() {

            @Override
            public void act(boolean bottom_left, boolean bottom_right, boolean top_right, boolean top_left, int x, int y) {
                int stone = 0;
                int oldStone = map.tiles[x][y].stone;

                if (fill) {
                    // When filling, a tile that is already full stays full, whatever the flags
                    // say.
                    if ((bottom_left && bottom_right && top_right && top_left) || oldStone == 1) {
                        stone = 1;
                    } else if (!top_right && bottom_left) {
                        stone = 2;
                    } else if (!bottom_right && top_left) {
                        stone = 3;
                    } else if (!bottom_left && top_right) {
                        stone = 4;
                    } else if (!top_left && bottom_right) {
                        stone = 5;
                    }
                    // two opposite half-tiles together make a full tile
                    if (oldStone == 2 && stone == 4
                            || oldStone == 3 && stone == 5
                            || oldStone == 4 && stone == 2
                            || oldStone == 5 && stone == 3) {
                        stone = 1;
                    }
                } else {
                    // When erasing, all four flags set or an already empty tile both give 0.
                    if ((bottom_left && bottom_right && top_right && top_left) || oldStone == 0) {
                        stone = 0;
                    } else if (!top_right && bottom_left) {
                        // The same flag pattern maps to the opposite half-tile code from the fill
                        // case: 2 and 4 swap, and 3 and 5 swap.
                        stone = 4;
                    } else if (!bottom_right && top_left) {
                        stone = 5;
                    } else if (!bottom_left && top_right) {
                        stone = 2;
                    } else if (!top_left && bottom_right) {
                        stone = 3;
                    }
                    // This mirrors the fill rule. An old half-tile paired with its opposite
                    // computed code clears the tile; for example, old 2 with computed 4 gives 0.
                    if (oldStone == 2 && stone == 4
                            || oldStone == 3 && stone == 5
                            || oldStone == 4 && stone == 2
                            || oldStone == 5 && stone == 3) {
                        stone = 0;
                    }
                }

                map.tiles[x][y].stone = stone;
            }
        });
        // Both rebuilds run once after the whole pass, not once per tile.
        map.recreateBodies_();
        map.recreateRepresentation_();
    }

    public StoneMode(Map map) {
        this.map = map;
        addCommand(Keys.SPACE, new Command() {
            @Override
            public void action() {
                act(true);
            }
        });
        addCommand(Keys.DEL, new Command() {
            @Override
            public void action() {
                act(false);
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
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        pm.draw(sb, camera);
    }

}
