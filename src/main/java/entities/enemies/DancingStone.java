/*
 * Models a stationary kinematic 2x2 stone block that the hero can stand on, built from saved data
 * holding its position plus two mounting points. The constructor attaches a solid box fixture, and
 * the inner representation draws the stone at the body position, with an idle base animation at
 * each mounting point on the front layer. createRC turns the top edge of the block into a grass
 * rail candidate. The block never reports itself dead.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class DancingStone extends Entity<DancingStone.DancingStoneData> {
	private enum State {
		WaitingAt1,
		MovingTo2,
		WaitingAt2,
		MovingTo1
	}
	private State s = State.WaitingAt1;
	private final Timer waitTimer = new Timer(1.4f);
	
	public static class DancingStoneData extends Entity.EntityData {
		@Element private final Vector2 mounting1 = new Vector2(), mounting2 = new Vector2();
		@Element private final Vector2 position1 = new Vector2(), position2 = new Vector2();
		
		/**
		 * Each vector argument is copied with set into the data's own final vectors, so later
		 * changes to the caller's vectors do not reach the stone.
		 */
		public DancingStoneData(@Element(name = "position") final Vector2 position, @Attribute(name = "sid") final long sid,
				@Element(name = "position1") final Vector2 position1, @Element(name = "position2") final Vector2 position2,
				@Element(name = "mounting1") final Vector2 mounting1, @Element(name = "mounting2") final Vector2 mounting2) {
			super(position, sid);
			this.mounting1.set(mounting1);
			this.mounting2.set(mounting2);
			this.position2.set(position2);
			this.position1.set(position1);
		}
	}
	
	private class DancingStoneRepresentation extends Representation {
		private final TextureRegion stone = TextureLoader.loadPacked("entities", "fallingStone");
		private final Animator base = new Animator();
		private final TextureRegion rope = TextureLoader.loadPacked("entities", "fallingStoneRope");
		@Override
		public void drawFront(final MySpriteBatch sb, final Camera c) {
			super.drawFront(sb, c);
			// The bases are drawn on the front layer at the mounting points with no offset, so
			// they cover the stone drawn in draw.
			Vector2 pp = getPixelPositionTMP(d.mounting1, 0, 0, false);
			base.draw(sb, pp.x, pp.y);
			
			pp = getPixelPositionTMP(d.mounting2, 0, 0, false);
			base.draw(sb, pp.x, pp.y);
		}
		@Override
		public void draw(final MySpriteBatch sb, final Camera c) {
			super.draw(sb, c);
			// The -8,-9 pixel offset moves the stone texture from the body's centre toward its
			// corner; the 2x2 box fixture is centred on the position.
			Vector2 pp = getPixelPositionTMP(d.position, -8, -9, false);
			DrawUtils.draw(sb, stone, pp.x, pp.y);
		}
		public DancingStoneRepresentation() {
			// The visible area follows the live body position through the callback instead of a
			// copy, so culling stays correct if the block is moved.
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override public float getY() {
					return d.position.y;
				}
				@Override public float getX() {
					return d.position.x;
				}
			}, 2, 2);
		}
		@Override
		public void update(final float stateTime) {
			super.update(stateTime);
			// The animation name is set again on every update before advancing it, so the base
			// always plays the idle animation.
			base.set("fallingStoneBaseIdle");
			base.update(stateTime);
		}
	}
	
	public DancingStone(final DancingStoneData d) {
		super(d, null);
		setRepresentation(new DancingStoneRepresentation());
		
		// A 2x2 box fixture centred on the body, with density 100, in the Enemy category. It
		// collides with the hero, other enemies, solid ground and chunks, and it is not a sensor.
		Box2DUtils.createPolygonFixture(body, 2, 2, new Vector2(), 100, 0, FC.Enemy,
				new FC[] { FC.Hero, FC.Enemy, FC.Solid, FC.Chunk }, false, this);
	}
	
	@Override
	public void update(final float dTime) {
		super.update(dTime);
	}

	@Override
	protected Body createBody(final Vector2 position) {
		// Kinematic, so the body is moved only by setting its velocity or transform and ignores
		// gravity and impacts.
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}

	@Override
	public void destroy(final boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
	public RailManager.RailCandidate createRC() {
		List<Vector2> l = new LinkedList<Vector2>();
		// The two points span the top edge of the 2x2 box, which is half a width on each side and
		// one unit up. For example, a position of (5,3) gives a rail from (4,4) to (6,4).
		l.add(new Vector2(d.position.x - 1, d.position.y + 1));
		l.add(new Vector2(d.position.x + 1, d.position.y + 1));
		return SL.get(RailManager.class).new RailCandidate(l, body, d.position, true, true, Rail.Surface.Grass, null, null);
	}
	
	@Override
	public void move_(final float dx, final float dy) {
		super.move_(dx, dy);
	}

}
