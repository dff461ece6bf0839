/*
 * Builds and draws the pixel art for one map by splitting its tile grid into blocks of 63 by 63
 * tiles, each with a front layer for solid ground and a back layer for backdrops. The constructor
 * loads every tileset and backdrop image. load then creates the blocks. Only when
 * DSM.isSaveAndRecreateBlocks() is true does it also rasterize each tile into its block, picking a
 * 12-pixel cell from a tileset strip by an edge bitmask, then adding decorations and smoothing
 * block seams. load places grass and cloud particle effects in either mode. The call order is
 * load, then finish to save and finalize the blocks, then drawBack and drawFront each frame, and
 * unload to release the images.
 */
package map;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import debug.DSM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Direction4;
import utils.FileUtils;
import utils.ParticleUtils;

import world.World;

public class MapRepresentation {
    private final Map map;
    /**
     * One Block per 63x63 group of tiles, indexed [blockX][blockY]; null until load runs, so
     * drawing or finishing before load fails.
     */
    private Block[][] frontLayer;
    private Block[][] backLayer;
    /**
     * One value per tile, each from 0 to 100 inclusive, because Math.round of a value in [0, 100)
     * can round up to 100; filled once in the constructor.
     */
    private final int[][] randomOffset;
    /**
     * Set by load and cleared by unload so each does its work only once per cycle; load returns
     * false while it is set.
     */
    private boolean isLoaded = false;
    /**
     * Indexed first by a tile's tileset number, then by its variation; load falls back to entry 0
     * at either level when the number is out of range.
     */
    private final ArrayList<List<Pixmap>> tilesets = new ArrayList<>();
    /**
     * Images for backdrop layers 1 to 4, each array indexed by the tile's tileset number; null
     * entries mean no art, and drawTile returns without drawing for them.
     */
    private final Pixmap[] backdrops1 = new Pixmap[4];
    private final Pixmap[] backdrops2 = new Pixmap[4];
    private final Pixmap[] backdrops3 = new Pixmap[4];
    private final Pixmap[] backdrops4 = new Pixmap[4];
    /**
     * Loaded with the other images and released in unload.
     */
    private final Pixmap stones;

    public MapRepresentation(Map map) {
        this.map = map;
        // Sized from map.tiles, so the map needs at least one column; map.tiles[0].length is taken
        // as the height of every column here and throughout the class.
        randomOffset = new int[map.tiles.length][map.tiles[0].length];
        for (int i = 0; i < map.tiles.length; i++) {
            for (int j = 0; j < map.tiles[0].length; j++) {
                randomOffset[i][j] = (int) Math.round(Math.random() * 100);
            }
        }

        // The position of each list is the tileset number stored in tiles, and the position inside
        // a list is the variation; tileset 0 has six variations, and tilesets 1 to 3 have one or
        // two.
        tilesets.add(Arrays.asList(
                new Pixmap(FileUtils.internal("map/green.png")),
                new Pixmap(FileUtils.internal("map/greenDire.png")),
                new Pixmap(FileUtils.internal("map/greenSemiDark.png")),
                new Pixmap(FileUtils.internal("map/greenDark.png")),
                new Pixmap(FileUtils.internal("map/greenUnderwater.png")),
                new Pixmap(FileUtils.internal("map/greenPlain.png"))
        ));
        tilesets.add(Arrays.asList(
                new Pixmap(FileUtils.internal("map/violet.png"))
        ));

        tilesets.add(Arrays.asList(
                new Pixmap(FileUtils.internal("map/cloudNormal.png"))
        ));
        tilesets.add(Arrays.asList(
                new Pixmap(FileUtils.internal("map/cave.png")),
                new Pixmap(FileUtils.internal("map/caveUnderwater.png"))
        ));

        backdrops1[0] = new Pixmap(FileUtils.internal("backdrops/green1.png"));
        backdrops1[1] = new Pixmap(FileUtils.internal("backdrops/violet1.png"));
        backdrops1[2] = new Pixmap(FileUtils.internal("backdrops/cloud1.png"));
        backdrops1[3] = new Pixmap(FileUtils.internal("backdrops/cave1.png"));

        backdrops2[0] = new Pixmap(FileUtils.internal("backdrops/green2.png"));
        backdrops2[1] = new Pixmap(FileUtils.internal("backdrops/violet2.png"));
        // Only tilesets 0 and 1 have art for backdrop layers 2 to 4; the null slots make drawTile
        // skip those tiles.
        backdrops2[2] = null;
        backdrops2[3] = null;

        backdrops3[0] = new Pixmap(FileUtils.internal("backdrops/green3.png"));
        // Tileset 1 uses the same image file for backdrop layers 2, 3 and 4, loaded here as three
        // separate Pixmaps that unload disposes one by one.
        backdrops3[1] = new Pixmap(FileUtils.internal("backdrops/violet2.png"));
        backdrops3[2] = null;
        backdrops3[3] = null;

        backdrops4[0] = new Pixmap(FileUtils.internal("backdrops/green4.png"));
        backdrops4[1] = new Pixmap(FileUtils.internal("backdrops/violet2.png"));
        backdrops4[2] = null;
        backdrops4[3] = null;

        stones = new Pixmap(FileUtils.internal("map/stones.png"));
    }

    /**
     * Draws only the blocks that overlap the camera view. A world x is turned into a block column
     * by dividing by 8 * 63 = 504, the width of one block in world units, and the result is
     * clamped to the existing blocks. Example: camera x 1000, screen width 800 and zoom 1 give
     * left 600 and right 1401, so columns 1 and 2 are drawn when the map has at least three.
     */
    private void draw(SpriteBatch batch, Camera cam, Block[][] layer) {
        float left = cam.getPosition().x - Gdx.graphics.getWidth() / 2 / cam.getZoomfactor();
        float right = cam.getPosition().x + Gdx.graphics.getWidth() / 2 / cam.getZoomfactor() + 1;
        // A negative left, with the view past the map's left edge, clamps to block 0; the int cast
        // truncates the fractional column.
        int ax = (int) Math.max(0, left / 1.0f / 8.0f / 63.0f);
        // ceil(length / 63) - 1 is the index of the last block column, so the loop never reads
        // past the layer array.
        int bx = (int) Math.min(
                (int) Math.ceil((float) map.tiles.length / 63) - 1,
                right / 1.0f / 8.0f / 63.0f
        );

        float bottom = cam.getPosition().y - Gdx.graphics.getHeight() / 2 / cam.getZoomfactor();
        float top = cam.getPosition().y + Gdx.graphics.getHeight() / 2 / cam.getZoomfactor();
        int ay = (int) Math.max(0, bottom / 1.0f / 8.0f / 63.0f);
        int by = (int) Math.min(
                (int) Math.ceil((float) map.tiles[0].length / 63) - 1,
                top / 1.0f / 8.0f / 63.0f
        );

        for (int i = ax; i <= bx; i++) {
            for (int j = ay; j <= by; j++) {
                // Block origin in world units: block column i starts at i * 504, and rows work the
                // same way.
                int px = (i * 1 * 63 * 8);
                int py = (j * 1 * 63 * 8);
                layer[i][j].draw(batch, px, py);
            }
        }
    }
    /**
     * Draws the layer holding solid tiles and their decorations, using the same view culling as
     * drawBack.
     */
    public void drawFront(SpriteBatch batch, Camera cam) {
        draw(batch, cam, frontLayer);
    }
    /**
     * Draws the backdrop layer that load builds.
     */
    public void drawBack(SpriteBatch batch, Camera cam) {
        draw(batch, cam, backLayer);
    }

    /**
     * Returns the row of the 12-pixel cell to take from a tileset strip for a solid tile. For
     * solid 1 each exposed side adds a bit (Up 1, Right 2, Down 4, Left 8), giving 0 to 15. Solid
     * values 2 to 5 start at 20, 24, 28 and 32 and add one bit for each of the two sides they
     * check. Example: solid 1 with edges above and to the left gives 1 + 8 = 9. Rows 16 to 19 are
     * taken by the inner corner pieces drawn in load.
     */
    private int calculateTileIndex(int i, int j, int solid, int tsIndex, boolean tilesetChangeIsEdge) {
        if (solid == 1) {
            int index = 0;
            // The tileset comparison in each else branch runs only when tilesetChangeIsEdge is
            // true, and it reads the neighbour without a bounds test, so in that mode the tile
            // must not lie on the map border.
            if (map.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Solid, false)) {
                index += 1;
            } else if (tilesetChangeIsEdge && map.tiles[i][j + 1].tileset != tsIndex) {
                index += 1;
            }
            if (map.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Solid, false)) {
                index += 2;
            } else if (tilesetChangeIsEdge && map.tiles[i + 1][j].tileset != tsIndex) {
                index += 2;
            }
            if (map.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Solid, false)) {
                index += 4;
            } else if (tilesetChangeIsEdge && map.tiles[i][j - 1].tileset != tsIndex) {
                index += 4;
            }
            if (map.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Solid, false)) {
                index += 8;
            } else if (tilesetChangeIsEdge && map.tiles[i - 1][j].tileset != tsIndex) {
                index += 8;
            }
            return index;
        }
        // Each of the values 2 to 5 checks only two sides; for solid 2 these are Down (bit 1) and
        // Left (bit 2).
        if (solid == 2) {
            int index = 20;
            if (map.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Solid, false)) {
                index += 1;
            } else if (tilesetChangeIsEdge && map.tiles[i][j - 1].tileset != tsIndex) {
                index += 1;
            }
            if (map.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Solid, false)) {
                index += 2;
            } else if (tilesetChangeIsEdge && map.tiles[i - 1][j].tileset != tsIndex) {
                index += 2;
            }
            return index;
        }
        if (solid == 3) {
            int index = 24;
            if (map.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Solid, false)) {
                index += 1;
            } else if (tilesetChangeIsEdge && map.tiles[i][j + 1].tileset != tsIndex) {
                index += 1;
            }
            if (map.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Solid, false)) {
                index += 2;
            } else if (tilesetChangeIsEdge && map.tiles[i - 1][j].tileset != tsIndex) {
                index += 2;
            }
            return index;
        }
        if (solid == 4) {
            int index = 28;
            if (map.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Solid, false)) {
                index += 1;
            } else if (tilesetChangeIsEdge && map.tiles[i][j + 1].tileset != tsIndex) {
                index += 1;
            }
            if (map.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Solid, false)) {
                index += 2;
            } else if (tilesetChangeIsEdge && map.tiles[i + 1][j].tileset != tsIndex) {
                index += 2;
            }
            return index;
        }
        if (solid == 5) {
            int index = 32;
            if (map.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Solid, false)) {
                index += 1;
            } else if (tilesetChangeIsEdge && map.tiles[i + 1][j].tileset != tsIndex) {
                index += 1;
            }
            if (map.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Solid, false)) {
                index += 2;
            } else if (tilesetChangeIsEdge && map.tiles[i][j - 1].tileset != tsIndex) {
                index += 2;
            }
            return index;
        }
        // Reached for any solid value outside 1 to 5; with assertions disabled the caller gets -1.
        assert(false);
        return -1;
    }

    /**
     * Bounds tests used by calculateBackdropIndex before it reads a neighbour, so tiles on the map
     * border compare only with tiles that exist.
     */
    private boolean inRangeX(int x) {
        if (0 <= x && x < map.tiles.length) return true;
        return false;
    }
    private boolean inRangeY(int y) {
        if (0 <= y && y < map.tiles[0].length) return true;
        return false;
    }
    /**
     * Works like calculateTileIndex but for backdrop layer forBackdrop (1 to 4; any other value
     * acts as 4). It uses Backdrop edges, compares each neighbour's backdropTileset with
     * backdropTS, and tests bounds so border tiles are handled. It returns -1 when the chosen
     * shape is 0 or outside 1 to 5.
     */
    private int calculateBackdropIndex(
            int i, int j, int forBackdrop,
            int backdrop1, int backdrop2, int backdrop3, int backdrop4,
            int backdropTS)
    {
        int backdrop = 0;
        // When this layer's shape is 0, a nonzero shape from a higher layer is used instead.
        // Example: forBackdrop 1 with backdrop1 0, backdrop2 3 and backdrop3 2 picks 2, because
        // backdrop3 is checked first.
        if (forBackdrop == 1) {
            if (backdrop1 == 0 && backdrop3 != 0) {
                backdrop = backdrop3;
            } else if (backdrop1 == 0 && backdrop2 != 0) {
                backdrop = backdrop2;
            } else if (backdrop1 == 0 && backdrop3 != 0) {
                backdrop = backdrop3;
            } else {
                backdrop = backdrop1;
            }
        } else if (forBackdrop == 2) {
            if (backdrop2 == 0 && backdrop3 != 0) {
                backdrop = backdrop3;
            } else if (backdrop2 == 0 && backdrop4 != 0) {
                backdrop = backdrop4;
            } else {
                backdrop = backdrop2;
            }
        } else if (forBackdrop == 3) {
            if (backdrop3 == 0 && backdrop4 != 0) {
                backdrop = backdrop4;
            } else {
                backdrop = backdrop3;
            }
        } else {
            backdrop = backdrop4;
        }

        // Shape 1 builds the same four-bit mask as a full solid tile, 0 to 15. A side counts when
        // requiresEdge says so or when the neighbour has a different backdrop tileset.
        if (backdrop == 1) {
            int index = 0;
            if (map.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Backdrop, false)) {
                index += 1;
            } else if (inRangeY(j + 1) && map.tiles[i][j + 1].backdropTileset != backdropTS) {
                index += 1;
            }
            if (map.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Backdrop, false)) {
                index += 2;
            } else if (inRangeX(i + 1) && map.tiles[i + 1][j].backdropTileset != backdropTS) {
                index += 2;
            }
            if (map.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Backdrop, false)) {
                index += 4;
            } else if (inRangeY(j - 1) && map.tiles[i][j - 1].backdropTileset != backdropTS) {
                index += 4;
            }
            if (map.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Backdrop, false)) {
                index += 8;
            } else if (inRangeX(i - 1) && map.tiles[i - 1][j].backdropTileset != backdropTS) {
                index += 8;
            }
            return index;
        }
        if (backdrop == 2) {
            int index = 20;
            if (map.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Backdrop, false)) {
                index += 1;
            } else if (inRangeY(j - 1) && map.tiles[i][j - 1].backdropTileset != backdropTS) {
                index += 1;
            }
            if (map.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Backdrop, false)) {
                index += 2;
            } else if (inRangeX(i - 1) && map.tiles[i - 1][j].backdropTileset != backdropTS) {
                index += 2;
            }
            return index;
        }
        if (backdrop == 3) {
            int index = 24;
            if (map.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Backdrop, false)) {
                index += 1;
            } else if (inRangeY(j + 1) && map.tiles[i][j + 1].backdropTileset != backdropTS) {
                index += 1;
            }
            if (map.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Backdrop, false)) {
                index += 2;
            } else if (inRangeX(i - 1) && map.tiles[i - 1][j].backdropTileset != backdropTS) {
                index += 2;
            }
            return index;
        }
        if (backdrop == 4) {
            int index = 28;
            if (map.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Backdrop, false)) {
                index += 1;
            } else if (inRangeY(j + 1) && map.tiles[i][j + 1].backdropTileset != backdropTS) {
                index += 1;
            }
            if (map.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Backdrop, false)) {
                index += 2;
            } else if (inRangeX(i + 1) && map.tiles[i + 1][j].backdropTileset != backdropTS) {
                index += 2;
            }
            return index;
        }
        if (backdrop == 5) {
            int index = 32;
            if (map.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Backdrop, false)) {
                index += 1;
            } else if (inRangeX(i + 1) && map.tiles[i + 1][j].backdropTileset != backdropTS) {
                index += 1;
            }
            if (map.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Backdrop, false)) {
                index += 2;
            } else if (inRangeY(j - 1) && map.tiles[i][j - 1].backdropTileset != backdropTS) {
                index += 2;
            }
            return index;
        }

        return -1;
    }

    /**
     * Creates the blocks once per load and unload cycle and returns true, or returns false without
     * doing anything if already loaded. Pixel content is generated only when
     * DSM.isSaveAndRecreateBlocks() is true; otherwise each Block gets true as its first argument
     * when blockExistsAsFile reports a file for it. Particle effects are added in both modes.
     */
    public boolean load(SpriteBatch batch) {
        if (!isLoaded) {
            isLoaded = true;
        }
        else {
            return false;
        }

        // Rounds up so a partial block covers the leftover tiles: a map 130 tiles wide gives
        // ceil(130 / 63) = 3 blocks.
        int numBlocksX = (int) Math.ceil((float) map.tiles.length / 63);
        int numBlocksY = (int) Math.ceil((float) map.tiles[0].length / 63);
        frontLayer = new Block[numBlocksX][numBlocksY];
        backLayer = new Block[numBlocksX][numBlocksY];

        World.SectorData sectorData = map.sd;
        for (int i = 0; i < numBlocksX; i++) {
            for (int j = 0; j < numBlocksY; j++) {
                // Block coordinates add the x and y of map.sd to the local block position; these
                // are the coordinates passed to blockExistsAsFile and to the Block constructor.
                int bx = sectorData.x + i;
                int by = sectorData.y + j;
                frontLayer[i][j] = new Block(
                    !DSM.isSaveAndRecreateBlocks() && Block.blockExistsAsFile(bx, by, "front"),
                        bx, by, "front");
                backLayer[i][j] = new Block(
                    !DSM.isSaveAndRecreateBlocks() && Block.blockExistsAsFile(bx, by, "back"),
                        bx, by, "back");
            }
        }
        // Only in this mode are tiles rasterized into the blocks; finish later saves them.
        if (DSM.isSaveAndRecreateBlocks()) {
            for (int i = 0; i < map.tiles.length; i++) {
                for (int j = 0; j < map.tiles[0].length; j++) {
                    // Tile (i, j) falls in block (i / 63, j / 63) at local position (i % 63, j %
                    // 63); for example, tile column 130 is block 2, position 4.
                    int bX = i / 63;
                    int bY = j / 63;

                    // Holds for every tile, because the block counts round up.
                    if (bX < numBlocksX && bY < numBlocksY) {
                        int ts = map.tiles[i][j].backdropTileset;
                        // Backdrop layers are drawn in the order 1 to 4 into the same back block,
                        // so each later layer paints over the earlier ones where they overlap.
                        // Layer 1 is drawn for every tile, and layers 2 to 4 only where that
                        // layer's value is nonzero.
                        int index = calculateBackdropIndex(
                                i, j, 1, map.tiles[i][j].backdrop1, map.tiles[i][j].backdrop2,
                                map.tiles[i][j].backdrop3, map.tiles[i][j].backdrop4,
                                ts);
                        // The image is chosen by the tile's tileset number, while backdropTileset
                        // is used only for the edge comparisons inside calculateBackdropIndex.
                        drawTile(batch, backLayer[bX][bY], i % 63, j % 63, index,
                                backdrops1[map.tiles[i][j].tileset]);
                    }

                    if (bX < numBlocksX && bY < numBlocksY && map.tiles[i][j].backdrop2 != 0) {
                        int ts = map.tiles[i][j].backdropTileset;
                        int index = calculateBackdropIndex(
                                i, j, 2, map.tiles[i][j].backdrop1, map.tiles[i][j].backdrop2,
                                map.tiles[i][j].backdrop3, map.tiles[i][j].backdrop4,
                                ts);
                        drawTile(batch, backLayer[bX][bY], i % 63, j % 63, index,
                                backdrops2[map.tiles[i][j].tileset]);
                    }

                    if (bX < numBlocksX && bY < numBlocksY && map.tiles[i][j].backdrop3 != 0) {
                        int ts = map.tiles[i][j].backdropTileset;
                        int index = calculateBackdropIndex(
                                i, j, 3, map.tiles[i][j].backdrop1, map.tiles[i][j].backdrop2,
                                map.tiles[i][j].backdrop3, map.tiles[i][j].backdrop4,
                                ts);
                        drawTile(batch, backLayer[bX][bY], i % 63, j % 63, index,
                                backdrops3[map.tiles[i][j].tileset]);
                    }

                    if (bX < numBlocksX && bY < numBlocksY && map.tiles[i][j].backdrop4 != 0) {
                        int ts = map.tiles[i][j].backdropTileset;
                        int index = calculateBackdropIndex(
                                i, j, 4, map.tiles[i][j].backdrop1, map.tiles[i][j].backdrop2,
                                map.tiles[i][j].backdrop3, map.tiles[i][j].backdrop4,
                                ts);
                        drawTile(batch, backLayer[bX][bY], i % 63, j % 63, index,
                                backdrops4[map.tiles[i][j].tileset]);
                    }
                }
            }

            // Called after every backdrop tile has been drawn into backLayer and before the front
            // layer is built.
            BackdropDeco.create(numBlocksX, numBlocksY, map, backLayer);

            for (int i = 0; i < map.tiles.length; i++) {
                for (int j = 0; j < map.tiles[0].length; j++) {
                    int bX = i / 63;
                    int bY = j / 63;

                    // Only tiles with a nonzero solid value are drawn into the front layer.
                    if (bX < numBlocksX && bY < numBlocksY && map.tiles[i][j].solid != 0) {
                        int ts = map.tiles[i][j].tileset;
                        int variation = map.tiles[i][j].variation;

                        // tileset changes are not treated as edges
                        boolean tilesetChangeIsEdge = false;

                        int index = calculateTileIndex(i, j, map.tiles[i][j].solid, ts, tilesetChangeIsEdge);

                        // A tileset or variation number that is out of range falls back to the
                        // first tileset or the first variation, so it does not throw.
                        List<Pixmap> tileset = tilesets.get(0);
                        if (ts < tilesets.size()) {
                            tileset = tilesets.get(ts);
                        }
                        Pixmap pixmap = tileset.get(0);
                        if (variation < tileset.size()) {
                            pixmap = tileset.get(variation);
                        }

                        drawTile(batch, frontLayer[bX][bY], i % 63, j % 63, index,
                                pixmap);

                        // Inner corner piece: index 16 is drawn over the tile when isCornerFilled
                        // holds for this tile, its right neighbour and its upper neighbour with
                        // the given corner numbers, but not for the up-right diagonal tile. The
                        // bounds tests come first so the neighbour reads stay inside the grid.
                        if (i < map.tiles.length - 1 && j < map.tiles[0].length - 1 &&
                                map.isCornerFilled(map.tiles[i][j].solid, 0) &&
                                map.isCornerFilled(map.tiles[i + 1][j].solid, 3) &&
                                map.isCornerFilled(map.tiles[i][j + 1].solid, 1) &&
                                !map.isCornerFilled(map.tiles[i + 1][j + 1].solid, 2))
                        {
                            index = 16;
                            drawTile(batch, frontLayer[bX][bY], i % 63, j % 63, index,
                                    pixmap);
                        }
                        // Same test for index 17, using the right, lower and down-right tiles;
                        // index 18 uses the left, lower and down-left tiles, and index 19 the
                        // left, upper and up-left tiles.
                        if (i < map.tiles.length - 1 && j > 0 &&
                                map.isCornerFilled(map.tiles[i][j].solid, 1) &&
                                map.isCornerFilled(map.tiles[i + 1][j].solid, 2) &&
                                map.isCornerFilled(map.tiles[i][j - 1].solid, 0) &&
                                !map.isCornerFilled(map.tiles[i + 1][j - 1].solid, 3))
                        {
                            index = 17;
                            drawTile(batch, frontLayer[bX][bY], i % 63, j % 63, index,
                                    pixmap);
                        }
                        if (i > 0 && j > 0 &&
                                map.isCornerFilled(map.tiles[i][j].solid, 2) &&
                                map.isCornerFilled(map.tiles[i - 1][j].solid, 1) &&
                                map.isCornerFilled(map.tiles[i][j - 1].solid, 3) &&
                                !map.isCornerFilled(map.tiles[i - 1][j - 1].solid, 0))
                        {
                            index = 18;
                            drawTile(batch, frontLayer[bX][bY], i % 63, j % 63, index,
                                    pixmap);
                        }
                        if (i > 0 && j < map.tiles[0].length - 1 &&
                                map.isCornerFilled(map.tiles[i][j].solid, 3) &&
                                map.isCornerFilled(map.tiles[i - 1][j].solid, 0) &&
                                map.isCornerFilled(map.tiles[i][j + 1].solid, 2) &&
                                !map.isCornerFilled(map.tiles[i - 1][j + 1].solid, 1))
                        {
                            index = 19;
                            drawTile(batch, frontLayer[bX][bY], i % 63, j % 63, index,
                                    pixmap);
                        }
                    }
                }
            }

            // Both decoration passes run after all solid tiles and corners are drawn, InsideDecos
            // first, and each receives frontLayer.
            InsideDecos.create(numBlocksX, numBlocksY, map, frontLayer);

            BorderDecos.create(numBlocksX, numBlocksY, map, frontLayer);

            // 508 pixels equals 63 tiles of 8 pixels plus the 2-pixel overhang drawTile gives each
            // tile on both sides.
            int actualBlockSize = 508;
            // Adjust edges to make smooth transition
            for (int i = 0; i < numBlocksX; i++) {
                for (int j = 0; j < numBlocksY; j++) {
                    // For each block above the first row, row Block.SIZE_PIXEL - 2 near its bottom
                    // is overwritten with row SIZE_PIXEL - 506 near the top of block j - 1 below
                    // it, for x from 2 to 505, so the two blocks show matching pixels along their
                    // seam. Both layers get the same copy.
                    for (int x = 2; x < actualBlockSize - 2; x++) {
                        if (j > 0) {
                            frontLayer[i][j].drawPixel(x, Block.SIZE_PIXEL - 2,
                                    frontLayer[i][j - 1].getPixel(x, Block.SIZE_PIXEL - actualBlockSize + 2));
                            backLayer[i][j].drawPixel(x, Block.SIZE_PIXEL - 2,
                                    backLayer[i][j - 1].getPixel(x, Block.SIZE_PIXEL - actualBlockSize + 2));
                        }
                    }
                    // Likewise, column 1 of each block after the first column takes column 505
                    // from the block to its left, over the vertical span of the tiles.
                    for (int y = Block.SIZE_PIXEL - actualBlockSize + 2; y < Block.SIZE_PIXEL - 2; y++) {
                        if (i > 0) {
                            frontLayer[i][j].drawPixel(1, y,
                                    frontLayer[i - 1][j].getPixel(actualBlockSize - 3, y));
                            backLayer[i][j].drawPixel(1, y,
                                    backLayer[i - 1][j].getPixel(actualBlockSize - 3, y));
                        }
                    }
                }
            }
        }

        // gather particles
        for (int i = 1; i < map.tiles.length - 1; i++) {
            for (int j = 1; j < map.tiles[0].length - 1; j++) {
                // The outer row and column of tiles are skipped so that the four neighbours read
                // below always exist.
                Tile t = map.tiles[i][j];
                Tile upper = map.tiles[i][j + 1];
                Tile lower = map.tiles[i][j - 1];
                Tile right = map.tiles[i + 1][j];
                Tile left = map.tiles[i - 1][j];

                // Grass appears on tileset 0 with variation 0 or 2, on full tiles and on solid
                // values 2 and 5, when the tile above is empty; it is placed at the middle of the
                // tile's top side.
                if (t.tileset == 0 && (t.variation == 0 || t.variation == 2)) {
                    if (t.solid == 1 && upper.solid == 0) {
                        SL.get(ParticleManager.class).add("grass1", i + 0.5f, j + 1, true);
                    } else if (t.solid == 2 && upper.solid == 0) {
                        SL.get(ParticleManager.class).add("grass1", i + 0.5f, j + 1, true);
                    } else if (t.solid == 5 && upper.solid == 0) {
                        SL.get(ParticleManager.class).add("grass1", i + 0.5f, j + 1, true);
                    }
                } else if (t.tileset == 2) {
                    // On tileset 2 a full tile emits at most one cloud effect, on the first open
                    // side found in the order up, down, right, left. The effect is rotated by pi
                    // for the lower side and by -pi/2 and pi/2 for the right and left sides. Solid
                    // values 2 to 5 always emit from the tile centre, rotated by -pi/4, -3pi/4,
                    // -5pi/4 and -7pi/4.
                    if (t.solid == 1 && upper.solid == 0) {
                        SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 1, true);
                    } else if (t.solid == 1 && lower.solid == 0) {
                        ParticleEffect pe =
                                SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j, true);
                        ParticleUtils.rotate(pe, (float) Math.PI);
                    } else if (t.solid == 1 && right.solid == 0) {
                        ParticleEffect pe =
                                SL.get(ParticleManager.class).add("cloud1", i + 1, j + 0.5f, true);
                        ParticleUtils.rotate(pe, -1.5707964f);
                    } else if (t.solid == 1 && left.solid == 0) {
                        ParticleEffect pe =
                                SL.get(ParticleManager.class).add("cloud1", i, j + 0.5f, true);
                        ParticleUtils.rotate(pe, 1.5707964f);
                    } else if (t.solid == 2) {
                        ParticleEffect pe =
                                SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
                        ParticleUtils.rotate(pe, -0.7853982f);
                    } else if (t.solid == 3) {
                        ParticleEffect pe =
                                SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
                        ParticleUtils.rotate(pe, -2.3561945f);
                    } else if (t.solid == 4) {
                        ParticleEffect pe =
                                SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
                        ParticleUtils.rotate(pe, -3.926991f);
                    } else if (t.solid == 5) {
                        ParticleEffect pe =
                                SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
                        ParticleUtils.rotate(pe, -5.4977875f);
                    }
                }
            }
        }

        return true;
    }
    /**
     * Must follow load, which creates the layers. In recreate mode it saves each block that has no
     * stored file yet, or every block when DSM.isOverwriteBlocks() is true, and then calls finish
     * on every block of both layers.
     */
    public void finish() {
        assert(isLoaded);

        // Recomputes the same block counts as load, which match the size of the layer arrays.
        int numBlocksX = (int) Math.ceil((float) map.tiles.length / 63);
        int numBlocksY = (int) Math.ceil((float) map.tiles[0].length / 63);

        if (DSM.isSaveAndRecreateBlocks()) {

            for (int i = 0; i < numBlocksX; i++) {
                for (int j = 0; j < numBlocksY; j++) {
                    if (!frontLayer[i][j].existsAsFile() || DSM.isOverwriteBlocks()) {
                        frontLayer[i][j].save_();
                    }
                    if (!backLayer[i][j].existsAsFile() || DSM.isOverwriteBlocks()) {
                        backLayer[i][j].save_();
                    }
                }
            }
        }

        for (int i = 0; i < numBlocksX; i++) {
            for (int j = 0; j < numBlocksY; j++) {
                frontLayer[i][j].finish();
                backLayer[i][j].finish();
            }
        }
    }
    /**
     * Acts only while loaded. It disposes both block layers and every tileset, backdrop and stones
     * image created in the constructor.
     */
    public void unload() {
        if (isLoaded) {
            isLoaded = false;
        }
        else return;
        for (int i = 0; i < frontLayer.length; i++) {
            for (int j = 0; j < frontLayer[0].length; j++) {
                frontLayer[i][j].dispose();
                backLayer[i][j].dispose();
            }
        }
        for (List<Pixmap> tileset : tilesets) {
            for (Pixmap pixmap : tileset) pixmap.dispose();
        }
        for (Pixmap[] backdrops : Arrays.asList(backdrops1, backdrops2, backdrops3, backdrops4)) {
            // The null check skips the backdrop slots that have no art.
            for (Pixmap pixmap : backdrops) if (pixmap != null) pixmap.dispose();
        }
        stones.dispose();
    }

    /**
     * Copies one 12 by 12 cell into the block. Cells are stacked vertically in the tileset image
     * after a 6-pixel margin, so index selects the cell starting at y 6 + index * 12; index 9, for
     * example, starts at 114. Tiles sit 8 pixels apart, so each cell overlaps its neighbours by 2
     * pixels on every side. py counts down from Block.SIZE_PIXEL, so tile row 0 lands at the
     * bottom of the block.
     */
    private void drawTile(SpriteBatch batch, Block block, int x, int y, int index, Pixmap tileset) {
        if (tileset == null) return; // no art for this backdrop in this tileset
        int px = x * 1 * 8 - 2;
        int py = Block.SIZE_PIXEL - y * 1 * 8 - 12 + 2;
        int srcX = 6;
        int srcY = 6 + index * 12;
        block.drawTo(tileset, px, py, srcX, srcY, 12, 12);
    }

    /**
     * Deletes the contents of DSM.getAbsoluteBlocksPath(); with true, libGDX's emptyDirectory
     * keeps the subfolder tree and removes the files inside it.
     */
    public void clearBlocks_() {
        FileHandle fh = Gdx.files.absolute(DSM.getAbsoluteBlocksPath());
        fh.emptyDirectory(true);      // careful
    }
}
