/*
 * Builds a closed polygon from grid-snapped ChainMaker vertices and applies it to the map. act
 * takes the vertices, clears the maker, and passes the callback every map tile that the polygon
 * mostly covers, together with which of its corners lie inside. draw adds the closing edge from
 * the last vertex back to the first once there are at least three vertices.
 */
package mapeditor;

import camera.Camera;
import camera.Camera.ConstraintSettings;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector2;

import map.Map;

public class PolygonMaker {

	public interface IPerTileCallback {
		public void act(boolean bottomLeft, boolean bottomRight, boolean topRight, boolean topLeft, int x, int y);
	}

	private final ChainMaker cm;
	private final ShapeRenderer sr = new ShapeRenderer();

	public PolygonMaker(boolean diagonal) {
		cm = new ChainMaker(diagonal ? ChainMaker.Movement.EightWay : ChainMaker.Movement.FourWay, ConstraintSettings.ToGrid, ConstraintSettings.ToGrid);
	}

	/**
	 * Calls cb for every tile the closed polygon covers (fully or by a half tile)
	 * and clears the vertices.
	 */
	public void act(Map map, IPerTileCallback cb) {
		Vector2[] v = cm.getVertices();
		// Cleared at once, so each act consumes the polygon it applies.
		cm.clear();

		// With no vertices the bounds stay at ±MAX_VALUE, the loops below run zero times and no
		// callback is made.
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (Vector2 p : v) {
			minX = Math.min(minX, p.x);
			minY = Math.min(minY, p.y);
			maxX = Math.max(maxX, p.x);
			maxY = Math.max(maxY, p.y);
		}

		// Tile x spans [x, x+1], so floor and ceil of the bounds cover every tile touched, clipped
		// to the map.
		for (int x = Math.max(0, (int) Math.floor(minX)); x < Math.min(map.getWidth(), (int) Math.ceil(maxX)); x++) {
			for (int y = Math.max(0, (int) Math.floor(minY)); y < Math.min(map.getHeight(), (int) Math.ceil(maxY)); y++) {
				// E.g. triangle (0,0),(2,0),(0,2): tile (1,0) has bl, br and tl on the boundary
				// and tr (2,1) outside; its centre (1.5,0.5) lies on the hypotenuse, so it is
				// passed with tr false; tile (1,1) has one corner inside and is skipped.
				boolean bl = inside(v, x, y), br = inside(v, x + 1, y), tr = inside(v, x + 1, y + 1), tl = inside(v, x, y + 1);
				int corners = (bl ? 1 : 0) + (br ? 1 : 0) + (tr ? 1 : 0) + (tl ? 1 : 0);
				// a covered tile has at least 3 corners and its centre in or on the polygon
				if (corners >= 3 && inside(v, x + 0.5f, y + 0.5f)) {
					cb.act(bl, br, tr, tl, x, y);
				}
			}
		}
	}

	/** even-odd test that counts points on the boundary as inside */
	private static boolean inside(Vector2[] v, float px, float py) {
		boolean in = false;
		for (int i = 0, j = v.length - 1; i < v.length; j = i++) {
			Vector2 a = v[j], b = v[i];
			// Zero cross product with the point inside the edge's bounding box means the point
			// lies on that edge.
			float cross = (b.x - a.x) * (py - a.y) - (b.y - a.y) * (px - a.x);
			if (Math.abs(cross) < 1e-4f && px >= Math.min(a.x, b.x) && px <= Math.max(a.x, b.x)
					&& py >= Math.min(a.y, b.y) && py <= Math.max(a.y, b.y)) {
				return true;
			}
			// Ray cast to the right; the y test skips horizontal edges, so the division never has
			// b.y == a.y.
			if ((a.y > py) != (b.y > py) && px < a.x + (py - a.y) * (b.x - a.x) / (b.y - a.y)) {
				in = !in;
			}
		}
		return in;
	}

	public void update(Camera camera) {
		cm.update(camera);
	}

	public void add() {
		cm.add();
	}

	public void remove() {
		cm.remove();
	}

	public void clear() {
		cm.clear();
	}

	public Vector2[] getVertices() {
		return cm.getVertices();
	}

	public void draw(SpriteBatch sb, Camera camera) {
		cm.draw(sb, camera);

		Vector2[] v = cm.getVertices();
		if (v.length > 2) {
			sb.end();
			sr.setProjectionMatrix(camera.getCombinedMatrix());
			sr.begin(ShapeType.Line);
			sr.setColor(1, 0, 0, 0.5f);
			// Closing edge at half alpha, scaled to 8 pixels per tile.
			sr.line(v[v.length - 1].x * 8, v[v.length - 1].y * 8, v[0].x * 8, v[0].y * 8);
			sr.end();
			sb.begin();
		}
	}
}
