/*
 * Builds an Item whose collected flag comes from the save data, looked up by the item's name. It
 * then queues the item for deferred addition to the entity manager and registers it as a
 * spawnpoint.
 */
package entities.factories;

import entities.EntityManager;
import entities.Item;
import entities.spawn.SpawnpointManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class ItemFactory {
	public Item create(Item.ItemData d) {
		boolean alreadyCollected = SaveManager.isItemCollected(d.name);
		
		Item e = new Item(d, alreadyCollected);
		
		SL.get(EntityManager.class).addDeferred(e);
		
		SL.get(SpawnpointManager.class).addSpawnpoint(e);
		
		return e;
	}
}
