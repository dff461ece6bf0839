/*
 * Places a static entity whose polygon fixture is in the Enemy category, with Hero given as its
 * filter list, and which is never dead. All ISectorLeaver answers derive from the direction stored
 * in its data. SectorChanger's helpers give the sector offset, the leave position is the entity's
 * own position, and the Left and Right directions choose a run-out that needs the hero on the
 * ground.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;

public class SectorLeaver extends Entity<SectorLeaver.SectorLeaverData> implements ISectorLeaver {

	public static class SectorLeaverData extends EntityData {

		/**
		 * The only field the leaver reads; every ISectorLeaver answer below depends on it.
		 */
		@Attribute
		public final Direction4 direction;
		// set to 0 by the editor, read nowhere
		@Attribute
		private final int variant;

		/**
		 * The Simple XML annotations bind this constructor to the position element and the sid,
		 * direction and variant attributes.
		 */
		public SectorLeaverData(
				@Element(name = "position") Vector2 position,
				@Attribute(name = "sid") long sid,
				@Attribute(name = "direction") Direction4 direction,
				@Attribute(name = "variant") int variant) {
			super(position, sid);
			this.direction = direction;
			this.variant = variant;
		}
	}

	public SectorLeaver(SectorLeaverData d) {
		super(d, null);
		// Gives the body a 1 by 1 polygon fixture with the Enemy category, Hero in the filter
		// list, and this leaver passed last.
		Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
	}

	@Override
	protected Body createBody(Vector2 position) {
		// Static, so physics never moves it and getLeavePosition stays where it was placed.
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public Direction4 getLeaveDirection() {
		return d.direction;
	}

	@Override
	public int getSectorDX() {
		// Both offsets come from SectorChanger, so a leaver and a changer with the same direction
		// step to the same neighbouring sector.
		return SectorChanger.getSectorDX(d.direction);
	}

	@Override
	public int getSectorDY() {
		return SectorChanger.getSectorDY(d.direction);
	}

	@Override
	public Vector2 getLeavePosition() {
		return getPosition();
	}

	// leaving sideways the hero runs out, up or down it goes at once
	@Override
	public LeaveType getLeaveType() {
		return isSideways() ? LeaveType.RunOut : LeaveType.Instantly;
	}

	@Override
	public boolean requiresHeroOnGround() {
		// Uses the same test as the leave type, so Up and Down exits need no ground contact.
		return isSideways();
	}

	private boolean isSideways() {
		return d.direction == Direction4.Left || d.direction == Direction4.Right;
	}
}
