/*
 * Edits the map's tile solidity through a polygon built with a PolygonMaker. Clicks add and right
 * clicks remove polygon points, update passes the camera to it, and SPACE or DEL applies the
 * polygon to the tiles as fill or erase. For each tile it reports, a solidity code is chosen from
 * four corner flags and the tile's old code, after which the map's bodies and representation are
 * rebuilt.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

public class GroundMode extends MapeditorMode {
    private final Map map;
    private final PolygonMaker pm = new PolygonMaker(true);

    private void act(final boolean fill) {
        pm.act(map, new PolygonMaker.IPerTileCallback() {
            @Override
            public void act(boolean bl, boolean br, boolean tr, boolean tl, int x, int y) {
                int solid = 0;
                int oldSolid = map.tiles[x][y].solid;

                // Branches are tried in order, so with bl and tl set and tr and br clear, !tr &&
                // bl picks 2 before !br && tl is checked; a pattern matching no branch leaves 0.
                if (fill) {
                    if (bl && br && tr && tl || oldSolid == 1)
                        solid = 1;
                    else if (!tr && bl)
                        solid = 2;
                    else if (!br && tl)
                        solid = 3;
                    else if (!bl && tr)
                        solid = 4;
                    else if (!tl && br)
                        solid = 5;

                    // Two opposite codes meeting, e.g. an old 2 with a new 4, make the tile fully
                    // solid.
                    if (oldSolid == 2 && solid == 4 ||
                            oldSolid == 3 && solid == 5 ||
                            oldSolid == 4 && solid == 2 ||
                            oldSolid == 5 && solid == 3) {
                        solid = 1;
                    }
                } else {
                    // Erasing uses the same corner tests with the codes swapped in pairs (2 with
                    // 4, 3 with 5), and a fully covered or already empty tile becomes 0.
                    if (bl && br && tr && tl || oldSolid == 0)
                        solid = 0;
                    else if (!tr && bl)
                        solid = 4;
                    else if (!br && tl)
                        solid = 5;
                    else if (!bl && tr)
                        solid = 2;
                    else if (!tl && br)
                        solid = 3;

                    if (oldSolid == 2 && solid == 4 ||
                            oldSolid == 3 && solid == 5 ||
                            oldSolid == 4 && solid == 2 ||
                            oldSolid == 5 && solid == 3) {
                        solid = 0;
                    }
                }

                map.tiles[x][y].solid = solid;
            }
        });
        // Rebuilt once after every tile is written, so the new codes reach both bodies and
        // drawing.
        map.recreateBodies_();
        map.recreateRepresentation_();
    }

    public GroundMode(Map map) {
        this.map = map;

        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                act(true);
            }
        });
        addCommand(Input.Keys.DEL, new Command() {
            @Override
            public void action() {
                act(false);
            }
        });
    }

    //<editor-fold desc="unsorted">
    @Override
    public void update(float dTime, Camera c) {
        pm.update(c);
    }

    @Override
    public Screen handleClick(Camera c) {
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
    //</editor-fold>
}
