/*
 * Builds an AnimatedEntity without destroy callback, queues it with the EntityManager through
 * addDeferred and registers it with the ScriptManager.
 */
package entities.factories;

import entities.AnimatedEntity;
import entities.EntityManager;

import script.ScriptManager;

import servicelocator.SL;

public class AnimatedEntityFactory {
	public AnimatedEntity create(AnimatedEntity.AnimatedEntityData d) {
		AnimatedEntity e = new AnimatedEntity(d, null);
		
		SL.get(EntityManager.class).addDeferred(e);
		
		SL.get(ScriptManager.class).addScriptable(e);
		
		return e;
	}
}
