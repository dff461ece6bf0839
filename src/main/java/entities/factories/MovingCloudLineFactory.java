/*
 * Creates a MovingCloudLine on the map given at construction and queues it.
 */
package entities.factories;

import entities.EntityManager;
import entities.MovingCloudLine;

import map.Map;

import rail.RailManager;

import servicelocator.SL;

public class MovingCloudLineFactory {
	private final Map map;
	
	public MovingCloudLineFactory(Map map) {
		this.map = map;
	}
	
	public MovingCloudLine create(MovingCloudLine.MovingCloudLineData d) {
		MovingCloudLine e = new MovingCloudLine(d, map);
		
		SL.get(EntityManager.class).addDeferred(e);
		
		// Only a RailManager that is not yet hardened takes the line's rail candidates; once it is
		// hardened the line is created without adding any.
		if (!SL.get(RailManager.class).isHardened()) {
			for (RailManager.RailCandidate rc : e.createRCs()) {
				SL.get(RailManager.class).addCandidate(rc);
			}
		}
		
		return e;
	}
}
