/*
 * Runs a kinematic platform along the straight path between a start point and an end point. The
 * hero reaches it through a small sensor and an action token. moveForward, moveBackward and letGo
 * set a movement state, and update turns that state into a velocity towards the end or the start,
 * playing a looping sound while it moves. A vertical elevator that is let go sinks back to its
 * start. The inner representation draws the turn pieces, rope, base, knob and a highlight glow,
 * and createRC exposes the platform top as a rail.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import java.util.LinkedList;
import java.util.List;

import music.MusicManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DFM;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.RepeatedNinePatch;
import utils.ShapeDrawer;
import utils.TextureLoader;
import utils.VisualArea;

public class HandElevator extends Entity<HandElevator.HandElevatorData> {
	/**
	 * Holds the id of the looping sound while the platform moves; 0 means no sound is playing.
	 */
	private long soundID = 0;
	private Movement movement = Movement.None;
	/**
	 * Last speed set in update. It also scales the rope animation, so the rope stops when this is
	 * 0.
	 */
	private float speed;

	private static final float MOVEMENT_SPEED = 3f;
	private static final float FALL_SPEED = 1f;
	private static final float HEIGHT = 0.2f;

	private final SimpleActionTokenContactHandler atch;

	public static class HandElevatorData extends EntityData {
		@Element
		private final Vector2 start = new Vector2();
		@Element
		private final Vector2 end = new Vector2();
		@Attribute
		private final float width;
		/**
		 * Not serialised: it is worked out in the constructor from whether start and end share the
		 * same y.
		 */
		private final boolean horizontal;

		public HandElevatorData(@Element(name = "position") Vector2 position, //
				@Attribute(name = "width") float width, //
				@Element(name = "start") Vector2 start, @Element(name = "end") Vector2 end, //
				@Attribute(name = "sid") long sid) {
			super(position, sid);
			// The points are stored sorted so start is the left or lower one. Example: start (5,
			// 2) and end (1, 2) are horizontal, so they are stored as start (1, 2) and end (5, 2).
			horizontal = Float.compare(start.y, end.y) == 0;
			if (horizontal) {
				this.start.set(start.x < end.x ? start : end);
				this.end.set(start.x > end.x ? start : end);
			} else {
				this.start.set(start.y < end.y ? start : end);
				this.end.set(start.y > end.y ? start : end);
			}
			this.width = width;
			// Uses the y of the start argument as passed, before the points are sorted.
			this.position.y = Math.max(this.position.y, start.y);
		}
	}

	private enum Movement {
		Forward, Backward, None, Hold
	}

	private class HandElevatorRepresentation extends Representation {
		public HandElevatorRepresentation() {
			// The bounding box covers both endpoints, each widened by half the platform width and
			// half of 0.2. It gets an extra 1.5 at the top.
			float minX = Float.MAX_VALUE, maxX = Float.MIN_VALUE, minY = Float.MAX_VALUE, maxY = Float.MIN_VALUE;
			minX = Math.min(minX, d.start.x - d.width / 2f);
			maxX = Math.max(maxX, d.start.x + d.width / 2f);
			minY = Math.min(minY, d.start.y - 0.2f / 2f);
			maxY = Math.max(maxY, d.start.y + 0.2f / 2f);
			minX = Math.min(minX, d.end.x - d.width / 2f);
			maxX = Math.max(maxX, d.end.x + d.width / 2f);
			minY = Math.min(minY, d.end.y - 0.2f / 2f);
			maxY = Math.max(maxY, d.end.y + 0.2f / 2f);
			visualArea = new VisualArea(minX, maxX, minY, maxY + 1.5f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);

			Vector2 pp;
			// Draws the turn piece at start, rotated by PI on vertical paths and by PI/2 on
			// horizontal ones.
			if (!d.horizontal) {
				pp = getPixelPositionTMP(d.start, 0, 0, false);
				DrawUtils.draw(sb, turn, pp.x, pp.y, (float) Math.PI);
			} else {
				pp = getPixelPositionTMP(d.start, 0, 0, false);
				DrawUtils.draw(sb, turn, pp.x, pp.y, (float) Math.PI / 2f);
			}

			if (!d.horizontal) {
				pp = getPixelPositionTMP(d.end, 0, 12f, false);
				DrawUtils.draw(sb, turn, pp.x, pp.y, 0f);
			}

			if (!d.horizontal) {
				pp = getPixelPositionTMP(d.start, 0, 1, false);
				// Tiles 4-pixel rope pieces from start up past end. Example: start.y 0 and end.y 3
				// give (24 + 12) / 4 = 9 pieces.
				int n = (int) (((d.end.y - d.start.y) * 8f + 12f) / 4f);
				for (int i = 0; i < n; i++)
					rope.draw(sb, pp.x, pp.y + i * 4);
			}

			pp = getPixelPositionTMP(d.position, 0, -1f, false);
			base.draw(sb, pp.x - d.width / 2f * 8f, pp.y - 1.6f, d.width * 8f, 3);

			if (atch.isHighlighted()) {
				// The glow fades with the highlight percentage. The colour is reset to white
				// afterwards so later drawing is not tinted.
				sb.setColor(1, 1, 1, atch.getHighlightPercentage());
				pp = getPixelPositionTMP(d.position, -4, -5, false);
				glow.draw(sb, pp.x - d.width / 2f * 8f, pp.y - 1.6f, d.width * 8f + 8f, 11f);
				sb.setColor(Color.WHITE);
			}

			pp = getPixelPositionTMP(d.position, 0, 0, false);
			DrawUtils.draw(sb, knob, pp.x - 2.5f, pp.y);

			if (DFM.isActive("movingPlatforms")) {
				// The batch is ended before the debug line of the path is drawn with the shape
				// drawer.
				sb.end();
				ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
				ShapeDrawer.line(d.start.x * 8, d.start.y * 8, d.end.x * 8, d.end.y * 8);
				ShapeDrawer.end(sb);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			if (movement == Movement.Backward || movement == Movement.None)
				rope.set("handElevatorRopeDown");
			else if (movement == Movement.Forward)
				rope.set("handElevatorRopeUp");
			rope.update(dTime * speed);
		}

		private static final float VERTICAL_TOP_PADDING = 12f;

		private final Animator rope = new Animator();

		private final RepeatedNinePatch base = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "handElevatorBase"), 4, 4,
				0, 0);

		private final RepeatedNinePatch glow = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "handElevatorGlow"), 8,
				8, 4, 4);

		private final TextureRegion knob = TextureLoader.loadPacked("entities", "handElevatorKnob");

		private final TextureRegion turn = TextureLoader.loadPacked("entities", "handElevatorTurn");
	}

	public class HandElevatorActionToken implements IActor.IActionToken {
		public final HandElevator source;

		public HandElevatorActionToken(HandElevator source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			// Only a hero that stands on the ground above the platform position can use the
			// elevator.
			if (actor instanceof Hero) {
				Hero h = (Hero) actor;
				if (h.isOnGround() && h.getPosition().y > d.position.y)
					return true;
			}
			return false;
		}
	}

	public HandElevator(HandElevatorData d) {
		super(d, null);
		setRepresentation(new HandElevatorRepresentation());

		// The solid box is HEIGHT tall and shifted down by half of that, so its top sits at the
		// body position.
		Box2DUtils.createPolygonFixture(body, d.width, HEIGHT, new Vector2(0, -0.1f), 80f, 1.0f, FC.Neutral, new FC[]{FC.Neutral},
				false, this);
		// A small sensor 0.5 above the platform collides only with the hero. Its handler hands out
		// the action token, and the returned handler gives highlight state.
		Fixture sensor = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(0, .5f), 0f, 0f, FC.Enemy,
				new FC[]{FC.Hero}, true, this);
		atch = SL.get(Simulator.class).getContactListener().addHandler(
				new SimpleActionTokenContactHandler(sensor, IActor.class, new HandElevatorActionToken(this)));
	}

	public void moveForward() {
		movement = Movement.Forward;
	}

	public void moveBackward() {
		movement = Movement.Backward;
	}

	public void letGo() {
		movement = Movement.None;
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0f, true);
	}

	/**
	 * Always false, so the manager removes this entity only through destroy_ or unload.
	 */
	@Override
	public boolean isDead() {
		return false;
	}

	public RailManager.RailCandidate createRC() {
		List<Vector2> l = new LinkedList<Vector2>();
		// The rail runs across the platform top, from position.x - width/2 to position.x +
		// width/2.
		l.add(new Vector2(d.position.x - d.width / 2, d.position.y));
		l.add(new Vector2(d.position.x + d.width / 2, d.position.y));
		return SL.get(RailManager.class).new RailCandidate(l, body, d.position, true, true, Rail.Surface.Wood, null, null);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		atch.update(dTime);

		if (movement == Movement.Forward || movement == Movement.Backward) {
			// The sound starts once when movement begins and stops once when it ends.
			if (soundID == 0)
				soundID = MusicManager.playSound("handElevator", 1f, d.position, true);
		} else {
			if (soundID != 0) {
				MusicManager.stopSound("handElevator", soundID);
				soundID = 0;
			}
		}

		if (movement == Movement.Forward || movement == Movement.Backward) {
			Vector2 target = movement == Movement.Forward ? d.end : d.start;
			float dir = (float) Math.atan2(target.y - d.position.y, target.x - d.position.x);
			float dist = (float) Math.sqrt(Math.pow(target.x - d.position.x, 2) + Math.pow(target.y - d.position.y, 2));
			// Capping the speed at dist / dTime keeps the platform from passing the target within
			// a single step. Example: dist 0.02 at dTime 1/60 gives 1.2, which is under 3, so it
			// arrives exactly.
			speed = Math.min(MOVEMENT_SPEED, dist / dTime);
			body.setLinearVelocity(speed * (float) Math.cos(dir), speed * (float) Math.sin(dir));
		} else if (movement == Movement.Hold) {
			body.setLinearVelocity(0, 0);
			speed = 0;
		} else {
			// Vertical elevators sink back to the start when let go.
			if (!d.horizontal) {
				float dir = (float) Math.atan2(d.start.y - d.position.y, d.start.x - d.position.x);
				float dist = (float) Math.sqrt(
						Math.pow(d.start.x - d.position.x, 2) + Math.pow(d.start.y - d.position.y, 2));
				// Sinks at up to 1 unit per second, capped the same way so it stops at the start.
				speed = Math.min(1, dist / dTime);
				body.setLinearVelocity(speed * (float) Math.cos(dir), speed * (float) Math.sin(dir));
			}
		}
	}

	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		// Shifts the path endpoints too, so the path moves together with the platform.
		d.start.add(dx, dy);
		d.end.add(dx, dy);
	}

	public Vector2 getVelocity() {
		return body.getLinearVelocity();
	}
}
