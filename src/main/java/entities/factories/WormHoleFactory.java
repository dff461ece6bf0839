/*
 * Builds worm holes, handing each the WormFactory given at construction. Each hole is queued with
 * the entity manager through addDeferred and registered with the script manager as scriptable.
 */
package entities.factories;

import entities.EntityManager;
import entities.WormHole;

import script.ScriptManager;

import servicelocator.SL;

public class WormHoleFactory {
	private final WormFactory wf;
	
	public WormHoleFactory(WormFactory wf) {
		this.wf = wf;
	}
	
	public WormHole create(WormHole.WormHoleData d) {
		WormHole e = new WormHole(d, wf);
		
		SL.get(EntityManager.class).addDeferred(e);
		
		SL.get(ScriptManager.class).addScriptable(e);
		
		return e;
	}
}
