/*
 * Keeps a sector's tile grid, indexed tiles[x][y] with y growing upward, and turns it into physics
 * and rails. The constructor builds three sets of closed Box2D chain loops on one static body
 * (solid, stone, and solid combined with backdrop), then follows walkable tops into rails handed
 * to the RailManager. Shape queries read tile shape numbers through the SHAPES, SIDES and CORNERS
 * tables. Drawing goes through a MapRepresentation that load builds lazily, so load must run
 * before finish, drawBack or drawFront. Shift and resize rebuild both bodies and drawing, and a
 * generation counter retires rails from older builds.
 */
package map;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.ToIntFunction;

import physics.Simulator;
import physics.userdata.GroundAndBackdropUserData;
import physics.userdata.GroundUserData;

import rail.Rail;
import rail.RailCart;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;

import world.World;

public class Map {
	/**
	 * Chooses what requiresEdge reads from the neighbour: its solid shape, or its four backdrop
	 * layers merged.
	 */
	public enum EdgeType {
		Solid, Backdrop
	}
	
	// corners of the shapes 0-5, counterclockwise
	private static final int[][][] SHAPES = { {}, { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } }, { { 0, 0 }, { 1, 0 }, { 0, 1 } },
			{ { 0, 0 }, { 1, 1 }, { 0, 1 } }, { { 1, 0 }, { 1, 1 }, { 0, 1 } }, { { 0, 0 }, { 1, 0 }, { 1, 1 } } };
	// full sides per shape: Up 1, Right 2, Down 4, Left 8
	private static final int[] SIDES = { 0, 15, 12, 9, 3, 6 };
	// filled corners per shape: TR 1, BR 2, BL 4, TL 8
	private static final int[] CORNERS = { 0, 15, 4, 8, 1, 2 };
	/**
	 * DX and DY give the neighbour step for each Direction4 ordinal: 0 up, 1 right, 2 down, 3
	 * left. This is the same order as the side bits in SIDES, so side bit 1 << ordinal is the side
	 * facing that direction.
	 */
	private static final int[] DX = { 0, 1, 0, -1 };
	private static final int[] DY = { 1, 0, -1, 0 };
	
	public final World.SectorData sd;
	/**
	 * resize swaps in a new array but carries the same Tile objects over for the part that stays;
	 * shift copies contents between Tile objects rather than moving them.
	 */
	public Tile[][] tiles;
	public String initialScript;
	public String music;
	public boolean dark;
	
	/**
	 * Built on the first load and dropped by unload; null means the next load builds it again from
	 * the current tiles.
	 */
	private MapRepresentation representation = null;
	/**
	 * Static body holding every outline fixture of the current build. It stays null when no tile
	 * has a shape, which recreateBodies_ allows for.
	 */
	private Body body = null;
	/**
	 * Static body the rails attach to; created by the first rail and reused by later builds rather
	 * than destroyed with body.
	 */
	private Body railBody = null;
	/**
	 * Counts body rebuilds; each rail remembers the value it was made under.
	 */
	private int generation = 0;
	
	public Map(World.SectorData sd, Tile[][] tiles, String initialScript, String music, boolean dark) {
		this.sd = sd;
		this.tiles = tiles;
		this.initialScript = initialScript;
		this.music = music;
		this.dark = dark;
		// Bodies and rails are built at once, so a map with any walkable top needs the RailManager
		// reachable through SL when it is constructed.
		createBodies();
	}
	
	public int getWidth() {
		return tiles.length;
	}
	
	public int getHeight() {
		// Reads the first column, so the grid needs at least one column.
		return tiles[0].length;
	}
	
	public int getBlockWidth() {
		// Rounds up, so a partly filled last block counts as a whole one: a width one tile past a
		// whole number of blocks gives one block more.
		return (int) Math.ceil((float) getWidth() / Block.SIZE);
	}
	
	public int getBlockHeight() {
		return (int) Math.ceil((float) getHeight() / Block.SIZE);
	}
	
	public float getPixelWidth() {
		// Eight pixels per tile.
		return getWidth() * 8f;
	}
	
	public float getPixelHeight() {
		return getHeight() * 8f;
	}
	
	private boolean inRange(int x, int y) {
		return 0 <= x && x < getWidth() && 0 <= y && y < getHeight();
	}
	
	public RailCart.GroundType getGroundType(int x, int y) {
		// A tile with any solid tile directly above it is buried and gives no ground; the top row
		// has nothing above and is judged only by its own shape.
		if (!inRange(x, y) || inRange(x, y + 1) && tiles[x][y + 1].solid != 0)
			return RailCart.GroundType.None;
		// Shapes 1, 3 and 4 have a full top side and are flat. Shape 2 (right angle at bottom
		// left) falls from its top-left to its bottom-right corner; shape 5 (right angle at bottom
		// right) rises from bottom-left to top-right.
		switch (tiles[x][y].solid) {
		case 1:
		case 3:
		case 4:
			return RailCart.GroundType.Even;
		case 2:
			return RailCart.GroundType.LeftSlope;
		case 5:
			return RailCart.GroundType.RightSlope;
		default:
			return RailCart.GroundType.None;
		}
	}
	
	public int getSolid_(int x, int y) {
		return tiles[x][y].solid;
	}
	
	public int getTileset_(int x, int y) {
		return tiles[x][y].tileset;
	}
	
	public int getVariation_(int x, int y) {
		return tiles[x][y].variation;
	}
	
	private static int backdrop(Tile t) {
		// The merged value is used as a shape index into SIDES, so Tile.combineTileIndices has to
		// yield 0 to 5 here.
		return Tile.combineTileIndices(new int[] { t.backdrop1, t.backdrop2, t.backdrop3, t.backdrop4 });
	}
	
	/** whether side dir of the tile borders on empty space; outside the map it is borderIsEdge */
	public boolean requiresEdge(int x, int y, Direction4 dir, EdgeType type, boolean borderIsEdge) {
		int nx = x + DX[dir.ordinal()];
		int ny = y + DY[dir.ordinal()];
		if (!inRange(nx, ny))
			return borderIsEdge;
		int shape = type == EdgeType.Solid ? tiles[nx][ny].solid : backdrop(tiles[nx][ny]);
		// The modulo binds before the shift, so the bit tested is 1 << ((ordinal + 2) % 4), the
		// neighbour's side facing back. For example, Up (ordinal 0) tests bit 4, Down; with shape
		// 2 above, SIDES 12 contains 4, so no edge is needed.
		return (SIDES[shape] & (1 << (dir.ordinal() + 2) % 4)) == 0;
	}
	
	/** corner: 0 top right, 1 bottom right, 2 bottom left, 3 top left */
	public boolean isCornerFilled(int shape, int corner) {
		// Example: shape 4 has CORNERS 1, so only corner 0, top right, is filled, while shape 1
		// fills all four. shape must be 0 to 5.
		return (CORNERS[shape] & (1 << corner)) != 0;
	}
	
	public boolean load(SpriteBatch batch) {
		// Built on the first call after construction or an unload, then reused; whatever
		// MapRepresentation.load returns is passed back.
		if (representation == null)
			representation = new MapRepresentation(this);
		return representation.load(batch);
	}
	
	public void finish() {
		// Needs a prior load, since representation is null before it and after unload.
		representation.finish();
	}
	
	public void drawBack(SpriteBatch batch, Camera cam) {
		representation.drawBack(batch, cam);
	}
	
	public void drawFront(SpriteBatch batch, Camera cam) {
		representation.drawFront(batch, cam);
	}
	
	public void unload() {
		if (representation != null)
			representation.unload();
		representation = null;
	}
	
	public void onPause() {
		// Pausing drops the whole representation; the next load builds it again.
		unload();
	}
	
	public void setVariation_(int x, int y, int v) {
		// Changes only tile data: nothing is redrawn or rebuilt until recreateRepresentation_ or
		// recreateBodies_ is called.
		tiles[x][y].variation = v;
	}
	
	public void setTileset_(int ts) {
		// Every tile gets the new tileset; rails keep the surface picked from the old tileset
		// until recreateBodies_.
		for (Tile[] column : tiles)
			for (Tile t : column)
				t.tileset = ts;
	}
	
	public void setBackdrop1_(int x, int y, int v) {
		tiles[x][y].backdrop1 = v;
	}
	
	public void setBackdrop2_(int x, int y, int v) {
		tiles[x][y].backdrop2 = v;
	}
	
	public void setBackdrop3_(int x, int y, int v) {
		tiles[x][y].backdrop3 = v;
	}
	
	public void setBackdrop4_(int x, int y, int v) {
		tiles[x][y].backdrop4 = v;
	}
	
	public void recreateRepresentation_() {
		// After this the next load builds a representation from the current tiles.
		unload();
		representation = null;
	}
	
	public void recreateBodies_() {
		// Only the outline body is destroyed; rails stay on railBody and are retired through the
		// generation check instead.
		if (body != null)
			SL.get(Simulator.class).destroyBody(body, true);
		body = null;
		// Bumped before createBodies, so the new rails capture the new value while every older
		// rail's callback now reports removal.
		generation++;
		createBodies();
	}
	
	private static Tile emptyTile(int x, int y, int tileset) {
		// Builds a Tile at (x,y) with the given tileset and zero for every other argument.
		return new Tile(x, y, 0, 0, tileset, 0, 0, 0, 0, 0, 0);
	}
	
	private void shift(int x, int y, int w, int h, int dx, int dy) {
		// Works in two passes through a copy, so an overlapping source and destination, as in a
		// shift by one, never read a tile already overwritten. Each source tile is cleared but
		// keeps its tileset, and the destination must lie inside the grid or the array access
		// throws.
		Tile[][] moved = new Tile[w][h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				Tile t = tiles[x + i][y + j];
				moved[i][j] = emptyTile(t.x, t.y, 0);
				moved[i][j].setFrom(t);
				t.setFrom(emptyTile(t.x, t.y, t.tileset));
			}
		}
		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++)
				tiles[x + i + dx][y + j + dy].setFrom(moved[i][j]);
		recreateBodies_();
		recreateRepresentation_();
	}
	
	public void moveRight_(int x, int y, int w, int h) {
		shift(x, y, w, h, 1, 0);
	}
	
	public void moveLeft_(int x, int y, int w, int h) {
		shift(x, y, w, h, -1, 0);
	}
	
	public void moveUp_(int x, int y, int w, int h) {
		shift(x, y, w, h, 0, 1);
	}
	
	public void moveDown_(int x, int y, int w, int h) {
		shift(x, y, w, h, 0, -1);
	}
	
	public void moveRight_() {
		// Moves columns 0 to width-2 one to the right: the last column's content is overwritten
		// and column 0 is left empty.
		shift(0, 0, getWidth() - 1, getHeight(), 1, 0);
	}
	
	public void moveLeft_() {
		// Mirror of moveRight_: column 0 is overwritten and the last column emptied.
		shift(1, 0, getWidth() - 1, getHeight(), -1, 0);
	}
	
	public void moveUp_() {
		// Same for rows: up overwrites the top row and empties row 0, down does the reverse.
		shift(0, 0, getWidth(), getHeight() - 1, 0, 1);
	}
	
	public void moveDown_() {
		shift(0, 1, getWidth(), getHeight() - 1, 0, -1);
	}
	
	private void resize(int w, int h) {
		// Kept tiles are the same objects at the same indices, and new cells are empty with the
		// tileset of tile (0,0). Shrinking drops the columns or rows past the new size.
		Tile[][] resized = new Tile[w][h];
		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++)
				resized[i][j] = inRange(i, j) ? tiles[i][j] : emptyTile(i, j, tiles[0][0].tileset);
		tiles = resized;
		recreateBodies_();
		recreateRepresentation_();
	}
	
	public void increaseWidth_() {
		resize(getWidth() + Block.SIZE, getHeight());
	}
	
	public void decreaseWidth_() {
		// Never shrinks below one block.
		if (getWidth() > Block.SIZE)
			resize(getWidth() - Block.SIZE, getHeight());
	}
	
	public void increaseHeight_() {
		resize(getWidth(), getHeight() + Block.SIZE);
	}
	
	public void decreaseHeight_() {
		if (getHeight() > Block.SIZE)
			resize(getWidth(), getHeight() - Block.SIZE);
	}
	
	private void createBodies() {
		// The three outline sets share one body and differ only in the shape each tile contributes
		// and the collision category.
		createLoops(t -> t.solid, FC.Solid, new GroundUserData() {});
		createLoops(t -> t.stone, FC.Stone, new GroundUserData() {});
		createLoops(t -> Tile.combineTileIndices(new int[] { t.solid, t.backdrop1, t.backdrop2, t.backdrop3, t.backdrop4 }),
				FC.SolidAndBackdrop, new GroundAndBackdropUserData() {});
		createRails();
	}
	
	private static long edge(int ax, int ay, int bx, int by) {
		// Packs a directed edge into a long: the start point ax<<16|ay fills the high half and the
		// end point the low half, masked so the low int's sign bit does not spill over.
		// Coordinates must stay within 0 to 65535. Example: (1,0) to (1,1) gives
		// 0x0001000000010001.
		return (long) (ax << 16 | ay) << 32 | (bx << 16 | by) & 0xffffffffL;
	}
	
	/** the outlines of the area the tiles cover, as closed chains */
	private void createLoops(ToIntFunction<Tile> shapeOf, FC category, Object userData) {
		// Insertion order keeps the outline order repeatable.
		LinkedHashSet<Long> edges = new LinkedHashSet<>();
		for (int x = 0; x < getWidth(); x++) {
			for (int y = 0; y < getHeight(); y++) {
				int[][] c = SHAPES[shapeOf.applyAsInt(tiles[x][y])];
				// Shapes list corners counterclockwise, so two touching tiles walk their shared
				// side in opposite directions. Example: a row of two full tiles cancels the shared
				// side between (1,0) and (1,1) and leaves six edges around the 2 by 1 rectangle.
				for (int k = 0; k < c.length; k++) {
					int[] a = c[k], b = c[(k + 1) % c.length];
					// an edge shared with a neighbour is inside the area
					if (!edges.remove(edge(x + b[0], y + b[1], x + a[0], y + a[1])))
						edges.add(edge(x + a[0], y + a[1], x + b[0], y + b[1]));
				}
			}
		}
		// Maps each start point to the end points of its remaining edges; a point where two loops
		// touch at a corner has two.
		HashMap<Integer, List<Integer>> next = new HashMap<>();
		for (long e : edges)
			next.computeIfAbsent((int) (e >>> 32), k -> new ArrayList<>()).add((int) e);
		while (!next.isEmpty()) {
			// Walks from any remaining point, taking and removing the last outgoing edge at each
			// step, until it returns. Cancelling edge pairs keeps every point's incoming and
			// outgoing counts equal, so the walk closes; edges left over form further loops.
			int start = next.keySet().iterator().next();
			List<Vector2> loop = new ArrayList<>();
			int p = start;
			do {
				List<Integer> out = next.get(p);
				int q = out.remove(out.size() - 1);
				if (out.isEmpty())
					next.remove(p);
				// addPoint folds straight runs, so long flat ground gives few vertices.
				addPoint(loop, p >> 16, p & 0xffff);
				p = q;
			} while (p != start);
			ChainShape shape = new ChainShape();
			// createLoop joins the last point back to the first, so the start is not repeated in
			// the list.
			shape.createLoop(loop.toArray(new Vector2[0]));
			FixtureDef fd = new FixtureDef();
			fd.shape = shape;
			fd.friction = 1f;
			fd.filter.categoryBits = Box2DUtils.getCategory(category);
			fd.filter.maskBits = Box2DUtils.getMask(FC.values());
			if (body == null)
				body = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.StaticBody);
			body.createFixture(fd).setUserData(userData);
			// The fixture keeps its own copy of the shape, so the native shape is released at
			// once.
			shape.dispose();
		}
	}
	
	/** rails along the walkable tops of the ground, followed from left to right */
	private void createRails() {
		// Marks tiles already on a rail; since columns are scanned from the left, a surface is
		// started at its leftmost tile and its later tiles are skipped.
		boolean[][] used = new boolean[getWidth()][getHeight()];
		for (int x = 0; x < getWidth(); x++) {
			for (int y = 0; y < getHeight(); y++) {
				if (used[x][y] || getGroundType(x, y) == RailCart.GroundType.None)
					continue;
				List<Vector2> l = new ArrayList<>();
				int tileset = tiles[x][y].tileset;
				int i = x, j = y;
				while (true) {
					used[i][j] = true;
					RailCart.GroundType gt = getGroundType(i, j);
					// y0 and y1 are the heights of the tile's top at its left and right edges: a
					// RightSlope starts low at j, a LeftSlope ends low at j, and everything else
					// is at j+1.
					int y0 = gt == RailCart.GroundType.RightSlope ? j : j + 1;
					int y1 = gt == RailCart.GroundType.LeftSlope ? j : j + 1;
					addPoint(l, i, y0);
					addPoint(l, i + 1, y1);
					// The rail continues into the next column if the tile whose top starts at
					// height y1 is flat or a LeftSlope (row y1-1), or is a RightSlope one row up
					// (row y1); anything else ends it. Example, 1111200000 over 1111111111: from
					// (0,1) the points (0,2), (4,2), (5,1) and (10,1) remain after folding.
					RailCart.GroundType below = getGroundType(i + 1, y1 - 1);
					if (below == RailCart.GroundType.Even || below == RailCart.GroundType.LeftSlope)
						j = y1 - 1;
					else if (getGroundType(i + 1, y1) == RailCart.GroundType.RightSlope)
						j = y1;
					else
						break;
					i++;
				}
				// The surface comes from the tileset of the rail's first tile: 2 is cloud, 3 is
				// stone, anything else is grass.
				addRail(l, tileset == 2 ? Rail.Surface.Cloud : tileset == 3 ? Rail.Surface.Stone : Rail.Surface.Grass);
			}
		}
	}
	
	private static void addPoint(List<Vector2> l, float x, float y) {
		int n = l.size();
		// Points within 0.01 in both axes count as the same and are dropped. The collinearity
		// check below compares cross products exactly, which holds for the whole-number tile
		// coordinates passed in here.
		if (n > 0 && l.get(n - 1).epsilonEquals(x, y, 0.01f))
			return;
		// a point on the line through the last two replaces the last one
		if (n >= 2 && (l.get(n - 1).x - l.get(n - 2).x) * (y - l.get(n - 1).y) == (l.get(n - 1).y - l.get(n - 2).y) * (x - l.get(n - 1).x))
			l.remove(n - 1);
		l.add(new Vector2(x, y));
	}
	
	private void addRail(List<Vector2> l, Rail.Surface surface) {
		RailManager rm = SL.get(RailManager.class);
		// One rail body serves all rails of this map across rebuilds.
		if (railBody == null)
			railBody = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.StaticBody);
		// Captured per rail: once recreateBodies_ increments generation, the callback returns true
		// for every rail of an older build.
		final int gen = generation;
		RailManager.RailCandidate rc = rm.new RailCandidate(l, railBody, new Vector2(), true, true, surface,
				new RailManager.IRemoveCallback() {
					@Override
					public boolean shouldBeRemoved() {
						return gen != generation;
					}
				}, null);
		// Once the RailManager is hardened, new rails go in as late candidates instead.
		if (rm.isHardened())
			rm.addLateCandidate(rc);
		else
			rm.addCandidate(rc);
	}
}
