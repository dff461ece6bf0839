/*
 * Holds one snapshot of savegame state, and the Simple XML library maps it to XML in both
 * directions. On write, each annotated getter gives an element or attribute. On read, the library
 * calls the annotated constructor, matching each parameter's name to the getter with that name.
 * The constructor copies each incoming collection into its own list, so later changes to the
 * caller's sets, such as SaveManager's live data, do not reach the snapshot. Scalars are final, so
 * an instance never changes once built.
 */
package persistence.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;

/**
 * The temporary container for savegame data. Used for reading and writing.
 *
 */
public class SavegameContainer {

	// simpleframework xml static classes

	/**
	 * a static class to make serialisation of lists possible
	 * 
	 *
	 */
	public static class SIDContainer {
		/**
		 * Copies the ids into this object's own list; the "sids" parameter name must match the
		 * getter's annotation for reading to find this constructor.
		 */
		public SIDContainer(@ElementList(name = "sids") Collection<Long> sids) {
			this.sids.addAll(sids);
		}

		public SIDContainer() {
		}

		@ElementList(name = "sids")
		public Collection<Long> getSIDs() {
			return sids;
		}

		private final Collection<Long> sids = new ArrayList<Long>();
	}

	/**
	 * Getters return these lists themselves, not copies, so SaveManager.load reads the container's
	 * own data.
	 */
	private final Collection<VisitedSector> visitedSectors = new ArrayList<VisitedSector>();
	private final Map<String, SIDContainer> sidContainers = new HashMap<String, SIDContainer>();
	private final Collection<Integer> signs = new ArrayList<Integer>();
	private final Collection<String> finishedScripts = new ArrayList<String>();
	private final Collection<String> collectedItems = new ArrayList<String>();
	private final long spawnpoint;
	private final int spawnBX;
	private final int spawnBY;
	private final int collectedMoney;
	private final boolean boomerangFound;
	private final boolean umbrellaFound;

	/**
	 * Every parameter annotation repeats the name of a getter's annotation; a name that differs
	 * from its getter breaks reading for the whole file.
	 */
	public SavegameContainer(
			@ElementList(name = "visitedSectors", required = false) Collection<VisitedSector> vs,
			@ElementMap(name = "sidContainers", required = false) Map<String, SIDContainer> sidContainers,
			@ElementList(name = "signs") Collection<Integer> signs,
			@Attribute(name = "spawnpoint") long spawnpoint,
			@Attribute(name = "spawnBX") int spawnBX,
			@Attribute(name = "spawnBY") int spawnBY,
			@Attribute(name = "collectedMoney") int collectedMoney,
			@Attribute(name = "boomerangFound") boolean boomerangFound,
			@Attribute(name = "umbrellaFound") boolean umbrellaFound, @ElementList(name = "finishedScripts") Collection<String> finishedScripts, @ElementList(name = "collectedItems") Collection<String> collectedItems) {

		// An absent optional element arrives as null and leaves the list empty, so loops over the
		// getters simply do nothing.
		if (vs != null)
			visitedSectors.addAll(vs);
		if (sidContainers != null)
			this.sidContainers.putAll(sidContainers);
		if (signs != null)
			this.signs.addAll(signs);
		if (finishedScripts != null)
			this.finishedScripts.addAll(finishedScripts);
		if (collectedItems != null)
			this.collectedItems.addAll(collectedItems);

		this.spawnpoint = spawnpoint;
		this.spawnBX = spawnBX;
		this.spawnBY = spawnBY;
		this.collectedMoney = collectedMoney;
		this.boomerangFound = boomerangFound;
		this.umbrellaFound = umbrellaFound;
	}

	/**
	 * All zeros here mean SaveManager.hasSpawnpoint reports no spawn, since spawnpoint 0, spawnBX
	 * 0 and spawnBY 0 together read as unset.
	 */
	public SavegameContainer() {
		spawnpoint = 0;
		spawnBX = 0;
		spawnBY = 0;
		collectedMoney = 0;
		umbrellaFound = false;
		boomerangFound = false;
	}

	@ElementList(name = "visitedSectors", required = false)
	public Collection<VisitedSector> getVisitedSectors() {
		return visitedSectors;
	}

	@ElementMap(name = "sidContainers", required = false)
	public Map<String, SIDContainer> getSIDContainers() {
		return sidContainers;
	}

	@ElementList(name = "signs")
	public Collection<Integer> getSigns() {
		return signs;
	}

	@Attribute(name = "spawnpoint")
	public long getSpawnpoint() {
		return spawnpoint;
	}

	@Attribute(name = "spawnBX")
	public int getSpawnBX() {
		return spawnBX;
	}

	@Attribute(name = "spawnBY")
	public int getSpawnBY() {
		return spawnBY;
	}
	
	@Attribute(name = "collectedMoney")
	public int getCollectedMoney() {
		return collectedMoney;
	}
	
	@ElementList(name = "finishedScripts")
	public Collection<String> getFinishedScripts() {
		return finishedScripts;
	}
	
	/**
	 * The getter's name differs, but the element name "collectedItems" is what must match the
	 * constructor parameter.
	 */
	@ElementList(name = "collectedItems")
	public Collection<String> getItems() {
		return collectedItems;
	}

	@Attribute(name = "boomerangFound")
	public boolean isBoomerangFound() {
		return boomerangFound;
	}

	@Attribute(name = "umbrellaFound")
	public boolean isUmbrellaFound() {
		return umbrellaFound;
	}
}
