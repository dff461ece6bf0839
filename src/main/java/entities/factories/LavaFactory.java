/*
 * Builds Lava bound to the map given at construction and queues each one with the entity manager
 * through addDeferred.
 */
package entities.factories;

import entities.EntityManager;
import entities.fluids.Lava;

import map.Map;

import servicelocator.SL;

public class LavaFactory {
	private final Map map;
	
	public LavaFactory(Map map) {
		this.map = map;
	}
	
	public Lava create(Lava.LavaData d) {
		Lava e = new Lava(d, map);
		
		SL.get(EntityManager.class).addDeferred(e);
		
		return e;
	}
}
