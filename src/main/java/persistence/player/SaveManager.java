package persistence.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import debug.DSM;

import entities.Diamond;
import entities.Key.KeyData.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import persistence.player.SavegameContainer.SIDContainer;

import utils.ActionResolver;

/**
 * Static store of the player's progress for one slot. setup must run once before use; load
 * replaces the in-memory state from the slot file and save writes it back.
 */
public class SaveManager {

	/**
	 * The version is part of the filename, so changing it makes files written under the old number
	 * no longer found.
	 */
	private static final int SAVEGAME_VERSION = 1;

	/** create a hash key from a pair of chunk coordinates */
	private static int getSectorKey(int x, int y) {
		// Keys stay distinct only while y is in 0..999. Example: sector (3, 7) gives 3 * 1000 + 7
		// = 3007.
		return x * 1000 + y;
	}

	/**
	 * get the savegame filename for the given slot
	 * 
	 * @param slot
	 *            the slot id
	 * @return the filename
	 */
	private static String getSavegameFilename(int slot) {
		assert setUp;
		// Example: slot 2 gives "sg2_v1.xml".
		return "sg" + Integer.toString(slot) + "_v" + SAVEGAME_VERSION + ".xml";
	}

	private static int slot = -1;
	private static boolean setUp = false;
	private static ActionResolver ar;

	/**
	 * need to set up the SaveManager first to use it
	 * 
	 * @param s
	 *            the savegame slot to use
	 * @param ar
	 *            an actionresolver
	 */
	public static void setup(int s, ActionResolver ar) {
		// Only one setup is allowed. ar and slot are assigned before load because load reads both.
		assert !setUp;
		SaveManager.ar = ar;
		slot = s;
		setUp = true;
		load();
	}

	/**
	 * reload the savegame of the current slot
	 * 
	 */
	public static void reload() {
		assert setUp;
		load();
	}

	// SpawnPoint
	private static long spawnpoint = 0;
	private static int spawnBX = 0;
	private static int spawnBY = 0;

	// SIDS
	private static final Map<String, HashSet<Long>> sids = new HashMap<String, HashSet<Long>>();

	private static final Set<String> finishedScripts = new HashSet<String>();
	
	private static final Set<String> collectedItems = new HashSet<String>();

	// money
	private static int collectedMoney = 0;

	// signs
	private static final Set<Integer> signs = new HashSet<Integer>();

	// map data
	/**
	 * hashmap of all visited sectors for quicker checking
	 */
	private static final Map<Integer, VisitedSector> visitedSectorMap = new HashMap<Integer, VisitedSector>();
	/**
	 * all visited sectors for easy saving
	 */
	private static final List<VisitedSector> visitedSectors = new ArrayList<VisitedSector>();

	// boomerang and umbrella
	private static boolean boomerangFound;
	private static boolean umbrellaFound;

	/**
	 * The group for name must already exist, since sids.get returns null for an unknown group.
	 */
	private static <_Set extends Set<Long>> void remove(long sid, String name) {
		// always set up
		assert setUp;
		sids.get(name).remove(sid);
	}

	/**
	 * Groups are created on first use, and adding a sid that is already present changes nothing.
	 */
	private static <_Set extends Set<Long>> void add(long sid, String name) {
		// always set up
		assert setUp;
		if (!sids.containsKey(name))
			sids.put(name, new HashSet<Long>());
		if (sids.get(name).contains(sid))
			return;
		sids.get(name).add(sid);
	}

	private static void removeOne(String name) {
		// always set up
		assert setUp;
		assert sids.containsKey(name);
		assert !sids.get(name).isEmpty();

		// This removes an arbitrary element, because HashSet order is unspecified. Only the count
		// of the group matters to callers.
		sids.get(name).remove(sids.get(name).iterator().next());
	}

	/**
	 * A group that was never created counts as zero.
	 */
	private static int getNum(String name) {
		// always set up
		assert setUp;
		if (!sids.containsKey(name))
			return 0;
		return sids.get(name).size();
	}

	// if set contains id
	private static <_Entity> boolean isEnabled(long sid, String name) {
		// always set up
		assert setUp;
		if (!sids.containsKey(name))
			return false;
		return sids.get(name).contains(sid);
	}

	// add beamer to savegame
	public static void addEnabledBeamer(long sid) {
		add(sid, "beamers");
	}

	// add sign gate to savegame
	public static void addOpenedSignGate(long sid) {
		add(sid, "signGates");
	}

	// add sliver gate to savegame
	public static void addOpenedSliverGate(long sid) {
		add(sid, "sliverGates");
	}
	
	// add collected item
	public static void addCollectedItem(String id){
		collectedItems.add(id);
	}
	
	// remove collected item
		public static void removeCollectedItem(String id){
			collectedItems.remove(id);
		}

	// check if a gate of type can be opened
	public static boolean canOpenKeyGate(Type type) {
		// Each key type has its own group, named "keys" followed by the type's string form.
		if (getNum("keys" + type.toString()) > 0)
			return true;
		return false;
	}

	/**
	 * Callers must check canOpenKeyGate first, because removeOne asserts that at least one key of
	 * this type is held.
	 */
	public static void addOpenedKeyGateAndRemoveKey(long keyGateSid, Type type) {
		add(keyGateSid, "keyGates");
		removeOne("keys" + type.toString());
	}

	// add diamond to savegame
	public static void addCollectedDiamond(Diamond d) {
		add(d.getSID(), "diamonds");
		// Money is added on every call, even when the sid is already recorded, so this must be
		// called once per diamond.
		collectedMoney += d.getMoneyWorth();
	}

	// add key to savegame
	public static void addCollectedKey(long sid, Type type) {
		add(sid, "keys" + type.toString());
	}

	// add sign to savegame
	public static void addCollectedSign(int index) {
		signs.add(index);
	}

	public static void setBoomerangFound(boolean found) {
		boomerangFound = found;
	}

	public static void setUmbrellaFound(boolean found) {
		umbrellaFound = found;
	}

	public static void addFinishedScript(String name) {
		finishedScripts.add(name);
	}

	// check if beamer is enabled
	public static boolean isBeamerEnabled(long sid) {
		// The debug flag makes every beamer count as enabled without changing the saved data.
		if (isEnabled(sid, "beamers") || DSM.enableAllBeamers())
			return true;
		return false;
	}

	// check if diamond is collected
	public static boolean isDiamondCollected(long sid) {
		return isEnabled(sid, "diamonds");
	}
	
	//check if item is collected
	public static boolean isItemCollected(String id){
		return collectedItems.contains(id);
	}

	// check if key is collected
	public static boolean isKeyCollected(long sid, Type type) {
		return isEnabled(sid, "keys" + type.toString());
	}

	public static boolean isSignCollected(int index) {
		return signs.contains(index);
	}

	// check if key gate is opened
	public static boolean isKeyGateOpened(long sid) {
		return isEnabled(sid, "keyGates");
	}

	// check if sign gate is opened
	public static boolean isSignGateOpened(long sid) {
		return isEnabled(sid, "signGates");
	}

	// check if sliver gate is opened
	public static boolean isSliverGateOpened(long sid) {
		return isEnabled(sid, "sliverGates");
	}

	// check if arbitrary sid exists
	public static boolean checkSID(long sid, String group) {
		// group is one of the internal group names, such as "beamers", "diamonds", "keyGates", or
		// "keys" plus a key type.
		return isEnabled(sid, group);
	}

	public static boolean isScriptFinished(String name) {
		return finishedScripts.contains(name);
	}

	// check if found
	public static boolean isBoomerangFound() {
		assert setUp;
		return boomerangFound;
	}

	// check if found
	public static boolean isUmbrellaFound() {
		assert setUp;
		return umbrellaFound;
	}

	// get num keys
	public static int getNumKeys(Type type) {
		return getNum("keys" + type.toString());
	}

	// get money
	public static int getMoney() {
		assert setUp;
		return collectedMoney;
	}

	// add sector to visited list
	public static void addVisitedSector(int x, int y) {
		assert setUp;
		final int key = getSectorKey(x, y);
		// The list and the map are kept in step. The list keeps insertion order for saving, the
		// map gives fast lookup, and a duplicate sector is ignored.
		if (visitedSectorMap.containsKey(key))
			return;
		final VisitedSector vs = new VisitedSector(x, y);
		visitedSectors.add(vs);
		visitedSectorMap.put(key, vs);
	}

	public static boolean isSectorVisited(int x, int y) {
		assert setUp;
		return visitedSectorMap.containsKey(getSectorKey(x, y));
	}

	public static void setSpawn(int x, int y, long sp) {
		spawnBX = x;
		spawnBY = y;
		spawnpoint = sp;
	}

	public static boolean hasSpawnpoint() {
		assert setUp;
		// An all-zero spawn reads as "no spawnpoint", so a real spawn with id 0 in sector (0, 0)
		// cannot be told apart from none.
		if (spawnpoint == 0 && spawnBX == 0 && spawnBY == 0)
			return false;
		return true;
	}

	public static long getSpawnpoint() {
		assert setUp;
		return spawnpoint;
	}

	public static int getSpawnSX() {
		return spawnBX;
	}

	public static int getSpawnSY() {
		return spawnBY;
	}

	public static Set<Integer> getCollectedSigns() {
		assert setUp;
		return signs;
	}
	
	public static Set<String> getCollectedItems() {
		assert setUp;
		return collectedItems;
	}

	public static void load() {
		// always set up
		assert setUp;

		// clear old data
		visitedSectorMap.clear();
		// Only the collections are cleared. Spawn, money and the boomerang and umbrella flags keep
		// their previous values when loading is disabled.
		visitedSectors.clear();
		sids.clear();
		signs.clear();
		finishedScripts.clear();
		collectedItems.clear();

		// Visited sectors go through addVisitedSector so that both the list and the map are
		// rebuilt and duplicates in the file are dropped.
		if (!DSM.isDisableLoading()) {
			// new parser
			SavegameParser sp = new SavegameParser();

			// read container
			SavegameContainer sc = sp.read(ar.getExternalPrefix()
					+ getSavegameFilename(slot));

			// copy visited sectors
			for (VisitedSector vs : sc.getVisitedSectors())
				addVisitedSector(vs.x, vs.y);

			// copy sids
			Map<String, SIDContainer> tmp = sc.getSIDContainers();
			// Each group is copied into a fresh HashSet, which also collapses any duplicate sids
			// read from the file.
			for (Map.Entry<String, SIDContainer> t : tmp.entrySet())
				sids.put(t.getKey(), new HashSet<Long>(t.getValue().getSIDs()));

			// set signs
			signs.addAll(sc.getSigns());

			// set items
			collectedItems.addAll(sc.getItems());
			
			// set finished scripts
			finishedScripts.addAll(sc.getFinishedScripts());

			// set spawnpoint
			spawnpoint = sc.getSpawnpoint();
			spawnBX = sc.getSpawnBX();
			spawnBY = sc.getSpawnBY();

			// set boomerang/umbrella
			boomerangFound = sc.isBoomerangFound();
			umbrellaFound = sc.isUmbrellaFound();

			// set collected money
			collectedMoney = sc.getCollectedMoney();
		}
	}

	public static void save() {
		// always set up
		assert setUp;

		if (!DSM.isDisableSaving()) {
			// copy sids
			Map<String, SIDContainer> tmp = new HashMap<String, SIDContainer>();
			// Each set is wrapped in an SIDContainer, which is the list form the XML serializer
			// writes.
			for (Map.Entry<String, HashSet<Long>> s : sids.entrySet())
				tmp.put(s.getKey(), new SIDContainer(s.getValue()));

			// get new container
			SavegameContainer sc = new SavegameContainer(visitedSectors, tmp,
					signs, spawnpoint, spawnBX, spawnBY, collectedMoney,
					boomerangFound, umbrellaFound, finishedScripts, collectedItems);

			// get serializer & write
			SavegameSerializer ss = new SavegameSerializer(
					getSavegameFilename(slot), sc);
			// No separator is inserted between the prefix and the filename here.
			ss.write(ar.getExternalPrefix());
		}
	}

	/**
	 * The parameters shadow the fields, so this checks the given slot rather than the current one.
	 * A missing path or a directory counts as empty.
	 */
	public static boolean slotEmpty(int slot, ActionResolver ar) {
		// always set up
		assert setUp;

		// Unlike load and save, this inserts a "/" between the prefix and the filename.
		final String file = ar.getExternalPrefix() + "/"
				+ getSavegameFilename(slot);

		final FileHandle fileHandle = Gdx.files.external(file);
		if (!fileHandle.exists() || fileHandle.isDirectory())
			return true;
		return false;
	}

	public static void deleteSlot(int slot, ActionResolver ar) {
		// always set up
		assert setUp;

		final String file = ar.getExternalPrefix() + "/"
				+ getSavegameFilename(slot);

		final FileHandle fileHandle = Gdx.files.external(file);
		// Only the file is deleted. The in-memory state stays as it is until the next load.
		fileHandle.delete();
	}
}
