/*
 * Builds a Soul tied to the hero and to its source and target. It queues the soul deferred with
 * the entity manager and does not register it as a spawnpoint.
 */
package entities.factories;

import entities.EntityManager;
import entities.Soul;
import entities.hero.Hero;

import servicelocator.SL;

public class SoulFactory {
	public Soul create(Soul.SoulData d, Hero hero, Soul.ISoulTarget source, Soul.ISoulTarget target) {
		Soul e = new Soul(d, hero, source, target);
		
		SL.get(EntityManager.class).addDeferred(e);
		
		return e;
	}
}
