/*
 * Creates a Sign that is marked collected when the save state records its index, queues it, and
 * registers it as a spawnpoint.
 */
package entities.factories;

import entities.EntityManager;
import entities.Sign;
import entities.spawn.SpawnpointManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class SignFactory {
	public Sign create(Sign.SignData d) {
		Sign e = new Sign(d, SaveManager.isSignCollected(d.index));
		
		SL.get(EntityManager.class).addDeferred(e);
		
		SL.get(SpawnpointManager.class).addSpawnpoint(e);
		
		return e;
	}
}
