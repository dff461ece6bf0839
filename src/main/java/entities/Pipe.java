/*
 * Models a pipe laid along a polyline of vertices that carries the hero once its sensor is touched
 * while the pipe is active. PipeData derives direction, corner and flow geometry from the vertices
 * once, in its constructor. PipeRepresentation spawns and moves bubble sprites along the segments
 * and corners, then draws the pipe sprites over them. Each frame while the hero is in the pipe,
 * goWithTheFlow snaps a body onto the nearest segment and sets its velocity along it. trigger
 * toggles the shared active flag, which gates both hero capture and bubble motion.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DFM;
import utils.Direction4;
import utils.Direction4Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.ShapeDrawer;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class Pipe extends Entity<Pipe.PipeData> implements ITriggerable {

	/**
	 * Vertices are in world units; drawing multiplies by 8 to get pixels. Everything except active
	 * is fixed at construction.
	 */
	public static class PipeData extends Entity.EntityData implements ITriggerableData {

		/**
		 * Defaults to true when the attribute is absent, and is toggled at runtime by
		 * Pipe.trigger.
		 */
		@Attribute(required = false)
		private Boolean active;

		/**
		 * Points outward from the first vertex, i.e. opposite to the flow, while endDir points
		 * along the flow out of the last vertex.
		 */
		private final Direction4 startDir;
		private final Direction4 endDir;
		private final Vector2 goal;
		@ElementArray
		private final Vector2[] vertices;
		/**
		 * Either the same array as vertices, or a copy holding the same Vector2 objects plus one
		 * extra point 2 units above the exit; goWithTheFlow walks this path.
		 */
		private final Vector2[] augmentedVertices;
		/**
		 * One entry per interior vertex, so a pipe of n vertices has n - 2 corners and a straight
		 * two-vertex pipe has none.
		 */
		private final CornerData[] corners;

		public PipeData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @ElementArray(name = "vertices") Vector2[] vertices, @Attribute(name = "active") Boolean active) {
			super(position, sid);
			assert vertices.length >= 2;
			this.vertices = vertices;

			this.active = active==null ? true : active;

			// Requires at least two vertices; with fewer the array size would be negative.
			corners = new CornerData[vertices.length - 2];

			for (int i = 0; i < corners.length; i++) {
				// ad is the discretized direction into the corner vertex and bd the direction out
				// of it.
				Direction4 ad = Direction4Utils.discretizeDirection((float) Math.atan2(vertices[i + 1].y - vertices[i + 0].y, vertices[i + 1].x - vertices[i + 0].x));
				Direction4 bd = Direction4Utils.discretizeDirection((float) Math.atan2(vertices[i + 2].y - vertices[i + 1].y, vertices[i + 2].x - vertices[i + 1].x));

				// Selects which quarter turn (trIndex * 90 degrees) the corner sprite is drawn at.
				// For example, going Up then turning Right gives 0, and going Right then turning
				// Down gives 3.
				int trIndex = 0;
				switch (ad) {
				case Up:
					trIndex = bd == Direction4.Left ? 3 : 0;
					break;
				case Right:
					trIndex = bd == Direction4.Down ? 3 : 2;
					break;
				case Down:
					trIndex = bd == Direction4.Left ? 2 : 1;
					break;
				case Left:
					trIndex = bd == Direction4.Down ? 0 : 1;
					break;
				}

				// The corner bubble lane runs from 1.8 units back along the incoming segment to
				// 1.8 units out along the outgoing one, cutting diagonally across the bend.
				Vector2 startPosition = new Vector2(vertices[i + 1]);
				float d = Direction4Utils.getRotationFromDirection(ad);
				startPosition.add((float) Math.cos(d) * -1.8f, (float) Math.sin(d) * -1.8f);
				Vector2 endPosition = new Vector2(vertices[i + 1]);
				d = Direction4Utils.getRotationFromDirection(bd);
				endPosition.add((float) Math.cos(d) * 1.8f, (float) Math.sin(d) * 1.8f);
				// position keeps a reference to the vertex object itself, while the two lane
				// endpoints are copied inside CornerData.
				corners[i] = new CornerData(vertices[i + 1], startPosition, endPosition, ad, bd, trIndex);
			}

			// atan2 of vertex0 minus vertex1, so a pipe whose flow starts going right has startDir
			// Left.
			float sd = (float) Math.atan2(vertices[0].y - vertices[1].y, vertices[0].x - vertices[1].x);
			startDir = Direction4Utils.discretizeDirection(sd);
			float ed = (float) Math.atan2(vertices[vertices.length - 1].y - vertices[vertices.length - 2].y, vertices[vertices.length - 1].x - vertices[vertices.length - 2].x);
			endDir = Direction4Utils.discretizeDirection(ed);
			// goal lies one unit beyond the last vertex along the exit direction.
			goal = new Vector2(vertices[vertices.length - 1].x + (float) Math.cos(ed) * 1f, vertices[vertices.length - 1].y + (float) Math.sin(ed) * 1f);

			// pipes ending upwards get one extra vertex above the last one
			if ( endDir == Direction4.Up ) {
				augmentedVertices = new Vector2[vertices.length + 1];
				for ( int i = 0; i < vertices.length; ++i )
					augmentedVertices[i] = vertices[i];
				augmentedVertices[vertices.length] = new Vector2(vertices[vertices.length - 1].x, vertices[vertices.length - 1].y + 2);
			}
			else
				augmentedVertices = vertices;
		}

		public static class CornerData {
			public CornerData(Vector2 position, Vector2 startPosition, Vector2 endPosition, Direction4 startDir, Direction4 endDir, int trIndex) {
				this.startDir = startDir;
				this.endDir = endDir;
				this.position = position;
				this.trIndex = trIndex;
				this.startPosition = new Vector2(startPosition);
				this.endPosition = new Vector2(endPosition);
			}

			public final Direction4 startDir;
			public final Direction4 endDir;
			public final Vector2 startPosition;
			public final Vector2 endPosition;
			public final Vector2 position;
			public final int trIndex;
		}

		/**
		 * Set by the Pipe constructor so the data can hand back the live pipe through
		 * ITriggerableData.
		 */
		private ITriggerable triggerable;

		@Override
		public ITriggerable getTriggerable() {
			return triggerable;
		}

		private void setTriggerable(ITriggerable triggerable) {
			this.triggerable = triggerable;
		}

	}

	private class PipeRepresentation extends Entity.Representation {

		/**
		 * A single bubble travelling in a straight line between two lane endpoints at a random
		 * speed.
		 */
		private class StraightBubble {

			private final Vector2 start = new Vector2();
			private final float dist;
			private float curDist;
			private final float maxSize;
			private float size;
			private final float dir;
			private final TextureRegion tr = TextureLoader.loadPacked("entities", "bubbleParticle2");

			private final float speed;

			public StraightBubble(Vector2 start, Vector2 end, float startDiffusionDir, float endDiffusionDir) {
				this.dir = (float) Math.atan2(end.y - start.y, end.x - start.x);

				// The same random offset is applied perpendicular at both ends, so a bubble on a
				// straight segment travels parallel to the pipe axis, up to 1 unit to either side.
				// The passed vectors are mutated, so callers hand in copies.
				float offset = MathUtils.randomFloat(-1f, 1f);
				float dx = (float) Math.cos(startDiffusionDir) * offset;
				float dy = (float) Math.sin(startDiffusionDir) * offset;
				start.add(dx, dy);

				dx = (float) Math.cos(endDiffusionDir) * offset;
				dy = (float) Math.sin(endDiffusionDir) * offset;
				end.add(dx, dy);

				this.start.set(start);
				// dist is measured after the offsets are applied, so it equals the lane length for
				// straight segments.
				this.dist = end.dst(start);
				this.curDist = 0f;
				this.maxSize = MathUtils.randomFloat(1f, 2.5f);
				this.size = maxSize;

				this.speed = MathUtils.randomFloat(3f, 4.5f);
			}

			/**
			 * Returns true once the bubble has travelled past its lane length, which tells the
			 * caller to drop it. Movement stops while the pipe is inactive, except during the
			 * constructor's warm-up.
			 */
			public boolean update(float dTime, boolean atStart) {
				if (size < maxSize)
					size += dTime;

				if (atStart || Pipe.this.d.active)
					curDist += dTime * speed;

				if (curDist > dist)
					return true;

				return false;
			}

			public void draw(SpriteBatch sb) {
				float x = start.x + (float) Math.cos(dir) * curDist;
				float y = start.y + (float) Math.sin(dir) * curDist;
				// Converts world position to pixels (x8) and shifts the sprite down by 1.5 pixels.
				DrawUtils.drawStretched(sb, tr, x * 8, y * 8 - 1.5f, size, size);
			}

		}

		private class BubbleLineData {
			public BubbleLineData(Vector2 startPosition, Vector2 endPosition, float startDiffusionDir, float endDiffusionDir) {
				super();
				this.startPosition.set(startPosition);
				this.endPosition.set(endPosition);
				this.startDiffusionDir = startDiffusionDir;
				this.endDiffusionDir = endDiffusionDir;
			}

			public final Vector2 startPosition = new Vector2(), endPosition = new Vector2();
			public final float startDiffusionDir;
			public final float endDiffusionDir;
		}

		/**
		 * bubbleLines and bubbleTimers get one entry per segment plus one per corner, so longer
		 * pipes spawn proportionally more bubbles.
		 */
		private final List<BubbleLineData> bubbleLines = new LinkedList<BubbleLineData>();
		private final List<Timer> bubbleTimers = new LinkedList<Timer>();
		private final List<StraightBubble> bubbles = new LinkedList<StraightBubble>();

		private final TextureRegion startPiece = TextureLoader.loadPacked("entities", "pipeStart");
		private final TextureRegion endPiece = TextureLoader.loadPacked("entities", "pipeEnd");
		private final TextureRegion piece = TextureLoader.loadPacked("entities", "pipePiece");
		private final TextureRegion corner = new TextureRegion(TextureLoader.loadPacked("entities", "pipeCorner"), 0, 0, 32, 32);

		/**
		 * The visual area is the vertex bounding box padded by 2 units on every side.
		 */
		public PipeRepresentation() {
			float minX = Float.MAX_VALUE;
			float maxX = -Float.MAX_VALUE;
			float minY = Float.MAX_VALUE;
			float maxY = -Float.MAX_VALUE;

			for (Vector2 kp : Pipe.this.d.vertices) {
				minX = Math.min(minX, kp.x - 2);
				maxX = Math.max(maxX, kp.x + 2);
				minY = Math.min(minY, kp.y - 2);
				maxY = Math.max(maxY, kp.y + 2);
			}

			visualArea = new VisualArea(minX, maxX, minY, maxY);

			for (int i = 0; i < Pipe.this.d.vertices.length - 1; i++) {
				Vector2 start = new Vector2(Pipe.this.d.vertices[i]);
				Vector2 end = new Vector2(Pipe.this.d.vertices[i + 1]);
				float dir = (float) Math.atan2(end.y - start.y, end.x - start.x);
				// Interior segment ends are pulled back 1.8 at the start and 1.9 at the end to
				// leave room for the corner lanes. The final segment only loses 0.3 so bubbles
				// reach the exit. For example, a segment (0,0)-(10,0) between two corners gets the
				// lane (1.8,0)-(8.1,0).
				if (i != 0)
					start.add(1.8f * (float) Math.cos(dir), +1.8f * (float) Math.sin(dir));
				if (i + 1 < Pipe.this.d.vertices.length - 1)
					end.add(-1.9f * (float) Math.cos(dir), -1.9f * (float) Math.sin(dir));
				else
					end.add(-0.3f * (float) Math.cos(dir), -0.3f * (float) Math.sin(dir));
				// Both diffusion directions are perpendicular to the segment, so bubbles are
				// spread across the pipe's width.
				bubbleLines.add(new BubbleLineData(start, end, dir + (float) Math.PI / 2f, dir + (float) Math.PI / 2f));
				bubbleTimers.add(new Timer(MathUtils.randomFloat(0f, 0.5f)));
			}

			for (int i = 0; i < Pipe.this.d.corners.length; i++) {
				PipeData.CornerData cd = Pipe.this.d.corners[i];
				// On a corner the start and end offsets are perpendicular to the incoming and
				// outgoing directions respectively.
				bubbleLines.add(new BubbleLineData(cd.startPosition, cd.endPosition, Direction4Utils.getRotationFromDirection(cd.startDir) + (float) Math.PI / 2f, Direction4Utils.getRotationFromDirection(cd.endDir) + (float) Math.PI / 2f));
				bubbleTimers.add(new Timer(MathUtils.randomFloat(0f, 0.5f)));
			}

			// pre-simulate so the pipe starts out filled with bubbles
			for (int i = 0; i < 1000; i++)
				update(0.1f, true);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		/**
		 * Bubbles are drawn first so the pipe sprites cover them.
		 */
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);

			for (StraightBubble b : bubbles)
				b.draw(sb);

			PipeData d = Pipe.this.d;

			Vector2 pp;
			float rot;

			// rot points into the pipe, so subtracting 3.95 pixels along it places the cap just
			// outside the first vertex. Caps are flipped vertically for Right and Up so the sprite
			// faces the same way on both sides.
			rot = Direction4Utils.getRotationFromDirection(d.startDir) + (float) Math.PI;
			pp = getPixelPositionTMP(d.vertices[0], 0, 0, true);
			boolean flipV = d.startDir == Direction4.Right || d.startDir == Direction4.Up;
			DrawUtils.draw(sb, startPiece, pp.x - (float) Math.cos(rot) * 3.95f, pp.y - (float) Math.sin(rot) * 3.95f, rot, false, flipV);

			rot = Direction4Utils.getRotationFromDirection(d.endDir) + (float) Math.PI;
			pp = getPixelPositionTMP(d.vertices[d.vertices.length - 1], 0, 0, true);
			flipV = d.endDir == Direction4.Right || d.endDir == Direction4.Up;
			DrawUtils.draw(sb, endPiece, pp.x - (float) Math.cos(rot) * 3.95f, pp.y - (float) Math.sin(rot) * 3.95f, rot, false, flipV);

			Vector2 last = null;
			for (Vector2 p : d.vertices) {
				if (last != null) {
					float diff = p.dst(last);
					rot = (float) Math.atan2(p.y - last.y, p.x - last.x);
					Direction4 dir = Direction4Utils.discretizeDirection(rot);
					flipV = dir == Direction4.Left || dir == Direction4.Down;

					pp = getPixelPositionTMP((p.x + last.x) / 2, (p.y + last.y) / 2, 0, 0, true);
					// Each straight piece is stretched to the segment's pixel length minus 26
					// pixels, leaving the ends to the caps and corner sprites.
					DrawUtils.drawStretched(sb, piece, pp.x, pp.y, diff * 8 - 26, piece.getRegionHeight(), rot, false, flipV);
				}
				last = p;
			}

			for (PipeData.CornerData cd : d.corners) {
				pp = getPixelPositionTMP(cd.position, 0, 0, true);
				rot = (float) cd.trIndex * (float) Math.PI / 2f;
				DrawUtils.draw(sb, corner, pp.x, pp.y, rot);
			}

			// Debug overlay, enabled by the "pipe" flag, that traces the raw polyline in red at
			// pixel scale.
			if ( DFM.isActive("pipe")) {
				ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
				last = null;
				for ( Vector2 p : d.vertices ) {
					if ( last != null )
						ShapeDrawer.line(last.x * 8, last.y * 8, p.x * 8, p.y * 8);
					last = p;
				}
				ShapeDrawer.end(sb);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			update(dTime, false);
		}

		/**
		 * atStart lets the constructor's warm-up (1000 steps of 0.1s, about 100 simulated seconds)
		 * fill the pipe even while it is inactive.
		 */
		private void update(float dTime, boolean atStart) {
			for (Timer bt : bubbleTimers) {
				bt.update(dTime);
				if (bt.isFinished() && (atStart || Pipe.this.d.active)) {
					// Whichever timer fires, the new bubble goes on a randomly chosen lane, not on
					// the lane that timer was created for.
					BubbleLineData p = MathUtils.randomElement(bubbleLines);

					bubbles.add(new StraightBubble(new Vector2(p.startPosition), new Vector2(p.endPosition), p.startDiffusionDir, p.endDiffusionDir));

					// After the first spawn, each timer fires every 0.1 to 0.2 seconds.
					bt.reset(MathUtils.randomFloat(0.1f, 0.2f));
				}
			}

			// Removal goes through the iterator so bubbles can be dropped while the list is being
			// walked.
			Iterator<StraightBubble> it = bubbles.iterator();
			while (it.hasNext()) {
				StraightBubble b = it.next();
				if (b.update(dTime, atStart))
					it.remove();
			}
		}
	}

	/**
	 * The representation is built after super so that Pipe.this.d is already set when it reads the
	 * vertices.
	 */
	public Pipe(PipeData d) {
		super(d, null);
		setRepresentation(new PipeRepresentation());
		d.setTriggerable(this);
		// A 0.1-radius sensor at the body origin that collides only with the hero category.
		Fixture heroSensor = Box2DUtils.createCircleFixture(body, 0.1f, 0f, 0f, FC.Neutral, new FC[] { FC.Hero }, true, null);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(heroSensor, Hero.class) {
			// Returning false keeps the handler registered for the pipe's whole lifetime.
			@Override
			public boolean removeMe() {
				return false;
			}

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
				// Contacts that begin while the pipe is inactive are ignored, and the hero is not
				// re-captured until a new contact begins.
				if ( d.active )
					e.setPipe(Pipe.this);
			}
		});
	}

	@Override
	public int getZ() {
		return 999;
	}

	/**
	 * Always returns an empty list; a pipe contributes no rail candidates.
	 */
	public List<RailManager.RailCandidate> createRCs() {
		List<RailManager.RailCandidate> rcs = new LinkedList<RailManager.RailCandidate>();
		return rcs;
	}

	/**
	 * returns whether we should stop movement (i.e. come to rest)
	 * 
	 * @param body
	 * @param speed
	 * @param dTime
	 */
	public boolean goWithTheFlow(Body body, float speed, float dTime) {
		// Picks the segment nearest to the body. Using <= means ties go to the later segment, so a
		// body sitting exactly on a joint is carried onto the next segment instead of stalling.
		// For example, a body at (0,5) on the path (0,0),(0,5),(0,7) picks segment 1.
		float bestDist = Float.MAX_VALUE;
		int bestID = -1;
		for (int i = 0; i < d.augmentedVertices.length - 1; i++) {
			float dist = MathUtils.getDistanceToSegment(d.augmentedVertices[i], d.augmentedVertices[i + 1], body.getPosition());
			if (dist <= bestDist) {
				bestDist = dist;
				bestID = i;
			}
		}
		Vector2 flowPosition = MathUtils.getClosestPointOnSegment(d.augmentedVertices[bestID], d.augmentedVertices[bestID + 1], body.getPosition());
		// The body is at rest only once its projection reaches the final augmented vertex. For an
		// upward exit that point is 2 units above the real last vertex.
		if ( flowPosition.epsilonEquals(d.augmentedVertices[ d.augmentedVertices.length-1], 0.001f))
			return true;
		float dir = (float) Math.atan2(d.augmentedVertices[bestID + 1].y - d.augmentedVertices[bestID].y, d.augmentedVertices[bestID + 1].x - d.augmentedVertices[bestID].x);
		// Setting the transform snaps the body onto the centerline every call, and the velocity
		// then moves it along the segment direction at the given speed.
		body.setTransform(flowPosition, 0f);
		body.setLinearVelocity(speed * (float) Math.cos(dir), speed * (float) Math.sin(dir));
		return false;
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	/**
	 * Shifts the vertex objects in place. Entries of augmentedVertices and corner positions that
	 * reference the same objects move with them.
	 */
	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		for (Vector2 p : d.vertices)
			p.add(dx, dy);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	/**
	 * Only Switch has an effect, flipping active; every other trigger state is ignored.
	 */
	@Override
	public void trigger(ITrigger.TriggerState ts) {
		if ( ts == ITrigger.TriggerState.Switch )
			d.active = !d.active;
	}
}
