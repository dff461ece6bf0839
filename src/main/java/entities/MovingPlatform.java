/*
 * Drives a kinematic Box2D platform back and forth along the key points in its XML-loaded data.
 * Each update steers the body toward the current target point. At either end of the path the
 * platform reverses, and stopTimer holds it still for a pause. Near the two ends of the path its
 * speed eases down. Triggers switch the platform on, off or toggle it. The constructor registers
 * itself as the data's triggerable, picks a drawing style and attaches a solid fixture. createRC
 * offers the top edge as a rail candidate.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import physics.userdata.GroundUserData;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DFM;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.RepeatedNinePatch;
import utils.ShapeDrawer;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class MovingPlatform extends Entity<MovingPlatform.MovingPlatformData> implements ITriggerable {
	
	/**
	 * curTarget is the index of the key point being approached. lastTarget is the index of the
	 * point most recently reached, used for easing near the start of the path.
	 */
	private int curTarget = 0, lastTarget = 0;
	private boolean forward = true;
	/**
	 * While this timer is unfinished, update only counts it down and holds the body still. It is
	 * reset at each end of the path.
	 */
	private final Timer stopTimer = new Timer(0.5f);
	
	public static final float DEFAULT_SPEED = 2.0f;

	public MovingPlatform(MovingPlatformData d) {
		super(d, null);
		d.setTriggerable(this);
		stopTimer.setToZero();
		switch (d.style) {
		case Plain : 
			this.setRepresentation(new PlainMovingPlatformRepresentation());
			break;
		case Cave : 
			this.setRepresentation(new CaveMovingPlatformRepresentation());
			break;
		}
		
		// The box fixture has the full data size and sits at the body origin. It collides only
		// with the four listed categories.
		Box2DUtils.createPolygonFixture(body, d.size, new Vector2(), 80f, 1f, FC.Solid, new FC[] {FC.Hero, FC.Wisp, FC.Chunk, FC.Boomerang}, false, new GroundUserData() {});
	}
	
	@Override
	public void move_(float dx, float dy) {
		// The key points shift with the platform so that its path keeps its place relative to it.
		// Without this, the platform would travel back to the old points.
		super.move_(dx, dy);
		for (Vector2 p : d.keyPoints) {
			p.add(dx, dy);
		}
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		// A kinematic body follows the velocity set in update and is not pushed by forces.
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0f, true);
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
	/**
	 * Builds the rail candidate from the two top corners of the platform. Example: position (5,3)
	 * and size (4,1) give corners (3,3.5) and (7,3.5).
	 */
	public RailManager.RailCandidate createRC() {
		List<Vector2> corners = new LinkedList<Vector2>();
		corners.add(new Vector2(d.position.x - d.size.x / 2, d.position.y + d.size.y / 2));
		corners.add(new Vector2(d.position.x + d.size.x / 2, d.position.y + d.size.y / 2));
		RailManager.RailCandidate res = SL.get(RailManager.class).new RailCandidate(
			corners, 
			body, 
			d.position,
			true,
			true,
			Rail.Surface.Grass,
			null, null
		);
		return res;
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		if (d.active) {
			if (!stopTimer.isFinished()) {
				stopTimer.update(dTime);
				body.setLinearVelocity(0, 0);
				return;
			}
			
			Vector2 position = body.getPosition();
			Vector2 cur = d.keyPoints[curTarget];
			// Arrival means each coordinate is within 0.01 of the target. The next target is
			// chosen only on that frame, and no movement is applied then.
			if (cur.epsilonEquals(position, 0.01f)) {
				lastTarget = curTarget;
				if (forward) {
					// Reverses at the last point. Example with three points: when forward reaches
					// index 2, curTarget becomes 1, forward becomes false and the pause starts.
					if (curTarget + 1 == d.keyPoints.length) {
						curTarget--;
						forward = false;
						stopTimer.reset();
					} else {
						curTarget++;
					}
				} else {
					if (curTarget == 0) {
						curTarget++;
						forward = true;
						stopTimer.reset();
					} else {
						curTarget--;
					}
				}
			} else {
				// isLast means the target is an end of the path. isFirst means the platform has
				// just left an end, going either way.
				boolean isLast = forward && curTarget + 1 == d.keyPoints.length || !forward && curTarget == 0;
				boolean isFirst = forward && curTarget == 1 || !forward && curTarget + 2 == d.keyPoints.length;
				
				float curSpeed = d.speed;
				// These values are square roots of distances, not squared distances. The root
				// makes the slowdown gentler than a linear ramp.
				float distToNext2 = (float) Math.sqrt(cur.dst(position));
				float distFromLast2 = (float) Math.sqrt(position.dst(d.keyPoints[lastTarget]));
				
				// slow down when approaching or leaving an end of the path
				if (isLast && distToNext2 < 1) {
					// Speed is kept between 0.2 and d.speed. Example: with speed 2 and distance
					// 0.25, sqrt gives 0.5, so the speed becomes 1.
					curSpeed = Math.max(0.2f, Math.min(d.speed, distToNext2 * d.speed / 1f));
				} else if (isFirst && distFromLast2 < 1) {
					curSpeed = Math.max(0.2f, Math.min(d.speed, distFromLast2 * d.speed / 1f));
				}
				Box2DUtils.moveByVelocity(body, cur, curSpeed);
			}
		} else {
			// An inactive platform is held at zero velocity every frame, so it cannot drift.
			body.setLinearVelocity(0, 0);
		}
	}
	
	@Override
	public void trigger(ITrigger.TriggerState ts) {
		// On and Off set the state directly, and any other state flips it.
		if (ts == ITrigger.TriggerState.On) {
			d.active = true;
		} else if (ts == ITrigger.TriggerState.Off) {
			d.active = false;
		} else {
			d.active = !d.active;
		}
	}
	
	private class CaveMovingPlatformRepresentation extends Representation {
		
		private final RepeatedNinePatch rnp = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "movingPlatformCave"), 9, 9, 9, 9);
		private final RepeatedNinePatch rnpTilted = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "movingPlatformCaveTilted"), 4, 4, 4, 4);
		
		public CaveMovingPlatformRepresentation() {
			// The visual area is the box covering the platform at every key point, so the platform
			// is treated as visible anywhere along its path. Example: points (0,0) and (10,0) with
			// size (2,1) give x from -1 to 11 and y from -0.5 to 0.5.
			float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			for (Vector2 kp : d.keyPoints) {
				minX = Math.min(minX, kp.x - d.size.x / 2.0f);
				maxX = Math.max(maxX, kp.x + d.size.x / 2.0f);
				minY = Math.min(minY, kp.y - d.size.y / 2.0f);
				maxY = Math.max(maxY, kp.y + d.size.y / 2.0f);
			}
			this.visualArea = new VisualArea(minX, maxX, minY, maxY);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// World units are scaled by 8 to pixels throughout the drawing code. The nine-patch is
			// drawn centred on the position.
			Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
			if (d.tilted != null && d.tilted)
				rnpTilted.draw(sb, pp.x - d.size.x / 2 * 8f, pp.y - d.size.y / 2 * 8f, d.size.x * 8f, d.size.y * 8f);
			else
				rnp.draw(sb, pp.x - d.size.x / 2 * 8f, pp.y - d.size.y / 2 * 8f, d.size.x * 8f, d.size.y * 8f);
			// When the debug flag is active, the path is drawn as red lines between consecutive
			// key points.
			if (DFM.isActive("movingPlatforms")) {
				ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
				Vector2 last = null;
				for (Vector2 p : d.keyPoints) {
					if (last != null) {
						ShapeDrawer.line(last.x * 8, last.y * 8, p.x * 8, p.y * 8);
					}
					last = p;
				}
				ShapeDrawer.end(sb);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		
	}
	
	private class PlainMovingPlatformRepresentation extends Representation {
		
		private final RepeatedNinePatch rnp = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "movingPlatform"), 2, 2, 2, 2);
		private final TextureRegion rail = TextureLoader.loadPacked("entities", "movingPlatformRail"), corner = TextureLoader.loadPacked("entities", "movingPlatformCorner");
		
		public PlainMovingPlatformRepresentation() {
			float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			for (Vector2 kp : d.keyPoints) {
				minX = Math.min(minX, kp.x - d.size.x / 2.0f);
				maxX = Math.max(maxX, kp.x + d.size.x / 2.0f);
				minY = Math.min(minY, kp.y - d.size.y / 2.0f);
				maxY = Math.max(maxY, kp.y + d.size.y / 2.0f);
			}
			this.visualArea = new VisualArea(minX, maxX, minY, maxY);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			Vector2 last = null;
			for (Vector2 p : d.keyPoints) {
				if (last != null) {
					// Rail pieces are placed every 2 pixels along a segment. Each piece sits at
					// the centre of its 2-pixel slot. Example: a 1-unit segment is 8 px long,
					// giving 4 pieces at offsets 1, 3, 5 and 7.
					float len = p.dst(last) * 8;
					int count = Math.round(len / 2);
					float rot = (float) Math.atan2(p.y - last.y, p.x - last.x);
					for (int j = 0; j < count; j++) {
						float x = last.x * 8 + (float) Math.cos(rot) * (2 * j + 1);
						float y = last.y * 8 + (float) Math.sin(rot) * (2 * j + 1);
						DrawUtils.draw(sb, rail, x, y, rot);
					}
				}
				last = p;
			}
			
			for (int i = 0; i < d.keyPoints.length; i++) {
				// A corner piece is drawn at every key point, shifted 1 pixel down and left.
				DrawUtils.draw(sb, corner, d.keyPoints[i].x * 8 - 1, d.keyPoints[i].y * 8 - 1);
			}
			
			Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
			// The platform is drawn after the rails and corners so that it covers them.
			rnp.draw(sb, pp.x - d.size.x / 2 * 8f, pp.y - d.size.y / 2 * 8f, d.size.x * 8f, d.size.y * 8f);
			if (DFM.isActive("movingPlatforms")) {
				ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
				last = null;
				for (Vector2 p : d.keyPoints) {
					if (last != null) {
						ShapeDrawer.line(last.x * 8, last.y * 8, p.x * 8, p.y * 8);
					}
					last = p;
				}
				ShapeDrawer.end(sb);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		
	}

	public static class MovingPlatformData extends EntityData implements ITriggerableData {
		
		public enum Style {
			Plain, Cave
		}
		
		@Element
		private final Vector2 size = new Vector2();
		
		@ElementArray
		private final Vector2[] keyPoints;
		
		@Attribute
		private boolean active;
		
		@Attribute(required = false)
		private final Float speed;
		
		@Attribute
		private Style style;
		
		/**
		 * This field has no XML annotation, so it is not loaded. The MovingPlatform constructor
		 * fills it through setTriggerable.
		 */
		private ITriggerable t;
		
		@Attribute(required = false)
		private Boolean tilted;

		public MovingPlatformData(
			@Element(name = "position") Vector2 position,
			@Element(name = "size") Vector2 size,
			@ElementArray(name = "keyPoints") Vector2[] keyPoints,
			@Attribute(name = "active") boolean active,
			@Attribute(name = "speed", required = false) Float speed,
			@Attribute(name = "style") Style style,
			@Attribute(name = "tilted", required = false) Boolean tilted,
			@Attribute(name = "sid") long sid
		) {
			super(position, sid);
			this.active = active;
			this.style = style;
			// The size is copied into this object's own vector. The keyPoints array is kept as
			// given, so move_ changes these same points.
			this.size.set(size);
			this.keyPoints = keyPoints;
			// If the speed attribute is absent, the platform uses DEFAULT_SPEED.
			if (speed == null)
				this.speed = DEFAULT_SPEED;
			else
				this.speed = speed;
			// If the tilted attribute is absent, it is stored as false, so the draw code's null
			// check never fails for data built here.
			if (tilted == null)
				this.tilted = false;
			else
				this.tilted = tilted;
		}

		@Override
		public ITriggerable getTriggerable() {
			return t;
		}
		
		private void setTriggerable(ITriggerable t) {
			this.t = t;
		}

	}

}
