/*
 * Spawnpoints are kept by SID, a later one with the same SID replacing the earlier, and the last
 * DefaultSpawnpoint or Beamer added is kept for spawnAtDefault and spawnAtBeamer. lastID starts at
 * -1, meaning no spawnpoint has been used yet.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import entities.Beamer;
import entities.hero.Hero;

import java.util.HashMap;
import java.util.Map;

/**
 * Records all spawnpoints and takes care of the last used one
 */
public class SpawnpointManager {
	
	private Map<Long, ISpawnpoint> map = new HashMap<Long, ISpawnpoint>();
	
	private DefaultSpawnpoint def = null;
	private long lastID = -1;
	private final Vector2 lastPosition = new Vector2();
	
	private Beamer beamer = null;
	
	public void addSpawnpoint(ISpawnpoint sp){
		map.put(sp.getSID(), sp);
		if (sp instanceof DefaultSpawnpoint){
			this.def = (DefaultSpawnpoint)sp;
		}
		if (sp instanceof Beamer){
			this.beamer = (Beamer)sp;
		}
	}
	
	/**
	 * Needs a DefaultSpawnpoint to have been added first.
	 */
	public SpawnInfo spawnAtDefault() {
		SpawnInfo spi = def.getSpawnInfo();
		lastID = def.getSID(); //sets last spawn to default
		return spi;		
	}
	
	public long getLastID(){
		return lastID;
	}
	
	public SpawnInfo spawnAt(long ID) {
		// lastID is updated before the lookup; ID must belong to a registered spawnpoint.
		lastID = ID;
		ISpawnpoint last = map.get(lastID);
		return last.getSpawnInfo();
	}
	
	public SpawnInfo spawnAt(Vector2 pos) {
		// Records only the position; lastID is unchanged, and the SpawnInfo has a null SID and
		// shares the caller's vector.
		lastPosition.set(pos);
		return new SpawnInfo(pos, Hero.AppearType.Instantly, true, null) {
			@Override
			public void onSpawn() {
			}
		};
	}

	
	public SpawnInfo spawnAtNearest(Vector2 toPos) {
		ISpawnpoint best = null;
		float bestDist = Float.MAX_VALUE;
		// Distance is measured from each spawn position, not the entity position; on a tie, the
		// first in HashMap order is kept. An empty map returns null and leaves lastID unchanged.
		for(ISpawnpoint sp : map.values()){
			SpawnInfo spi = sp.getSpawnInfo();
			float dist = spi.position.dst(toPos);
			if(best == null || dist < bestDist){
				best = sp;
				bestDist = dist;
			}
		}
		if(best == null) return null;
		SpawnInfo spi = best.getSpawnInfo();
		lastID = best.getSID();
		return spi;
	}

	
	public boolean hasLastSpawnpoint() {
		if (lastID != -1){
			return true;
		}
		return false;
	}

	public Vector2 getLastSpawnPosition() {
		// Returns the internal vector, which only spawnAt(Vector2) changes.
		return lastPosition;
	} 

	public void setLast(ISpawnpoint sp) { //FIXME compare fixtures instead of giving whole entity
		lastID = sp.getSID();
	}

	public boolean isLast(ISpawnpoint sp) {
		if(lastID == sp.getSID()){
			return true;
		}
		return false;
	}

	public SpawnInfo spawnAtBeamer() {
		return beamer.getSpawnInfo();
	}
}
