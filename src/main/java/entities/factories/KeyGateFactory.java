/*
 * Creates a KeyGate that starts opened when the save state records its sid as opened, then queues
 * it.
 */
package entities.factories;

import entities.EntityManager;
import entities.KeyGate;

import persistence.player.SaveManager;

import servicelocator.SL;

public class KeyGateFactory {
	public KeyGate create(KeyGate.KeyGateData d) {
		KeyGate e = new KeyGate(d, SaveManager.isKeyGateOpened(d.sid));
		
		SL.get(EntityManager.class).addDeferred(e);
		
		return e;
	}
}
