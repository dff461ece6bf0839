/*
 * Builds Water bound to the map given at construction and queues each one with the entity manager
 * through addDeferred.
 */
package entities.factories;

import entities.EntityManager;
import entities.fluids.Water;

import map.Map;

import servicelocator.SL;

public class WaterFactory {
	private final Map map;
	
	public WaterFactory(Map map) {
		this.map = map;
	}
	
	public Water create(Water.WaterData d) {
		Water e = new Water(d, map);
		
		SL.get(EntityManager.class).addDeferred(e);
		
		return e;
	}
}
