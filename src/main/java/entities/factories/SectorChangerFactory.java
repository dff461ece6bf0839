/*
 * Creates a SectorChanger from the x and y of the map's SectorData, queues it with the
 * EntityManager and registers it as a spawnpoint.
 */
package entities.factories;

import entities.EntityManager;
import entities.spawn.SectorChanger;
import entities.spawn.SpawnpointManager;

import map.Map;

import servicelocator.SL;

public class SectorChangerFactory {
	private final Map map;
	
	public SectorChangerFactory(Map map) {
		this.map = map;
	}
	
	public SectorChanger create(SectorChanger.SectorChangerData d) {
		SectorChanger e = new SectorChanger(d, map.sd.x, map.sd.y);
		
		SL.get(EntityManager.class).addDeferred(e);
		
		SL.get(SpawnpointManager.class).addSpawnpoint(e);
		
		return e;
	}
}
