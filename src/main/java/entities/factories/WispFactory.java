/*
 * Creates a Wisp bound to the given hero without destroy callback, queues it and registers it with
 * the ScriptManager.
 */
package entities.factories;

import entities.EntityManager;
import entities.Wisp;
import entities.hero.Hero;

import script.ScriptManager;

import servicelocator.SL;

public class WispFactory {
	public Wisp create(Hero hero, Wisp.WispData d) {
		Wisp e = new Wisp(d, hero, null);
		
		SL.get(EntityManager.class).addDeferred(e);
		
		SL.get(ScriptManager.class).addScriptable(e);
		
		return e;
	}
}
