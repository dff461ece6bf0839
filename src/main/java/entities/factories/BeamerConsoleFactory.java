/*
 * Creates a BeamerConsole whose enabled flag is looked up in the save state by its sid, then
 * queues it with the EntityManager.
 */
package entities.factories;

import entities.BeamerConsole;
import entities.EntityManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class BeamerConsoleFactory {
	public BeamerConsole create(BeamerConsole.BeamerConsoleData d) {
		BeamerConsole e = new BeamerConsole(d, SaveManager.isBeamerEnabled(d.sid));
		
		SL.get(EntityManager.class).addDeferred(e);
		
		return e;
	}
}
