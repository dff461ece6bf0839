/*
 * Builds Worms that are bound to the hero and receive the map's width and height as a vector, read
 * again for each worm that is created. Each worm is queued deferred with the entity manager. The
 * map is fixed when the factory is constructed.
 */
package entities.factories;

import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.hero.Hero;
import entities.worm.Worm;

import map.Map;

import servicelocator.SL;

public class WormFactory {
	private final Map map;
	
	public WormFactory(Map map) {
		this.map = map;
	}
	
	public Worm create(Hero hero, Worm.WormData d) {
		Worm e = new Worm(d, hero, new Vector2(map.getWidth(), map.getHeight()));
		
		SL.get(EntityManager.class).addDeferred(e);
		
		return e;
	}
}
