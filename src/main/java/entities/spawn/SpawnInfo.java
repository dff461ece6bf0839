package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import entities.hero.Hero;

/**
 * Contains all informations about a hero-spawn 
 */
public abstract class SpawnInfo {

	/**
	 * Boxed so it can be null; SpawnpointManager.spawnAt(Vector2) passes null.
	 */
	public final Long spawnpointSID;
	public final Vector2 position;
	public final Hero.AppearType appearType;
	public final boolean facingRight;

    /**
     *
     * @param position sets hero position
     * @param appearType how hero appears
     */
	public SpawnInfo(Vector2 position, Hero.AppearType appearType, boolean facingRight, Long spawnpointSID) {
		// The vector is stored, not copied, so spawnpoints hand out their own spawnPosition.
		this.position = position;
		this.appearType = appearType;
		this.facingRight = facingRight;
		this.spawnpointSID = spawnpointSID;
	}

    /**
     * Do stuff when spawning
     */
	public abstract void onSpawn();
}
