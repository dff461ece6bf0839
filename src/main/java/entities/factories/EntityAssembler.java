package entities.factories;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import entities.Entity;
import entities.EntityManager;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnpointManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rail.RailManager;

import script.IScriptable;
import script.ScriptManager;

import servicelocator.SL;

/**
 * Builds entities from their data objects by naming convention: XData yields X. If a class
 * XFactory exists in entities.factories, its create(XData) is used. Otherwise X is constructed
 * directly and registered with the relevant managers.
 */
public class EntityAssembler {
	private final Map<String, Object> factories = new HashMap<>();
	
	/**
	 * Factories are keyed by simple class name, so an injected instance takes the place of the
	 * auto-created one. That is how factories without a no-arg constructor must be supplied.
	 */
	public void injectFactory(Object factory) {
		String factoryName = extractClassName(factory);
		factories.put(factoryName, factory);
	}
	
	/**
	 * Strips the package and any outer class: "entities.Item$ItemData" becomes "ItemData".
	 */
	private String extractClassName(Object o) {
		String[] tmp = o.getClass().getName().split("\\.");
		tmp = tmp[tmp.length-1].split("\\$");
		return tmp[tmp.length-1];
	}
	
	public Entity<?> assemble(Entity.EntityData ed) {
		Class<?> dataClass = ed.getClass();

		// Find the entity associated with this data object
		String dataClassName = extractClassName(ed);
		// "WaspStingData" becomes "WaspSting". A data class name without "Data" makes substring
		// throw, and that exception is not caught below.
		String className = dataClassName.substring(0, dataClassName.lastIndexOf("Data"));

		try {
			// first of all check if a factory exists
			String factoryClassName = className + "Factory";
			Class<?> factoryClass;
			try {
				factoryClass = Class.forName("entities.factories." + factoryClassName);
			} catch (ClassNotFoundException e) {
				// no factory class... just skip this one
				factoryClass = null;
			}
			if (factoryClass != null) {
				// factory exists, use that
				if (!factories.containsKey(factoryClassName)) {
					// A factory not injected beforehand is created once through its no-arg
					// constructor and then reused.
					Constructor<?> constructor = factoryClass.getConstructor();
					
					Object factoryInstance = constructor.newInstance();
					factories.put(factoryClassName, factoryInstance);
				}
				
				Object factory = factories.get(factoryClassName);
				
				// create must take exactly the data's runtime class as its only parameter.
				Method createMethod = factoryClass.getMethod("create", dataClass);
				
				Object result = createMethod.invoke(factory, ed);

				// On the factory path nothing is registered here; the factory does its own
				// registration.
				return (Entity<?>)result;
			} else {
				// no factory: look up the entity class in the entity packages
				Class<?> entityClass = createEntityClassObject(className);
	
				// Create a new instance
				Constructor<?> constructor = (Constructor<?>)entityClass.getConstructor(dataClass);
				
				Object entity = constructor.newInstance(ed);
				
				
				// add to entity manager
				SL.get(EntityManager.class).addDeferred((Entity<?>)entity);
				
				// add as spawnpoint if it is one
				if (entity instanceof ISpawnpoint) {
					SL.get(SpawnpointManager.class).addSpawnpoint((ISpawnpoint)entity);
				}
				
				// add as script if it is one
				if (entity instanceof IScriptable) {
					SL.get(ScriptManager.class).addScriptable((IScriptable)entity);
				}
				
				// register its attractors with the camera
				if (entity instanceof IAttractingEntity) {
					IAttractingEntity ae = (IAttractingEntity)entity;
					for (IAttractor a : ae.getAttractors()) {
						SL.get(Camera.class).registerAttractor(a);
					}
				}
				

				// Rail candidates are only collected while the rail manager is not hardened.
				// createRCs is tried only if there is no createRC. Every element of its list must
				// be a RailCandidate, or the cast throws.
				if (!SL.get(RailManager.class).isHardened()) {
					try {
						// if it has a method "createRC"
						Method createRCMethod = entityClass.getMethod("createRC");
						// get the value
						Object ret = createRCMethod.invoke(entity);
						
						// if a candidate was returned add to the rail manager
						if (ret instanceof RailManager.RailCandidate) {
							SL.get(RailManager.class).addCandidate((RailManager.RailCandidate)ret);
						}
					} catch (NoSuchMethodException e) {
						// no rail candidate method, check for rc collection
						try {
							// if it has a method "createRCs"
							Method createRCMethod = entityClass.getMethod("createRCs");
							// get the value
							Object ret = createRCMethod.invoke(entity);
							
							// if a rail candidate list was returned add all to the rail manager
							if (ret instanceof List) {
								List<?> rcs = (List<?>)ret;
								for (Object rc : rcs) {
									SL.get(RailManager.class).addCandidate((RailManager.RailCandidate)rc);
								}
							}
						} catch (NoSuchMethodException e2) {}
					}
				}
				

				return (Entity<?>)entity;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	private Class<?> createEntityClassObject(String className) {
		Class<?> entityClass = null;
		
		// On desktop, Package.getPackages lists only packages the class loader has defined so far.
		Package[] packages = Package.getPackages();
		String[] packageNames = new String[packages.length];
		for (int i = 0; i < packages.length; ++i) {
			packageNames[i] = packages[i].getName();
		}
		
		// Elsewhere a fixed list is searched, so new entity packages must be added to it.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
			packageNames = new String[]{
					"entities", 
					"entities.deco",
					"entities.chunks",
					"entities.boss.heli",
					"entities.boss.dummyShield",
					"entities.advancedWalker",
					"entities.dummies",
					"entities.enemies",
					"entities.factories",
					"entities.fluids",
					"entities.hero",
					"entities.minigame",
					"entities.spawn",
					"entities.trigger",
					"entities.wind",
					"entities.worm",
					"entities.npcs",
			};
		}

		// find the class
		for (String packageName : packageNames) {
			if (!packageName.startsWith("entities"))
				continue;

			try {
				// The first package in array order that holds the name wins.
				entityClass = Class.forName(packageName + "." + className);
				break;
			} catch (ClassNotFoundException e) {}
		}

		// A missing class is thrown as a RuntimeException, which assemble does not catch.
		if (entityClass == null)
			throw new RuntimeException("Class " + className + " not found!");
		
		return entityClass;
	}
}
