/*
 * Water is a fluid drawn as shaped tiles with a surface line in front and bubbles that rise
 * through it. WaterRep finds vertical spans inside the water by casting rays up and down each
 * column against this fluid's own fixtures and pairing the bottom and top edges they hit. Each
 * span gets a timer; when a timer runs out, a bubble spawns on a random span and rises until it
 * reaches that span's top. The constructor runs a hundred simulated seconds of updates so bubbles
 * are already spread out when the water is first shown.
 */
package entities.fluids;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

import entities.Entity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import physics.Simulator;

import servicelocator.SL;

import utils.DrawUtils;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.Pair;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class Water extends Fluid<Water.WaterData> {
	private class WaterRep extends Entity.Representation {		
		/**
		 * A bubble grows by dTime per second until it reaches maxSize and rises at a fixed random
		 * speed; it is finished once it reaches the end height.
		 */
		private class Bubble {
			private final Vector2 position = new Vector2();
			private final Vector2 end = new Vector2();
			private final float maxSize;
			private float size;
			private final TextureRegion tr = TextureLoader.loadPacked("entities", "bubbleParticle2");
			private final float speed;
			
			public Bubble(Vector2 start, Vector2 end) {
				position.set(start);
				// Random jitter of up to half a unit either side of the column center, so bubbles
				// from one span do not line up exactly.
				position.x += MathUtils.randomFloat(-0.5f, 0.5f);
				this.end.set(end);
				maxSize = MathUtils.randomFloat(1.0f, 2.5f);
				size = 0;
				speed = MathUtils.randomFloat(1, 1.5f);
			}
			
			/**
			 * Returns true once the bubble has reached or passed end.y, which tells the caller to
			 * drop it.
			 */
			public boolean update(float dTime) {
				if (size < maxSize) {
					size += dTime;
				}
				
				position.y += dTime * speed;
				
				if (position.y >= end.y) {
					return true;
				}
				return false;
			}
			
			public void draw(SpriteBatch sb) {
				// Positions are scaled by eight pixels per unit and drawn 1.5 pixels lower, with
				// size used for both width and height.
				DrawUtils.drawStretched(sb, tr, position.x * 8, position.y * 8 - 1.5f, size, size);
			}
		}
		
		/**
		 * Indexed by FType ordinal, like the lava tiles.
		 */
		private final TextureRegion waterTiles[] = new TextureRegion[]{
				new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 0, 10, 10),
				new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 10, 10, 10),
				new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 20, 10, 10),
				new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 30, 10, 10),
				new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 40, 10, 10)
					};
		private final TextureRegion waterSurface = TextureLoader.loadPacked("entities", "waterSurface");

		/**
		 * Each pair is the bottom and top of one vertical span inside the water.
		 */
		private final List<Pair<Vector2, Vector2>> bubbleLines = new LinkedList<Pair<Vector2, Vector2>>();
		/**
		 * One timer per span, although the spawned bubble goes to a random span rather than its
		 * own.
		 */
		private final List<Timer> bubbleTimers = new LinkedList<Timer>();
		/**
		 * Live bubbles; update removes each one after it reaches its span's top.
		 */
		private final List<Bubble> bubbles = new LinkedList<Bubble>();
		
		// TODO :( Bubbles can't be placed in visualArea

		public WaterRep(Map map) {
			// The top is raised half a unit, as in lava, to cover the surface line.
			visualArea = new VisualArea(lx, rx, by, ty+0.5f);

			// TODO: This is really really slow, especially for larger water masses
			for (int x = lx; x <= rx; x++) {
				// Unlike the tile scan, columns run through rx inclusive, and each ray uses x +
				// 0.51, just right of the column center.
				float centerX = x + 0.51f;
				float lowY = by - 1;
				float highY = ty + 1;
				
				Set<Float> lowers = new HashSet<Float>();
				// Each pass casts upward from lowY and returns the lowest point where the ray hits
				// this fluid's fixtures, which gives the next bottom edge above lowY.
				while (true) {
					final Vector2 p1 = new Vector2();
					SL.get(Simulator.class).getWorld().rayCast(new RayCastCallback() {
						public float reportRayFixture(Fixture fixture, Vector2 point,
								Vector2 normal, float fraction) {
							if (fixtures.contains(fixture)) {
								// Keeps the lowest hit so far, using a zero vector to mean no hit
								// yet.
								p1.set(!p1.epsilonEquals(Vector2.Zero, .01f) && !(point.y < p1.y) ? p1 : point);
								// Returning 1 keeps the ray full length, so every fixture along it
								// is reported, including other bodies, which are ignored.
								return 1;
							}
							return 1;
						}
					}, new Vector2(centerX, lowY), new Vector2(centerX, 9999));
					if (p1.epsilonEquals(Vector2.Zero, 0.01f)) {
						break;
					}
					// Rounded to one decimal so an edge reached from above and below compares
					// equal; 3.04 gives 30 and then 3.0.
					lowers.add((float)Math.round(p1.y * 10) / 10);
					// Starts the next ray just past this hit so it finds the next edge up, and the
					// loop ends when a ray finds nothing.
					lowY = p1.y + 0.01f;
				}

				Set<Float> highers = new HashSet<Float>();
				// The same search cast downward from highY, which collects the lowest-to-highest
				// sequence of top edges.
				while (true) {
					final Vector2 p2 = new Vector2();
					SL.get(Simulator.class).getWorld().rayCast(new RayCastCallback() {
						public float reportRayFixture(Fixture fixture, Vector2 point,
								Vector2 normal, float fraction) {
							if (fixtures.contains(fixture)) {
								p2.set(!p2.epsilonEquals(Vector2.Zero, .01f) && !(point.y > p2.y) ? p2 : point);
								return 1;
							}
							return 1;
						}
					}, new Vector2(centerX, highY), new Vector2(centerX, -9999));
					if (p2.epsilonEquals(Vector2.Zero, 0.01f)) {
						break;
					}
					highers.add((float)Math.round(p2.y * 10) / 10);
					highY = p2.y - 0.01f;
				}
				
				// Heights found in both directions are seams shared by two adjacent convex pieces
				// rather than real boundaries, so they are removed from both sets.
				Set<Float> intersect = new HashSet<Float>(lowers);
				intersect.retainAll(highers);
				highers.removeAll(intersect);
				lowers.removeAll(intersect);
			
				// Repeatedly pairs the lowest remaining top with the lowest remaining bottom; a
				// column with bottoms at 1.0 and 5.0 and tops at 3.0 and 8.0 yields the spans 1.0
				// to 3.0 and 5.0 to 8.0.
				while (!highers.isEmpty()) {
					Float curLowestHighest = Float.MAX_VALUE;
					for (Float h : highers) {
						if (h < curLowestHighest) {
							curLowestHighest = h;
						}
					}
					highers.remove(curLowestHighest);
					Float curLowest = Float.MAX_VALUE;
					for (Float l : lowers) {
						if (l < curLowest) {
							curLowest = l;
						}
					}
					lowers.remove(curLowest);
					// A new timer starting between 0 and 3 seconds staggers the first bubbles
					// across spans.
					bubbleLines.add(new Pair<Vector2, Vector2>(new Vector2(centerX, curLowest), new Vector2(centerX, curLowestHighest))); 
					// TODO: because of the way rayCast works it tends to hit corners. I should really fix that by undoing the asymmetry
					bubbleTimers.add(new Timer(MathUtils.randomFloat(0, 3)));
				}
			}
			

			// Runs 1000 steps of 0.1 seconds, a hundred simulated seconds, so bubbles are mid-rise
			// from the first frame.
			for (int i=0; i<1000; i++) {
				update(0.1f);
			}
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);			
			
			// Bubbles are drawn first, so the water tiles are drawn over them.
			for (final Bubble b : bubbles) {
				b.draw(sb);
			}
			
			for (FluidTile t : tiles) {
				int index = t.type.ordinal();
				DrawUtils.draw(sb, waterTiles[index], t.position.x * 8 - 1, t.position.y * 8 - 1);
			}
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// One surface texture per column, drawn in the front pass so it covers entities behind
			// the fluid.
			for (Surface s : d.surfaces) {
				for (int i = s.startX; i < s.endX; i++) {
					Vector2 pp = getPixelPositionTMP(i, s.y, 0, -6.5f, true);
					DrawUtils.draw(sb, waterSurface, pp.x, pp.y);
				}
			}
		}
		
		@Override
		public void update(float dTime) {
			// Every finished timer spawns one bubble and restarts with a random wait of 3 to 10
			// seconds.
			for (Timer bt : bubbleTimers) {
				bt.update(dTime);
				if (bt.isFinished()) {
					// The span is picked at random from all spans, not from the timer's own.
					Pair<Vector2, Vector2> p = MathUtils.randomElement(bubbleLines);
					bubbles.add(new Bubble(p.first, p.second));
					bt.reset(MathUtils.randomFloat(3, 10));					
				}
			}
			
			// An explicit iterator is needed so finished bubbles can be removed while looping.
			for (Iterator<Bubble> it = bubbles.iterator(); it.hasNext(); ) {
				final Bubble b = it.next();
				if (b.update(dTime)) {			
					it.remove();
				}
			}
		}
	}
	
	public static class WaterData extends FluidData {

		/**
		 * Simple XML injects these parameters by name, in the same way as for LavaData.
		 */
		public WaterData(@ElementArray(name="absoluteVertices") Vector2[] absoluteVertices, @Attribute(name="sid")long sid,
				@ElementList(name="surfaces", required=false) List<Surface> surfaces,
				@Element(name="position") Vector2 defunctPosition) {
			super(absoluteVertices, sid, surfaces, defunctPosition);
		}
	}
	
	@Override
	public int getZ() {
		return 10;
	}

	
	public Water(WaterData d, Map map) {
		super(d);
		setRepresentation((new WaterRep(map)));
	}

	@Override
	public float getLinearDampening() {
		// Low compared with lava's 20, so swimmers keep far more of their speed in water.
		return 3;
	}

	@Override
	public float getAngularDampening() {
		return 5;
	}

}
