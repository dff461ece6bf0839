/*
 * Owns every live entity in a list kept sorted by Z, plus a map from SID to entity. New entities
 * are queued with addDeferred and only join the list and map on tick, which then re-sorts; get
 * also calls tick first. update runs each entity once per frame and removes entities that report
 * dead or were marked with destroy_, re-sorting if any entity asks for it. draw and drawFront draw
 * only representations whose visual area overlaps the camera. extractData turns the list into
 * serialisable data.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import entities.trigger.Connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import utils.MySpriteBatch;
import utils.VisualArea;

public class EntityManager {
	public void addDeferred(Entity<?> e) {
		deferred.add(e);
	}

	public void destroy_(Entity<?> e) {
		toDestroy.add(e);
	}

	/**
	 * Removes the entity from both the list and the SID map, so the two stay consistent.
	 */
	private void destroy(Entity<?> e, boolean silent) {
		e.destroy(silent);
		entities.remove(e);
		IDMap.remove(e.getSID());
	}

	/**
	 * get runs tick first, so an entity still waiting in the deferred queue can be found and
	 * destroyed here.
	 */
	public void destroy_(long sid, boolean silent) {
		Entity<?> e = get(sid);
		if (e != null)
			destroy(e, silent);
	}

	/**
	 * Finds the entity nearest to the point and destroys it silently only if it lies closer than
	 * 1. Example: entities at distances 0.4 and 0.7 mean the one at 0.4 goes; if the nearest is at
	 * 1.2, nothing is destroyed.
	 */
	public void destroyAt_(Vector2 SICoords) {
		Iterator<Entity<?>> it = entities.iterator();

		Entity<?> best = null;
		float dist = 99999;
		while (it.hasNext()) {
			Entity<?> e = it.next();
			if (best == null && SICoords.dst(e.getPosition().x, e.getPosition().y) < 1) {
				best = e;
				dist = SICoords.dst(e.getPosition().x, e.getPosition().y);
				continue;
			}
			if (SICoords.dst(e.getPosition().x, e.getPosition().y) < dist) {
				best = e;
				dist = SICoords.dst(e.getPosition().x, e.getPosition().y);
			}
		}

		if (best != null && dist < 1)
			destroy(best, true);
	}

	/**
	 * Axis-aligned overlap test between an area centred on (x, y) and the camera view. The camera
	 * position is divided by 8 to put it on the same scale as the area and the camera size.
	 * Example: a 2x2 area at (10, 5) against a camera at pixel (80, 40) gives (10, 5), so they
	 * overlap.
	 */
	private boolean intersect(float x, float y, float sx, float sy, Vector3 cp, Vector2 cs) {
		if (x - sx / 2 > cp.x / 8 + cs.x / 2)
			return false;
		if (x + sx / 2 < cp.x / 8 - cs.x / 2)
			return false;
		if (y - sy / 2 > cp.y / 8 + cs.y / 2)
			return false;
		if (y + sy / 2 < cp.y / 8 - cs.y / 2)
			return false;
		return true;
	}

	public void draw(MySpriteBatch sb, float dTime, Camera c) {
		Vector2 cs = c.getSizeSI();
		Vector3 cp = c.getPosition();
		int l = entities.size();
		for (int i = 0; i < l; i++) {
			Entity<?> e = entities.get(i);
			Entity.Representation r = e.getRepresentation();
			if (r == null)
				continue;
			VisualArea va = r.getVisualArea();
			if (va == null || !intersect(va.getX(), va.getY(), va.getW(), va.getH(), cp, cs))
				continue;
			// A failing representation is only printed, so the rest of the entities still draw.
			// Representations update their animation only on frames where they are visible.
			try {
				r.update(dTime);
				r.draw(sb, c);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void drawFront(MySpriteBatch sb, Camera c) {
		Vector2 cs = c.getSizeSI();
		Vector3 cp = c.getPosition();

		int l = entities.size();
		for (int i = 0; i < l; i++) {
			Entity<?> e = entities.get(i);
			Entity.Representation r = e.getRepresentation();
			if (r == null)
				continue;
			VisualArea va = r.getVisualArea();
			if (va == null || !intersect(va.getX(), va.getY(), va.getW(), va.getH(), cp, cs))
				continue;
			r.drawFront(sb, c);
		}
	}

	public void move_(float dx, float dy) {
		for (Entity<?> e : entities) {
			e.move_(dx, dy);
		}
	}

	/**
	 * Moves only entities whose position lies inside the inclusive rectangle from (x, y) to (x +
	 * w, y + h).
	 */
	public void move_(int dx, int dy, int x, int y, int w, int h) {
		for (Entity<?> e : entities) {
			Vector2 p = e.getPosition();
			if (p.x < x || p.x > x + w || p.y < y || p.y > y + h)
				continue;
			e.move_(dx, dy);
		}
	}

	public void onResume() {
		for (Entity<?> entity : entities)
			entity.onResume();
	}

	/**
	 * Deferred entities are appended in queue order. The list is then sorted once, and only if
	 * something was added.
	 */
	public void tick() {
		int l = deferred.size();
		for (int i = 0; i < l; i++) {
			Entity<?> toAdd = deferred.get(i);
			entities.add(toAdd);
			IDMap.put(toAdd.getSID(), toAdd);
		}
		if (l > 0)
			Collections.sort(entities, comp);
		deferred.clear();
	}

	/**
	 * Orders entities by ascending Z. Ties are broken by hashCode, so entities with equal Z keep a
	 * consistent relative order. Example: Z 3 against Z 5 gives -2, so the first one is drawn
	 * earlier.
	 */
	public class EntityComparator implements Comparator<Entity<?>> {
		public int compare(Entity<?> e1, Entity<?> e2) {
			int r = e1.getZ() - e2.getZ();
			if (r == 0)
				return e1.hashCode() - e2.hashCode();
			return r;
		}
	}

	public void update(float ingameDTime) {
		boolean resortZ = false;
		int l = entities.size();
		for (int i = 0; i < l; i++) {
			Entity<?> e = entities.get(i);
			try {
				// destroy_ only marks an entity; the removal itself happens here on the next
				// update pass.
				if (e.isDead() || toDestroy.contains(e)) {
					destroy(e, false);
					// Removing at index i shifts the later entities left, so i and l are
					// decremented to revisit the same index.
					i--;
					l--;
				} else {
					e.update(ingameDTime);
					resortZ = resortZ || e.isRequestingResortZ();
				}
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} catch (AssertionError ex) {
				ex.printStackTrace();
			}
		}
		toDestroy.clear();
		if (resortZ)
			Collections.sort(entities, comp);
	}

	private final List<Entity<?>> entities = new ArrayList<Entity<?>>();
	private final HashMap<Long, Entity<?>> IDMap = new HashMap<Long, Entity<?>>();
	private final List<Entity<?>> deferred = new ArrayList<Entity<?>>();
	private final Set<Entity<?>> toDestroy = new HashSet<Entity<?>>();
	private final EntityComparator comp = new EntityComparator();

	public void unload() {
		for (Iterator<Entity<?>> it = entities.iterator(); it.hasNext();) {
			Entity<?> e = it.next();
			e.destroy(true);
			it.remove();
		}
		IDMap.clear();
	}

	public List<Entity.EntityData> extractData() {
		List<Entity.EntityData> l = new ArrayList<Entity.EntityData>();
		// Connections are collected apart so they can be checked against the data of all other
		// entities and appended after it.
		List<Connection.ConnectionData> connections = new ArrayList<Connection.ConnectionData>();
		for (Entity<?> e : entities) {
			if (e instanceof Connection) {
				Connection.ConnectionData cd = (Connection.ConnectionData) e.getData();
				connections.add(cd);
			} else
				l.add(e.getData());
		}
		// Keep only connections whose both ends are still present.
		for (Connection.ConnectionData cd : connections) {
			if (l.contains(cd.getTriggerableData()) && l.contains(cd.getTriggerData()))
				l.add(cd);
		}
		return l;
	}

	/**
	 * Returns every entity closer than 1 to the point, unlike destroyAt_, which picks only the
	 * nearest one.
	 */
	public List<Entity<?>> getAt_(Vector2 curPos) {
		List<Entity<?>> l = new LinkedList<Entity<?>>();
		for (Entity<?> e : entities) {
			if (curPos.dst(e.getPosition().x, e.getPosition().y) < 1)
				l.add(e);
		}
		return l;
	}

	public Entity<?> get(long sid) {
		tick();
		return IDMap.get(sid);
	}

	@SuppressWarnings("unchecked")
	public <T extends Entity<?>> T getFirst(Class<T> c) {
		for (Entity<?> e : entities) {
			if (c.isInstance(e))
				return (T) e;
		}
		return null;
	}

	/**
	 * Returns the Z-sorted live list itself, not a copy.
	 */
	public List<Entity<?>> getAll_() {
		return entities;
	}
}
