/*
 * Static spawnpoint that puts the hero exactly at its position, appearing instantly, facing
 * whichever way the data says. It only provides SpawnInfo, has no leave behaviour, and its onSpawn
 * does nothing. Its fixture lists no categories to collide with.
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
import utils.FC;

public class SectorEntrance extends Entity<SectorEntrance.SectorEntranceData> implements ISpawnpoint{
	
	public static class SectorEntranceData extends EntityData{
		
		@Attribute
		private final boolean facingRight;
		
		public SectorEntranceData(
				@Element(name = "position") Vector2 position,
				@Attribute(name = "sid") long sid,
				@Attribute(name = "facingRight") boolean facingRight) {
			super(position, sid);
			this.facingRight = facingRight;
		}
	}

	private final Vector2 spawnPosition = new Vector2();
	public SectorEntrance(SectorEntranceData d) {
		super(d, null);
		
		// Copied once, so the spawn stays where the entrance was built even if its data position
		// changes later.
		spawnPosition.set(d.position);
		Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Hero, new FC[0], true, this);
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
	public SpawnInfo getSpawnInfo() {
		return new SpawnInfo(spawnPosition, Hero.AppearType.Instantly, d.facingRight, d.sid) {
			@Override
			public void onSpawn() {
			}
		};
	}

}
