/*
 * Builds a static, tile-aligned body of fluid from a polygon loaded from XML, and tracks which
 * swimmers are inside it. FluidData derives the center, relative vertices, bounding size and
 * surface list from the absolute vertices. The Fluid constructor splits the polygon into convex
 * fixtures and registers a contact handler on each one that counts overlaps per swimmer. It then
 * scans the bounding box to build a list of shaped tiles that subclasses draw. Contact callbacks
 * only record arrivals and departures; update later applies them through setFluid, and move_
 * shifts the stored geometry.
 */
package entities.fluids;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.MathUtils;

public abstract class Fluid<Data extends Fluid.FluidData> extends Entity<Data> {
	/**
	 * Declaration order matters: the subclasses index their five stacked texture regions by
	 * ordinal(), so reordering or adding a constant changes which image each tile gets.
	 */
	protected enum FType {
		Full,
		LeftSlope,
		RightSlope,
		LeftOverhang,
		RightOverhang
	}
	
	/**
	 * position holds the lower-left integer corner of a one-unit cell and is copied, so later
	 * changes to the caller's vector do not move the tile.
	 */
	protected static class FluidTile {
		public final FType type;
		public final Vector2 position = new Vector2();
		public FluidTile(Vector2 position, FType type) {
			this.type = type;
			this.position.set(position);
		}
	}
	
	/**
	 * A horizontal run of columns at row y, used by the subclasses as startX inclusive to endX
	 * exclusive, so startX 2 and endX 5 covers columns 2, 3 and 4.
	 */
	public static class Surface {
		@Attribute
		public int startX;
		@Attribute
		public int endX;
		@Attribute
		public int y;
	}
	
	public static abstract class FluidData extends Entity.EntityData {
		//TODO: shouldn't these be properties of fluid rather than data?
		final Vector2[] relativeVertices;
		@ElementArray
		final Vector2[] absoluteVertices;
		@ElementList(required = false)
		final List<Surface> surfaces;
		final Vector2 size;
		
		/**
		 * Returns the midpoint of the bounding box rather than the area centroid; for vertices
		 * (0,0), (4,0), (4,2) the result is (2,1).
		 */
		private static Vector2 calculateCenter(Vector2 absoluteVertices[]) {
			assert absoluteVertices.length >= 3;
			float l = Float.MAX_VALUE;
			float r = -Float.MAX_VALUE;
			float t = -Float.MAX_VALUE;
			float b = Float.MAX_VALUE;
			for (int i = 0; i < absoluteVertices.length; i++) {
				if (absoluteVertices[i].x < l) {
					l = absoluteVertices[i].x;
				}
				if (absoluteVertices[i].x > r) {
					r = absoluteVertices[i].x;
				}
				if (absoluteVertices[i].y < b) {
					b = absoluteVertices[i].y;
				}
				if (absoluteVertices[i].y > t) {
					t = absoluteVertices[i].y;
				}
			}
			return new Vector2((r + l)/2.0f, (t + b)/2.0f);
		}
		
		public FluidData(final Vector2 absoluteVertices[], long sid, List<Surface> surfaces, Vector2 defunctPosition) {
			super(calculateCenter(absoluteVertices), sid);
			assert absoluteVertices.length >= 3;
			// Reorders the caller's array in place, after the center was taken; the bounding-box
			// center does not depend on vertex order, so it stays valid.
			MathUtils.makePolygonCCW(absoluteVertices);
			this.absoluteVertices = absoluteVertices;
			relativeVertices = new Vector2[absoluteVertices.length];
			for (int i = 0; i < absoluteVertices.length; i++) {
				// Offsets from the bounding-box center, which the fixtures need because the body
				// sits at that center; with center (2,1) the vertex (4,2) becomes (2,1).
				relativeVertices[i] = new Vector2(absoluteVertices[i].x - position.x, absoluteVertices[i].y - position.y);
			}
			
			float l = Float.MAX_VALUE;
			float r = -Float.MAX_VALUE;
			float t = -Float.MAX_VALUE;
			float b = Float.MAX_VALUE;
			for (int i = 0; i < absoluteVertices.length; i++) {
				if (absoluteVertices[i].x < l) {
					l = absoluteVertices[i].x;
				}
				if (absoluteVertices[i].x > r) {
					r = absoluteVertices[i].x;
				}
				if (absoluteVertices[i].y < b) {
					b = absoluteVertices[i].y;
				}
				if (absoluteVertices[i].y > t) {
					t = absoluteVertices[i].y;
				}
			}
			// Bounding-box width and height, so the triangle above gives size (4,2).
			size = new Vector2(r - l, t - b);
			
			// A null list, as when the optional XML element is absent, becomes an empty list, so
			// later loops over surfaces need no null check.
			if (surfaces != null) {
				this.surfaces = new LinkedList<Surface>(surfaces);
			} else {
				this.surfaces = new LinkedList<Surface>();
			}
		}
	};
	
	/**
	 * Counts, per swimmer, how many of this fluid's convex fixtures it touches; the swimmer counts
	 * as inside while the count is at least one.
	 */
	private final HashMap<ISwimmer, Integer> swimmers = new HashMap<ISwimmer, Integer>();
	/**
	 * Swimmers whose count went from zero to one since the last update; update checks them again
	 * before calling setFluid.
	 */
	private final HashSet<ISwimmer> newSwimmers = new HashSet<ISwimmer>();
	/**
	 * Swimmers whose count dropped to zero since the last update; a swimmer that re-enters before
	 * update stays out of the setFluid(null) call.
	 */
	private final HashSet<ISwimmer> oldSwimmers = new HashSet<ISwimmer>();
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	protected List<Fixture> fixtures = new LinkedList<Fixture>();
	protected List<FluidTile> tiles = new LinkedList<FluidTile>();

	protected final int lx;
	protected final int rx;
	protected final int by;
	protected final int ty;

	public Fluid(Data d) {
		super(d, null);
		// Box2D fixtures must be convex, so the relative polygon is split into convex pieces, each
		// expected to have at most eight vertices.
		List<Vector2[]> polygons = MathUtils.convexifyPolygon(d.relativeVertices);
		for (final Vector2[] p : polygons) {
			assert p.length <= 8;
			Fixture polygonFixture = Box2DUtils.createPolygonFixture(body, p, 0, 0, FC.Fluid, 
					new FC[]{ FC.Hero, FC.Wisp, FC.Chunk, FC.Worm, FC.Boomerang, FC.Enemy }, true, this);
			fixtures.add(polygonFixture);
			// Each convex piece gets its own handler, so a swimmer that straddles two pieces
			// raises two begin events and must end both before it leaves.
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<ISwimmer>(polygonFixture, ISwimmer.class) {

				@Override
				public boolean removeMe() {
					// Returning false keeps the handler registered for as long as the fluid
					// exists.
					return false;
				}

				@Override
				public void onBegin(Contact c, Fixture a, Fixture b, ISwimmer e) {
					super.onBegin(c, a, b, e);
					if (swimmers.containsKey(e)) {
						swimmers.put(e, swimmers.get(e) + 1);
					} else {
						swimmers.put(e, 1);
						newSwimmers.add(e);
					}
				}

				@Override
				public void onEnd(Contact c, Fixture a, Fixture b, ISwimmer e) {
					super.onEnd(c, a, b, e);
					assert swimmers.containsKey(e);
					int n = swimmers.get(e);
					assert n >= 1;
					
					// Only the last ending contact removes the swimmer, so moving across the seam
					// between two pieces never marks it as having left.
					if (n == 1) {
						swimmers.remove(e);
						oldSwimmers.add(e);
					} else {
						swimmers.put(e, n - 1);
					}
				}			
			});
		}
		
		{
			// Bounding box truncated to ints; vertices spanning x 2.0 to 7.0 and y 1.0 to 4.0 give
			// lx 2, rx 7, by 1, ty 4, and a cast truncates toward zero, so -1.5 becomes -1.
			int tlx = Integer.MAX_VALUE;
			int trx = Integer.MIN_VALUE;
			int tby = Integer.MAX_VALUE;
			int tty = Integer.MIN_VALUE;
			
			for (Vector2 p : d.absoluteVertices) {
				if (p.x < tlx) {
					tlx = (int)p.x;
				}
				if (p.x > trx) {
					trx = (int)p.x;
				}
				
				if (p.y < tby) {
					tby = (int)p.y;
				}
				if (p.y > tty) {
					tty = (int)p.y;
				}
			}
			
			lx = tlx;
			rx = trx;
			by = tby;
			ty = tty;
		}
		
		// A box with no width or height leaves tiles empty and skips the scan.
		if (lx >= rx || by >= ty) {
			return;
		}
		
		// Visits columns lx to rx-1 and rows from ty down to by inclusive, so with the box above
		// it tests 5 columns by 4 rows.
		for (int x = lx; x < rx; x++) {
			for (int y = ty; y >= by; y--) {
				// Each quadrant center of the cell is tested twice, 0.1 left and right of it, and
				// counts if either test lands inside the polygon.
				boolean bl = 	MathUtils.pointInPolygon(x + 0.25f + 0.1f, y + 0.25f, d.absoluteVertices) ||
								MathUtils.pointInPolygon(x + 0.25f - 0.1f, y + 0.25f, d.absoluteVertices);
				boolean br = 	MathUtils.pointInPolygon(x + 0.75f + 0.1f, y + 0.25f, d.absoluteVertices) || 
								MathUtils.pointInPolygon(x + 0.75f - 0.1f, y + 0.25f, d.absoluteVertices);
				boolean tr = 	MathUtils.pointInPolygon(x + 0.75f + 0.1f, y + 0.75f, d.absoluteVertices) ||
								MathUtils.pointInPolygon(x + 0.75f - 0.1f, y + 0.75f, d.absoluteVertices);
				boolean tl = 	MathUtils.pointInPolygon(x + 0.25f + 0.1f, y + 0.75f, d.absoluteVertices) ||
								MathUtils.pointInPolygon(x + 0.25f - 0.1f, y + 0.75f, d.absoluteVertices);
				if (bl || br || tr || tl) {
					// Cells with all four quadrants inside are Full; otherwise the first missing
					// quadrant in the order bottom-left, bottom-right, top-right, top-left picks
					// the shape.
					FType t = FType.Full;
					if (!bl) {
						t = FType.RightOverhang;
					} else if (!br) {
						t = FType.LeftOverhang;
					} else if (!tr) {
						t = FType.LeftSlope;
					} else if (!tl) {
						t = FType.RightSlope;
					}
					tiles.add(new FluidTile(new Vector2(x, y), t));
				}
			}
		}
	}

	/**
	 * Tests against the absolute vertices, which move_ keeps in step with the body.
	 */
	public boolean isIn(float x, float y) {
		return MathUtils.pointInPolygon(x, y, d.absoluteVertices);
	}
	
	public abstract float getLinearDampening();
	public abstract float getAngularDampening();
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		for (ISwimmer n : newSwimmers) {
			// The check skips a swimmer that entered and left again before this update, so it
			// never receives this fluid.
			if (swimmers.containsKey(n)) {
				n.setFluid(this);
			}
		}
		newSwimmers.clear();

		for (ISwimmer o : oldSwimmers) {
			// A swimmer that left and came back before this update still touches a fixture, so it
			// keeps this fluid.
			if (!swimmers.containsKey(o)) {
				o.setFluid(null);
			}
		}
		oldSwimmers.clear();
		
	}
	
	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		// The absolute vertices and the surfaces are shifted here so that isIn and the surface
		// drawing follow the body.
		for (Vector2 p : d.absoluteVertices) {
			p.x += dx;
			p.y += dy;
		}
		for (Surface s : d.surfaces) {
			// The fields are ints, so the compound assignment narrows the sum: endX 3 moved by 0.5
			// becomes 3.
			s.endX += dx;
			s.startX += dx;
			s.y += dy;
		}
	}
}
