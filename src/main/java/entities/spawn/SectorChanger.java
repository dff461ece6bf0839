/*
 * Sector edge that the hero leaves through and arrives at, all driven by one Direction4. The
 * direction picks the spawn offset, the facing, and the sector step reported to callers. For
 * Right, the spawn is 2.5 units to the right, the hero faces left, and getSectorDX returns 1. For
 * Up, the spawn is 1.5 units lower and getSectorDY returns 1. The hero runs in on arrival and runs
 * out on leaving, and must be on the ground to leave.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;

public class SectorChanger extends Entity<SectorChanger.SectorChangerData> implements ISectorLeaver, ISpawnpoint{

	public static class SectorChangerData extends EntityData{
		
		@Attribute
		public final Direction4 direction;
		private final boolean facingRight;
		
		public SectorChangerData(
				@Element(name = "position") Vector2 position,
				@Attribute(name="sid") long sid,
				@Attribute(name="direction") Direction4 direction) {
			super(position, sid);
			// The hero faces right for every direction except Right, so Left, Up and Down all
			// spawn facing right.
			this.facingRight = (direction != Direction4.Right);
			this.direction = direction;
		}
	}

	private final int bx, by;
	private final Vector2 spawnPosition = new Vector2();
	
	public SectorChanger(SectorChangerData d, int bx,  int by) {
		super(d, null);
		this.bx = bx;
		this.by = by;
		
		float ox = 0;
		float oy = 0;
		
		// Horizontal and vertical offsets are set separately; each direction sets exactly one of
		// them, and the other stays 0.
		if (d.direction == Direction4.Right){
			ox = +2.5f;
		} else if (d.direction == Direction4.Left){
			ox = -2.5f;
		}
	
		if (d.direction == Direction4.Up){
			oy = -1.5f;
		} else if (d.direction == Direction4.Down){
			oy = +1.5f;
		}
		
		spawnPosition.set(d.position.x + ox, d.position.y + oy);
		
		Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
	}
	@Override
	public Direction4 getLeaveDirection() {
		return d.direction;
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public int getSectorDX() {
		return getSectorDX(d.direction);
	}

	/**
	 * Static so the mapping can be used without an instance; Up and Down give 0 here.
	 */
	static int getSectorDX(Direction4 direction) {
		if (direction == Direction4.Right){
			return 1;
		} else if (direction == Direction4.Left){
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public int getSectorDY() {
		return getSectorDY(d.direction);
	}

	/**
	 * Up maps to +1 and Down to -1, while the spawn offset for Up is -1.5, the opposite sign.
	 */
	static int getSectorDY(Direction4 direction) {
		if (direction == Direction4.Up){
			return 1;
		} else if (direction == Direction4.Down){
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public SpawnInfo getSpawnInfo() {
		return new SpawnInfo(spawnPosition, Hero.AppearType.RunIn, d.facingRight, d.sid) {
			@Override
			public void onSpawn() {
			}
		};
	}
	@Override
	public Vector2 getLeavePosition() {
		// Leaving uses the entity's own position, not the offset spawnPosition.
		return getPosition();
	}
	@Override
	public LeaveType getLeaveType() {
		return LeaveType.RunOut;
	}
	@Override
	public boolean requiresHeroOnGround() {
		return true;
	}

}
