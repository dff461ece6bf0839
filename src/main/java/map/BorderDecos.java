/*
 * Scatters decorative images along the boundaries between solid and open map tiles and paints them
 * into the block pixmaps of a front layer. create scans the tile grid and turns each exposed edge
 * of a solid tile, and each sloped tile, into a BorderDecoLine with a direction, tileset and
 * variation. It then looks up a weighted Set of BorderDecal images in the table that get builds,
 * keyed direction → tileset → variation, and draws a random number of randomly chosen decals near
 * the line's middle into every block the line touches. The static borderDecals sheet must be
 * loaded before get runs, because coordinate-based decals are cut from it, and every pixmap loaded
 * here is disposed before create returns.
 */
package map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import utils.Direction8;
import utils.FileUtils;
import utils.MathUtils;
import utils.PixmapUtils;

/**
 * Holds no state apart from the borderDecals sheet, which exists only for the duration of one
 * create call.
 */
public class BorderDecos {
    /**
     * Group of candidate decals for one direction, tileset and variation, with how many to place
     * per line and a tint applied to all of them.
     */
    private static class Set {
        public final List<BorderDecal> availableDecos = new LinkedList<>();
        /**
         * Weights parallel to availableDecos: index i of both refers to the same decal, which
         * create relies on when passing both to MathUtils.randomElement.
         */
        public final Float[] relativeProbs;
        /**
         * Bounds handed to MathUtils.randomInteger to choose how many decals a single line
         * receives.
         */
        public final int min, max;
        /**
         * Multiplied into each decal's own tint at draw time; Color.WHITE leaves colours
         * unchanged.
         */
        public final Color tint;

        public Set(int min, int max, BorderDecal[] bd) {
            this(min, max, bd, Color.WHITE);
        }

        /**
         * Darken is turned into a grey: 0.3 gives (0.7, 0.7, 0.7, 1), so every colour channel of
         * the decals is scaled to 70 percent while alpha stays full.
         */
        public Set(int min, int max, BorderDecal[] bd, float darken) {
            this(min, max, bd, new Color(1-darken, 1-darken, 1-darken, 1));
        }

        public Set(int min, int max, BorderDecal[] bd, Color tint) {
            this.min = min;
            this.max = max;
            this.tint = tint;
            // The list is new per Set, but the BorderDecal objects in it are shared whenever get
            // passes the same array to several Sets.
            this.availableDecos.addAll(Arrays.asList(bd));
            int num = this.availableDecos.size();
            this.relativeProbs = new Float[num];
            int i = 0;
            for(BorderDecal id:this.availableDecos) {
                this.relativeProbs[i] = id.relativeProbability;
                i++;
            }
        }
    }

    /**
     * Straight segment in tile coordinates along which decals are placed, plus the inclusive range
     * of block indices whose pixmaps it may touch.
     */
    private static class BorderDecoLine {
        public final Vector2 from = new Vector2();
        public final Vector2 to = new Vector2();
        public final Direction8 dir;
        /**
         * Inclusive block index bounds, clamped to 0..bw-1 and 0..bh-1.
         */
        public final int bX1, bX2, bY1, bY2;
        public final int tileset;
        public final int variation;

        public BorderDecoLine(float x1, float y1, float x2, float y2, int tileset, int variation, Direction8 dir, int bw, int bh) {
            this.from.set(x1, y1);
            this.to.set(x2, y2);
            this.dir = dir;
            this.tileset = tileset;
            this.variation = variation;
            // Tile coordinates are divided by 63 and floored: a line with x from 62.5 to 63.5 gets
            // bX1 = floor(62.5/63) = 0 and bX2 = floor(64.5/63) = 1, so it is drawn into two
            // neighbouring blocks, while one from 10.5 to 11.5 stays in block 0. The +1 on the
            // upper end makes the range reach the next block when a line ends within one tile
            // below a boundary; a start at -0.5 floors to -1 and is clamped to 0.
            this.bX1 = (int) Math.max(0, Math.floor(Math.min(x1, x2) / 63.0f));
            this.bY1 = (int) Math.max(0, Math.floor(Math.min(y1, y2) / 63.0f));
            this.bX2 = (int) Math.min(bw-1, Math.max(0, Math.floor((Math.max(x1, x2)+1) / 63.0f)));
            this.bY2 = (int) Math.min(bh-1, Math.max(0, Math.floor((Math.max(y1, y2)+1) / 63.0f)));
        }
    }

    /**
     * One decoration image with its size in tiles, pixel offsets, selection weight, tint and flip
     * flags.
     */
    private static class BorderDecal {
        public final Pixmap p;
        /**
         * Size in tiles: pixel dimensions divided by 8, so an 8×8 cut from the sheet has w = h =
         * 1. create uses w to limit how far from the line's middle the decal may move and to shift
         * it right by half its width.
         */
        public final float w, h;
        /**
         * Pixel offsets subtracted from the computed draw position in create, nudging each entry's
         * image relative to the line.
         */
        public final int yOffset, xOffset;
        /**
         * Weight relative to the other decals of the same Set, not a probability; the weights need
         * not sum to 1.
         */
        public final float relativeProbability;
        public final Color tint;
        public final boolean flipX, flipY;

        /**
         * Coordinate-based forms cut an x, y, w, h pixel region from borderDecals; name-based
         * forms load a separate file.
         */
        public BorderDecal(int x, int y, int w, int h, int xOffset, int yOffset, float relativeProbability) {
            this(x, y, w, h, xOffset, yOffset, relativeProbability, Color.WHITE, false, false);
        }

        public BorderDecal(int x, int y, int w, int h, int xOffset, int yOffset, float relativeProbability, boolean flipX, boolean flipY) {
            this(x, y, w, h, xOffset, yOffset, relativeProbability, Color.WHITE, flipX, flipY);
        }

        public BorderDecal(String name, int xOffset, int yOffset, float relativeProbability) {
            this(name, xOffset, yOffset, relativeProbability, Color.WHITE, false, false);
        }

        /**
         * Same darken-to-grey conversion as in Set; the decal tint and the Set tint are multiplied
         * in create, so both darkenings compound.
         */
        public BorderDecal(String name, int xOffset, int yOffset, float relativeProbability, float darken) {
            this(name, xOffset, yOffset, relativeProbability, new Color(1-darken, 1-darken, 1-darken, 1), false, false);
        }

        /**
         * Loads its own pixmap from deco/<name>.png; a name listed several times loads a separate
         * copy for each entry, and each copy is disposed separately in create.
         */
        public BorderDecal(String name, int xOffset, int yOffset, float relativeProbability, Color tint, boolean flipX, boolean flipY) {
            this.p = new Pixmap(FileUtils.internal("deco/" + name + ".png"));
            this.w = p.getWidth() / 8.0f;
            this.h = p.getHeight() / 8.0f;
            this.yOffset = yOffset;
            this.xOffset = xOffset;
            this.relativeProbability = relativeProbability;
            this.tint = tint;
            this.flipX = flipX;
            this.flipY = flipY;
        }

        /**
         * Cuts the image from the shared borderDecals sheet, so this constructor only works while
         * create has that sheet loaded, which is why create loads it before calling get.
         */
        public BorderDecal(int x, int y, int w, int h, int xOffset, int yOffset, float relativeProbability, Color tint, boolean flipX, boolean flipY) {
            this.p = PixmapUtils.createSub(borderDecals, x, y, w, h, true);
            this.w = p.getWidth() / 8.0f;
            this.h = p.getHeight() / 8.0f;
            this.yOffset = yOffset;
            this.xOffset = xOffset;
            this.relativeProbability = relativeProbability;
            this.tint = tint;
            this.flipX = flipX;
            this.flipY = flipY;
        }

        public BorderDecal(String name, int xOffset, int yOffset, float relativeProbability, boolean flipX, boolean flipY) {
            this(name, xOffset, yOffset, relativeProbability, Color.WHITE, flipX, flipY);
        }
    }

    /**
     * Decal sheet loaded at the start of create and disposed at its end; between those points get
     * cuts coordinate-based decals from it.
     */
    private static Pixmap borderDecals;

    /**
     * frontLayer is indexed [blockX][blockY] and must cover every block index up to
     * map.getBlockWidth()-1 and map.getBlockHeight()-1, since line ranges are clamped to those
     * bounds.
     */
    static void create(int numBlocksX, int numBlocksY, Map map, Block[][] frontLayer) {
        // Must run before get(), whose coordinate-based BorderDecal constructors read this sheet.
        borderDecals = new Pixmap(FileUtils.internal("deco/borderDecals.png"));
        List<BorderDecoLine> lines = new LinkedList<>();
        // tiles are indexed [x][y] with y growing upward: the Up edge of tile (i, j) sits at j+0.5
        // and checks tile j+1.
        for(int i=0;i<map.tiles.length;i++) {
            for(int j=0;j<map.tiles[i].length;j++) {
                int c = map.tiles[i][j].solid;
                // 9999 stands for a neighbour outside the map; it matches none of the solid codes
                // tested below, so no border line is created along the map's outer edge.
                int u = j+1 < map.tiles[i].length ? map.tiles[i][j+1].solid : 9999;
                int d = j-1 >= 0 ? map.tiles[i][j-1].solid : 9999;
                int l = i-1 >= 0 ? map.tiles[i-1][j].solid : 9999;
                int r = i+1 < map.tiles.length ? map.tiles[i+1][j].solid : 9999;
                // A tile with solid code 1 gets one axis-aligned line per side whose neighbour has
                // one of the listed codes; each side accepts 0 plus two other codes, and which two
                // differs per side. A tile whose four neighbours all qualify yields four lines.
                if(c == 1) {
                    if(u == 0 || u == 3 || u == 4) {
                        // Edges run half a tile either side of the tile centre; the Up line for
                        // tile (4, 7) goes from (3.5, 7.5) to (4.5, 7.5).
                        lines.add(new BorderDecoLine(i-0.5f, j+0.5f, i+0.5f, j+0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Up, map.getBlockWidth(), map.getBlockHeight()));
                    }
                    if(d == 0 || d == 2 || d == 5) {
                        lines.add(new BorderDecoLine(i-0.5f, j-0.5f, i+0.5f, j-0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Down, map.getBlockWidth(), map.getBlockHeight()));
                    }
                    if(r == 0 || r == 4 || r == 5) {
                        // Right and Left lines run from the top corner to the bottom corner, so
                        // from is the upper end.
                        lines.add(new BorderDecoLine(i+0.5f, j+0.5f, i+0.5f, j-0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Right, map.getBlockWidth(), map.getBlockHeight()));
                    }
                    if(l == 0 || l == 2 || l == 3) {
                        lines.add(new BorderDecoLine(i-0.5f, j+0.5f, i-0.5f, j-0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Left, map.getBlockWidth(), map.getBlockHeight()));
                    }
                }
                // Codes 2 to 5 each add exactly one diagonal line across the tile regardless of
                // neighbours: 5 and 3 rise from lower-left to upper-right, 2 and 4 fall from
                // upper-left to lower-right, and each code gets its own direction key.
                if(c == 5) {
                    lines.add(new BorderDecoLine(i-0.5f, j-0.5f, i+0.5f, j+0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.UpLeft, map.getBlockWidth(), map.getBlockHeight()));
                }
                if(c == 3) {
                    lines.add(new BorderDecoLine(i-0.5f, j-0.5f, i+0.5f, j+0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.DownRight, map.getBlockWidth(), map.getBlockHeight()));
                }
                if(c == 2) {
                    lines.add(new BorderDecoLine(i-0.5f, j+0.5f, i+0.5f, j-0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.UpRight, map.getBlockWidth(), map.getBlockHeight()));
                }
                if(c == 4) {
                    lines.add(new BorderDecoLine(i-0.5f, j+0.5f, i+0.5f, j-0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.DownLeft, map.getBlockWidth(), map.getBlockHeight()));
                }
            }
        }
        // Builds the table fresh on each call, loading every decal pixmap again.
        java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> decos = get();
        for(BorderDecoLine bdl:lines) {
            // get() fills all eight directions with tilesets 0 to 3; tileset 2 has empty inner
            // maps and tileset 1 only variation 0, so those lookups return null and the check
            // below skips the line without drawing.
            Set set = decos.get(bdl.dir).get(bdl.tileset).get(bdl.variation);
            if(set != null && !set.availableDecos.isEmpty()) {
                // Each decal drawn for the same line is chosen independently, so one image may
                // appear several times on one line.
                int num = MathUtils.randomInteger(set.min, set.max);
                for(int i=0;i<num;i++) {
                    // Weighted pick: for the greenUp set with weights 10, 10, 2, 2, 1, 1, 1 (total
                    // 27), floor01 is chosen with chance 10/27, about 37 percent.
                    BorderDecal d = MathUtils.randomElement(set.availableDecos, set.relativeProbs);
                    // Decals narrower than two tiles may slide along the line; wider ones stay
                    // centred. For w = 1, possibleRange is 0.5 and ratio falls in 0.25..0.75; for
                    // w ≥ 2, possibleRange is 0 and ratio is exactly 0.5.
                    float possibleRange = Math.max(0, 1 - d.w/2);
                    float ratio = 0.5f + MathUtils.randomFloat(-possibleRange/2, possibleRange/2);
                    // A copy is needed because Color.mul changes the colour it is called on;
                    // multiplying d.tint directly would alter the shared decal, or Color.WHITE
                    // itself, for every later draw.
                    Color tint = new Color(d.tint);
                    // With rightGreen (decal darken 0.1) in variation 2 (Set darken 0.05), the
                    // channels become 0.9 × 0.95 = 0.855.
                    tint.mul(set.tint);
                    // The same decal is drawn into every block in the line's range, with the
                    // position shifted by Block.SIZE_PIXEL-8 pixels per block index.
                    for(int bx = bdl.bX1;bx <= bdl.bX2; bx++) {
                        for(int by = bdl.bY1;by <= bdl.bY2; by++) {
                            // Point on the line at ratio (ratio weights from, 1-ratio weights to),
                            // moved half a decal width right, converted from tiles to pixels by
                            // ×8, then xOffset removed. Example: line x 3.5..4.5, ratio 0.5, w =
                            // 1, xOffset 3, bx = 0 gives (4.0 + 0.5)·8 − 3 = 33, and 35 after the
                            // +2 at draw time.
                            float px = (bdl.from.x * ratio + bdl.to.x * (1-ratio) + d.w/2)*8 - d.xOffset - bx*(Block.SIZE_PIXEL-8);
                            // Pixel y grows downward while tile y grows upward, so the line's y is
                            // subtracted from Block.SIZE_PIXEL instead of added; yOffset is
                            // subtracted and the block term carries the opposite sign to the x
                            // formula.
                            float py = Block.SIZE_PIXEL - (bdl.from.y * ratio + bdl.to.y * (1-ratio))*8 - d.yOffset + by*(Block.SIZE_PIXEL-8);
                            // The fixed +2 and −6 are applied after the int cast, which truncates
                            // toward zero, so px = -1.5 becomes -1 before adding 2, not -2.
                            frontLayer[bx][by].drawTo(d.p, (int)px+2, (int)py-6, tint, d.flipX, d.flipY);
                        }
                    }
                }
            }
        }
        // Several Sets share the same BorderDecal objects (greenUp backs three Up variations,
        // greenUnderwater appears under every direction), so collecting them in a set first
        // disposes each pixmap once. BorderDecal keeps Object identity equality, so distinct
        // decals loaded from the same file are each still disposed.
        java.util.Set<BorderDecal> usedDecals = new java.util.HashSet<>();
        for(java.util.Map<Integer, java.util.Map<Integer, Set>> byTileset:decos.values()) {
            for(java.util.Map<Integer, Set> byVariation:byTileset.values()) {
                for(Set s:byVariation.values()) {
                    usedDecals.addAll(s.availableDecos);
                }
            }
        }
        for(BorderDecal d:usedDecals) {
            d.p.dispose();
        }
        // Disposed last; after this every pixmap in the table is released, so the table from get()
        // must not be used again.
        borderDecals.dispose();
    }

    /**
     * Builds the lookup table direction → tileset → variation → Set. All eight directions that
     * create looks up get an entry, so the first get in create never misses; tilesets and
     * variations without an entry yield null and are skipped there. Every call loads new pixmaps
     * that the caller must dispose.
     */
    private static java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> get() {
        java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> decos = new HashMap<>();
        decos.put(Direction8.Up, new HashMap<>());
        decos.put(Direction8.UpRight, new HashMap<>());
        decos.put(Direction8.Right, new HashMap<>());
        decos.put(Direction8.DownRight, new HashMap<>());
        decos.put(Direction8.Down, new HashMap<>());
        decos.put(Direction8.DownLeft, new HashMap<>());
        decos.put(Direction8.Left, new HashMap<>());
        decos.put(Direction8.UpLeft, new HashMap<>());
        // Shared by variation 4 of every tileset 0 direction, with a count of 1 to 2 and darken
        // 0.3; it lists floor05, floor06 and floor07 at four offset pairs, with floor05 weighted
        // 0.3 against 1 for the others.
        BorderDecal[] greenUnderwater = new BorderDecal[]{
                new BorderDecal("green/floor05", 3, -1, 0.3f),
                new BorderDecal("green/floor06", 3, -1, 1),
                new BorderDecal("green/floor07", 3, -1, 1),
                new BorderDecal("green/floor05", 2, -1, 0.3f),
                new BorderDecal("green/floor06", 2, -1, 1),
                new BorderDecal("green/floor07", 2, -1, 1),
                new BorderDecal("green/floor05", 3, 0, 0.3f),
                new BorderDecal("green/floor06", 3, 0, 1),
                new BorderDecal("green/floor07", 3, 0, 1),
                new BorderDecal("green/floor05", 2, 0, 0.3f),
                new BorderDecal("green/floor06", 2, 0, 1),
                new BorderDecal("green/floor07", 2, 0, 1),
        };
        // floor01 and floor02 carry weight 10 each, so together they make up 20 of the 27 total
        // weight.
        BorderDecal[] greenUp = new BorderDecal[]{
                new BorderDecal("green/floor01", 0, 0, 10),
                new BorderDecal("green/floor02", 0, 0, 10),
                new BorderDecal("green/floor03", 0, 1, 2),
                new BorderDecal("green/floor04", 0, 1, 2),
                new BorderDecal("green/floor05", 0, -2, 1),
                new BorderDecal("green/floor06", 0, -2, 1),
                new BorderDecal("green/floor07", 0, -2, 1),
        };
        // Tileset 0 has variations 0 to 4 for each direction; here 2 and 3 reuse the decals of 0
        // with darken 0.15 and 0.3, giving channel factors 0.85 and 0.7.
        decos.get(Direction8.Up).put(0, new HashMap<>());
        decos.get(Direction8.Up).get(0).put(0, new Set(2, 3, greenUp));
        decos.get(Direction8.Up).get(0).put(1, new Set(2, 3, new BorderDecal[] {
                new BorderDecal("green/rock01", -1, -1, 1),
                new BorderDecal("green/rock01", -1, 0, 1),
                new BorderDecal("green/rock02", -1, -1, 1),
                new BorderDecal("green/rock02", -1, 0, 1),
                new BorderDecal("green/rock03", -1, -2, 1),
                new BorderDecal("green/rock03", -1, -1, 1),
                new BorderDecal("green/rock03", -1, 0, 1),
                new BorderDecal("green/floor06", 0, -1, 1),
                new BorderDecal("green/floor07", 0, -1, 1),
                new BorderDecal("green/floor06", 0, 0, 1),
                new BorderDecal("green/floor07", 0, 0, 1)
        }));
        // Same greenUp array as variation 0, so these BorderDecal objects are shared and their
        // pixmaps exist once.
        decos.get(Direction8.Up).get(0).put(2, new Set(2, 3, greenUp, 0.15f));
        decos.get(Direction8.Up).get(0).put(3, new Set(2, 3, greenUp, 0.3f));
        decos.get(Direction8.Up).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
        BorderDecal[] greenUpLeft = new BorderDecal[]{
                new BorderDecal("green/leftSlope01", 0, -1, 10),
                new BorderDecal("green/leftSlope02", 0, -1, 10),
                new BorderDecal("green/leftSlope03", 0, 1, 2),
                new BorderDecal("green/leftSlope04", 0, 1, 2),
                new BorderDecal("green/floor06", 0, -2, 1),
                new BorderDecal("green/floor07", 0, -2, 1),
        };
        decos.get(Direction8.UpLeft).put(0, new HashMap<>());
        decos.get(Direction8.UpLeft).get(0).put(0, new Set(2, 3, greenUpLeft));
        decos.get(Direction8.UpLeft).get(0).put(1, new Set(2, 3, new BorderDecal[] {
                new BorderDecal("green/rock01", -1, -1, 1),
                new BorderDecal("green/rock01", -1, 0, 1),
                new BorderDecal("green/rock02", -1, -1, 1),
                new BorderDecal("green/rock02", -1, 0, 1),
                new BorderDecal("green/rock03", -1, -2, 1),
                new BorderDecal("green/rock03", -1, -1, 1),
                new BorderDecal("green/rock03", -1, 0, 1),
                new BorderDecal("green/floor06", 0, -1, 1),
                new BorderDecal("green/floor07", 0, -1, 1),
                new BorderDecal("green/floor06", 0, 0, 1),
                new BorderDecal("green/floor07", 0, 0, 1)
        }));
        decos.get(Direction8.UpLeft).get(0).put(2, new Set(2, 3, greenUpLeft, 0.15f));
        decos.get(Direction8.UpLeft).get(0).put(3, new Set(2, 3, greenUpLeft, 0.3f));
        decos.get(Direction8.UpLeft).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
        BorderDecal[] greenUpRight = new BorderDecal[]{
                new BorderDecal("green/rightSlope01", 0, -1, 10),
                new BorderDecal("green/rightSlope02", 0, -1, 10),
                new BorderDecal("green/rightSlope03", 0, 1, 2),
                new BorderDecal("green/rightSlope04", 0, 1, 2),
                new BorderDecal("green/floor06", 0, -2, 1),
                new BorderDecal("green/floor07", 0, -2, 1),
        };
        decos.get(Direction8.UpRight).put(0, new HashMap<>());
        decos.get(Direction8.UpRight).get(0).put(0, new Set(2, 3, greenUpRight));
        decos.get(Direction8.UpRight).get(0).put(1, new Set(2, 3, new BorderDecal[] {
                new BorderDecal("green/rock01", 2, -1, 1),
                new BorderDecal("green/rock01", 2, 0, 1),
                new BorderDecal("green/rock02", 2, -1, 1),
                new BorderDecal("green/rock02", 2, 0, 1),
                new BorderDecal("green/rock03", 2, -2, 1),
                new BorderDecal("green/rock03", 2, -1, 1),
                new BorderDecal("green/rock03", 2, 0, 1),
                new BorderDecal("green/floor06", 0, -2, 1),
                new BorderDecal("green/floor07", 0, -2, 1),
                new BorderDecal("green/floor06", 1, -2, 1),
                new BorderDecal("green/floor07", 1, -2, 1)
        }));
        decos.get(Direction8.UpRight).get(0).put(2, new Set(2, 3, greenUpRight, 0.15f));
        decos.get(Direction8.UpRight).get(0).put(3, new Set(2, 3, greenUpRight, 0.3f));
        decos.get(Direction8.UpRight).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
        // Every entry darkens itself by 0.1; the Set darkening for variations 2 and 3 multiplies
        // on top, e.g. 0.9 × 0.9 = 0.81 for variation 3.
        BorderDecal[] rightGreen = new BorderDecal[]{
                new BorderDecal("green/rock01", 3, -2, 1, 0.1f),
                new BorderDecal("green/rock01", 4, -2, 1, 0.1f),
                new BorderDecal("green/rock02", 3, -2, 1, 0.1f),
                new BorderDecal("green/rock02", 4, -2, 1, 0.1f),
                new BorderDecal("green/rock03", 2, -2, 1, 0.1f),
                new BorderDecal("green/rock03", 3, -2, 1, 0.1f),
                new BorderDecal("green/rock03", 4, -2, 1, 0.1f),
        };
        decos.get(Direction8.Right).put(0, new HashMap<>());
        decos.get(Direction8.Right).get(0).put(0, new Set(2, 3, rightGreen));
        // Variations 0 and 1 use Sets built from the same array; only 2 and 3 darken further and 4
        // switches to greenUnderwater.
        decos.get(Direction8.Right).get(0).put(1, new Set(2, 3, rightGreen));
        decos.get(Direction8.Right).get(0).put(2, new Set(2, 3, rightGreen, 0.05f));
        decos.get(Direction8.Right).get(0).put(3, new Set(2, 3, rightGreen, 0.1f));
        decos.get(Direction8.Right).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
        BorderDecal[] leftGreen = new BorderDecal[]{
                new BorderDecal("green/rock01", 0, -2, 1, 0.1f),
                new BorderDecal("green/rock01", 1, -2, 1, 0.1f),
                new BorderDecal("green/rock02", 0, -2, 1, 0.1f),
                new BorderDecal("green/rock02", 1, -2, 1, 0.1f),
                new BorderDecal("green/rock03", -1, -2, 1, 0.1f),
                new BorderDecal("green/rock03", 0, -2, 1, 0.1f),
                new BorderDecal("green/rock03", 1, -2, 1, 0.1f),
        };
        decos.get(Direction8.Left).put(0, new HashMap<>());
        decos.get(Direction8.Left).get(0).put(0, new Set(2, 3, leftGreen));
        decos.get(Direction8.Left).get(0).put(1, new Set(2, 3, leftGreen));
        decos.get(Direction8.Left).get(0).put(2, new Set(2, 3, leftGreen, 0.05f));
        decos.get(Direction8.Left).get(0).put(3, new Set(2, 3, leftGreen, 0.1f));
        decos.get(Direction8.Left).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
        // Downward decals darken themselves by 0.3, so variation 3 ends at 0.7 × 0.9 = 0.63 per
        // channel.
        BorderDecal[] downGreen = new BorderDecal[]{
                new BorderDecal("green/rock01", -1, 1, 1, 0.3f),
                new BorderDecal("green/rock01", 0, 1, 1, 0.3f),
                new BorderDecal("green/rock02", -1, 1, 1, 0.3f),
                new BorderDecal("green/rock02", 0, 1, 1, 0.3f),
                new BorderDecal("green/rock03", -2, 1, 1, 0.3f),
                new BorderDecal("green/rock03", -1, 1, 1, 0.3f),
                new BorderDecal("green/rock03", 0, 1, 1, 0.3f),
                new BorderDecal("green/rock03", 0, 0, 1, 0.3f)
        };
        decos.get(Direction8.Down).put(0, new HashMap<>());
        decos.get(Direction8.Down).get(0).put(0, new Set(2, 3, downGreen));
        decos.get(Direction8.Down).get(0).put(1, new Set(2, 3, downGreen));
        decos.get(Direction8.Down).get(0).put(2, new Set(2, 3, downGreen, 0.05f));
        decos.get(Direction8.Down).get(0).put(3, new Set(2, 3, downGreen, 0.1f));
        decos.get(Direction8.Down).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
        // Entries darken by 0.15, so variation 2 gives 0.85 × 0.95 ≈ 0.81 per channel.
        BorderDecal[] downRightGreen = new BorderDecal[]{
                new BorderDecal("green/rock01", 3, -1, 1, 0.15f),
                new BorderDecal("green/rock01", 4, -1, 1, 0.15f),
                new BorderDecal("green/rock02", 3, -1, 1, 0.15f),
                new BorderDecal("green/rock02", 4, -1, 1, 0.15f),
                new BorderDecal("green/rock03", 2, -1, 1, 0.15f),
                new BorderDecal("green/rock03", 3, -1, 1, 0.15f),
                new BorderDecal("green/rock03", 4, -1, 1, 0.15f),
        };
        decos.get(Direction8.DownRight).put(0, new HashMap<>());
        decos.get(Direction8.DownRight).get(0).put(0, new Set(2, 3, downRightGreen));
        decos.get(Direction8.DownRight).get(0).put(1, new Set(2, 3, downRightGreen));
        decos.get(Direction8.DownRight).get(0).put(2, new Set(2, 3, downRightGreen, 0.05f));
        decos.get(Direction8.DownRight).get(0).put(3, new Set(2, 3, downRightGreen, 0.1f));
        decos.get(Direction8.DownRight).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
        BorderDecal[] downLeftGreen = new BorderDecal[]{
                new BorderDecal("green/rock01", -1, -1, 1, 0.15f),
                new BorderDecal("green/rock01", 0, -1, 1, 0.15f),
                new BorderDecal("green/rock02", -1, -1, 1, 0.15f),
                new BorderDecal("green/rock02", 0, -1, 1, 0.15f),
                new BorderDecal("green/rock03", -2, -1, 1, 0.15f),
                new BorderDecal("green/rock03", -1, -1, 1, 0.15f),
                new BorderDecal("green/rock03", 0, -1, 1, 0.15f)
        };
        decos.get(Direction8.DownLeft).put(0, new HashMap<>());
        decos.get(Direction8.DownLeft).get(0).put(0, new Set(2, 3, downLeftGreen));
        decos.get(Direction8.DownLeft).get(0).put(1, new Set(2, 3, downLeftGreen));
        decos.get(Direction8.DownLeft).get(0).put(2, new Set(2, 3, downLeftGreen, 0.05f));
        decos.get(Direction8.DownLeft).get(0).put(3, new Set(2, 3, downLeftGreen, 0.1f));
        decos.get(Direction8.DownLeft).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
        // Tileset 1 defines only variation 0 per direction and places exactly one decal per line,
        // since min and max are both 1.
        decos.get(Direction8.Up).put(1, new HashMap<>());
        decos.get(Direction8.Up).get(1).put(0, new Set(1, 1, new BorderDecal[]{
                new BorderDecal("violet/floor01", 0, -1, 1),
                new BorderDecal("violet/floor02", 0, -2, 1),
                new BorderDecal("violet/floor03", 0, -1, 1),
                new BorderDecal("violet/floor04", 0, -2, 1),
                new BorderDecal("violet/floor05", 0, -2, 1),
                new BorderDecal("violet/floor06", 0, -2, 1),
        }));
        decos.get(Direction8.UpLeft).put(1, new HashMap<>());
        decos.get(Direction8.UpLeft).get(1).put(0, new Set(1, 1, new BorderDecal[]{
                new BorderDecal("violet/leftSlope01", 0, -3, 1),
                new BorderDecal("violet/leftSlope02", 0, -4, 1),
        }));
        decos.get(Direction8.UpRight).put(1, new HashMap<>());
        decos.get(Direction8.UpRight).get(1).put(0, new Set(1, 1, new BorderDecal[]{
                new BorderDecal("violet/rightSlope01", 0, -2, 1),
                new BorderDecal("violet/rightSlope02", 0, -3, 1),
        }));
        decos.get(Direction8.Right).put(1, new HashMap<>());
        decos.get(Direction8.Right).get(1).put(0, new Set(1, 1, new BorderDecal[]{
                new BorderDecal("violet/rightWall01", 1, -2, 1),
                new BorderDecal("violet/rightWall02", 1, -2, 1),
                new BorderDecal("violet/rightWall03", 1, -2, 1),
                new BorderDecal("violet/rightWall04", 2, -2, 1),
        }));
        decos.get(Direction8.Left).put(1, new HashMap<>());
        decos.get(Direction8.Left).get(1).put(0, new Set(1, 1, new BorderDecal[]{
                new BorderDecal("violet/leftWall01", -1, -2, 1),
                new BorderDecal("violet/leftWall02", -1, -2, 1),
                new BorderDecal("violet/leftWall03", -1, -2, 1),
                new BorderDecal("violet/leftWall04", -2, -2, 1),
        }));
        decos.get(Direction8.Down).put(1, new HashMap<>());
        decos.get(Direction8.Down).get(1).put(0, new Set(1, 1, new BorderDecal[]{
                new BorderDecal("violet/ceiling01", 0, 0, 1),
                new BorderDecal("violet/ceiling02", 0, 0, 1),
                new BorderDecal("violet/ceiling03", 0, 0, 1),
                new BorderDecal("violet/ceiling04", 0, 0, 1),
        }));
        decos.get(Direction8.DownRight).put(1, new HashMap<>());
        // With a single candidate the weighted pick always returns it.
        decos.get(Direction8.DownRight).get(1).put(0, new Set(1, 1, new BorderDecal[]{
                new BorderDecal("violet/leftOverhang01", 0, 0, 1),
        }));
        decos.get(Direction8.DownLeft).put(1, new HashMap<>());
        decos.get(Direction8.DownLeft).get(1).put(0, new Set(1, 1, new BorderDecal[]{
                new BorderDecal("violet/rightOverhang01", 0, 0, 1),
        }));
        // Tileset 2 gets empty maps: the variation lookup in create returns null and nothing is
        // drawn, while the tileset-level lookup still finds a map.
        decos.get(Direction8.Up).put(2, new HashMap<>());
        decos.get(Direction8.UpLeft).put(2, new HashMap<>());
        decos.get(Direction8.UpRight).put(2, new HashMap<>());
        decos.get(Direction8.Right).put(2, new HashMap<>());
        decos.get(Direction8.Left).put(2, new HashMap<>());
        decos.get(Direction8.Down).put(2, new HashMap<>());
        decos.get(Direction8.DownRight).put(2, new HashMap<>());
        decos.get(Direction8.DownLeft).put(2, new HashMap<>());
        // Shared count for all tileset 3 Sets: 4 to 7 decals per line.
        int min = 4, max = 7;
        // Cut from the sheet in 8×8 cells at y = 8, x stepping by 8; weights 1, 1, 1, 0.05, 0.05,
        // 0.02, 0.02, 0.5 sum to 3.64, so each of the first three cells is picked about 27 percent
        // of the time and each 0.02 cell about 0.55 percent.
        Set caveStonesUp = new Set(min, max, new BorderDecal[]{
                new BorderDecal(0, 8, 8, 8, 3, 0, 1),
                new BorderDecal(8, 8, 8, 8, 3, 0, 1),
                new BorderDecal(16, 8, 8, 8, 3, 0, 1),
                new BorderDecal(24, 8, 8, 8, 3, 1, 0.05f),
                new BorderDecal(32, 8, 8, 8, 3, 1, 0.05f),
                new BorderDecal(40, 8, 8, 8, 4, 2, 0.02f),
                new BorderDecal(48, 8, 8, 8, 4, 2, 0.02f),
                new BorderDecal(56, 8, 8, 8, 0, 0, 0.5f),
        });
        // Three identical entries with equal weight; each still cuts its own copy of the cell from
        // the sheet.
        Set caveUnderwaterUp = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 3, 0, 1),
                new BorderDecal(80, 8, 8, 8, 3, 0, 1),
                new BorderDecal(80, 8, 8, 8, 3, 0, 1),
        });
        Set caveStonesUpLeft = new Set(min, max, new BorderDecal[]{
                new BorderDecal(0, 8, 8, 8, 3, 0, 1),
                new BorderDecal(8, 8, 8, 8, 3, 0, 1),
                new BorderDecal(16, 8, 8, 8, 3, 0, 1),
                new BorderDecal(24, 8, 8, 8, 1, 1, 0.05f),
                new BorderDecal(32, 8, 8, 8, 1, 1, 0.05f),
                new BorderDecal(40, 8, 8, 8, 2, 2, 0.02f),
                new BorderDecal(48, 8, 8, 8, 2, 2, 0.02f),
                new BorderDecal(56, 8, 8, 8, 0, 0, 0.5f),
        });
        Set caveUnderwaterUpLeft = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 3, -2, 1),
                new BorderDecal(88, 8, 8, 8, 3, -2, 1),
                new BorderDecal(96, 8, 8, 8, 3, -2, 1),
        });
        Set caveStonesUpRight = new Set(min, max, new BorderDecal[]{
                new BorderDecal(0, 8, 8, 8, 3, -1, 1),
                new BorderDecal(8, 8, 8, 8, 3, -1, 1),
                new BorderDecal(16, 8, 8, 8, 3, -1, 1),
                new BorderDecal(24, 8, 8, 8, 3, 1, 0.05f),
                new BorderDecal(32, 8, 8, 8, 3, 1, 0.05f),
                new BorderDecal(40, 8, 8, 8, 4, 2, 0.02f),
                new BorderDecal(48, 8, 8, 8, 4, 2, 0.02f),
                new BorderDecal(56, 8, 8, 8, 0, 0, 0.5f),
        });
        // flipX mirrors the image horizontally when drawn.
        Set caveUnderwaterUpRight = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 5, -1, 1, true, false),
                new BorderDecal(80, 8, 8, 8, 5, -1, 1, true, false),
                new BorderDecal(80, 8, 8, 8, 5, -1, 1, true, false),
        });
        // Reuses the cells of the Up set (x = 0, 8, 16), mirrored with flipX.
        Set caveStonesRight = new Set(min, max, new BorderDecal[]{
                new BorderDecal(0, 8, 8, 8, 7, -2, 1, true, false),
                new BorderDecal(8, 8, 8, 8, 7, -2, 1, true, false),
                new BorderDecal(16, 8, 8, 8, 7, -2, 1, true, false),
        });
        Set caveUnderwaterRight = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 7, 0, 1, true, false),
                new BorderDecal(80, 8, 8, 8, 7, 0, 1, true, false),
                new BorderDecal(80, 8, 8, 8, 7, 0, 1, true, false),
        });
        // Downward-facing stone sets mirror the same cells vertically with flipY and add cells at
        // x = 64 and 72, each weighted 0.07 against 1.
        Set caveStonesDownRight = new Set(min, max, new BorderDecal[]{
                new BorderDecal(0, 8, 8, 8, 7, 1, 1, true, true),
                new BorderDecal(8, 8, 8, 8, 7, 1, 1, true, true),
                new BorderDecal(16, 8, 8, 8, 7, 1, 1, true, true),
                new BorderDecal(64, 8, 8, 8, 1, 0, 0.07f),
                new BorderDecal(72, 8, 8, 8, 1, -2, 0.07f),
        });
        Set caveUnderwaterDownRight = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 7, 1, 1, true, true),
                new BorderDecal(80, 8, 8, 8, 7, 1, 1, true, true),
                new BorderDecal(80, 8, 8, 8, 7, 1, 1, true, true),
        });
        Set caveStonesDown = new Set(min, max, new BorderDecal[]{
                new BorderDecal(0, 8, 8, 8, 3, 2, 1, false, true),
                new BorderDecal(8, 8, 8, 8, 3, 2, 1, false, true),
                new BorderDecal(16, 8, 8, 8, 3, 2, 1, false, true),
                new BorderDecal(64, 8, 8, 8, 1, 0, 0.07f),
                new BorderDecal(72, 8, 8, 8, 1, -2, 0.07f),
        });
        Set caveUnderwaterDown = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 3, 3, 1, false, true),
                new BorderDecal(80, 8, 8, 8, 3, 3, 1, false, true),
                new BorderDecal(80, 8, 8, 8, 3, 3, 1, false, true),
        });
        Set caveStonesDownLeft = new Set(min, max, new BorderDecal[]{
                new BorderDecal(0, 8, 8, 8, 3, 2, 1, false, true),
                new BorderDecal(8, 8, 8, 8, 3, 2, 1, false, true),
                new BorderDecal(16, 8, 8, 8, 3, 2, 1, false, true),
                new BorderDecal(64, 8, 8, 8, 1, 0, 0.07f),
                new BorderDecal(72, 8, 8, 8, 1, -2, 0.07f),
        });
        Set caveUnderwaterDownLeft = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 1, 0, 1, false, true),
                new BorderDecal(80, 8, 8, 8, 1, 0, 1, false, true),
                new BorderDecal(80, 8, 8, 8, 1, 0, 1, false, true),
        });
        Set caveStonesLeft = new Set(min, max, new BorderDecal[]{
                new BorderDecal(0, 8, 8, 8, 2, 1, 1),
                new BorderDecal(8, 8, 8, 8, 2, 1, 1),
                new BorderDecal(16, 8, 8, 8, 2, 1, 1),
        });
        Set caveUnderwaterLeft = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 2, 1, 1),
                new BorderDecal(80, 8, 8, 8, 2, 1, 1),
                new BorderDecal(80, 8, 8, 8, 2, 1, 1),
        });
        // Tileset 3 maps variation 0 to the stone Sets and variation 1 to the underwater Sets for
        // all eight directions.
        decos.get(Direction8.Up).put(3, new HashMap<>());
        decos.get(Direction8.UpRight).put(3, new HashMap<>());
        decos.get(Direction8.Right).put(3, new HashMap<>());
        decos.get(Direction8.DownRight).put(3, new HashMap<>());
        decos.get(Direction8.Down).put(3, new HashMap<>());
        decos.get(Direction8.DownLeft).put(3, new HashMap<>());
        decos.get(Direction8.Left).put(3, new HashMap<>());
        decos.get(Direction8.UpLeft).put(3, new HashMap<>());
        decos.get(Direction8.Up).get(3).put(0, caveStonesUp);
        decos.get(Direction8.Up).get(3).put(1, caveUnderwaterUp);
        decos.get(Direction8.UpRight).get(3).put(0, caveStonesUpRight);
        decos.get(Direction8.UpRight).get(3).put(1, caveUnderwaterUpRight);
        decos.get(Direction8.Right).get(3).put(0, caveStonesRight);
        decos.get(Direction8.Right).get(3).put(1, caveUnderwaterRight);
        decos.get(Direction8.DownRight).get(3).put(0, caveStonesDownRight);
        decos.get(Direction8.DownRight).get(3).put(1, caveUnderwaterDownRight);
        decos.get(Direction8.Down).get(3).put(0, caveStonesDown);
        decos.get(Direction8.Down).get(3).put(1, caveUnderwaterDown);
        decos.get(Direction8.DownLeft).get(3).put(0, caveStonesDownLeft);
        decos.get(Direction8.DownLeft).get(3).put(1, caveUnderwaterDownLeft);
        decos.get(Direction8.Left).get(3).put(0, caveStonesLeft);
        decos.get(Direction8.Left).get(3).put(1, caveUnderwaterLeft);
        decos.get(Direction8.UpLeft).get(3).put(0, caveStonesUpLeft);
        decos.get(Direction8.UpLeft).get(3).put(1, caveUnderwaterUpLeft);
        // The caller takes ownership of all pixmaps reachable from the returned table.
        return decos;
    }
}
