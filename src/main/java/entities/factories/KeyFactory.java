/*
 * Builds a Key whose collected flag comes from the save data, looked up by both sid and type. It
 * then queues the key deferred with the entity manager and registers it as a spawnpoint.
 */
package entities.factories;

import entities.EntityManager;
import entities.Key;
import entities.spawn.SpawnpointManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class KeyFactory {
	public Key create(Key.KeyData d) {
		boolean alreadyCollected = SaveManager.isKeyCollected(d.sid, d.type);

		Key e = new Key(d, alreadyCollected);

		SL.get(EntityManager.class).addDeferred(e);

		SL.get(SpawnpointManager.class).addSpawnpoint(e);

		return e;
	}
}
