/*
 * Builds the Hero from its data and callbacks, passing null as the second constructor argument and
 * forwarding bx and by. It then queues the hero with the entity manager through addDeferred and
 * registers it with the script manager as scriptable.
 */
package entities.factories;

import entities.EntityManager;
import entities.hero.Hero;

import script.ScriptManager;

import servicelocator.SL;

public class HeroFactory {
	public Hero create(Hero.HeroData d, Hero.IChangeSectorCB changeSectorCB, Hero.AppearType appearType, Hero.IRespawnCB respawnCB, Hero.IChooseBeamTargetCB chooseBeamTargetCB, int bx, int by) {
		Hero e = new Hero(d, null, appearType, changeSectorCB, respawnCB, chooseBeamTargetCB, bx, by);
		
		SL.get(EntityManager.class).addDeferred(e);
		
		SL.get(ScriptManager.class).addScriptable(e);
		
		return e;
	}
}
