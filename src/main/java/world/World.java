/*
 * Builds a static grid of sectors, each a rectangle of cells named by a folder that encodes its
 * position and size. generate lists the sectors, either by scanning the sectors folder or from a
 * stored list file. It then reads each sector's entities and map info and registers the sector
 * under every cell it covers, in a nested map keyed by x and then y. removeEmptySectors drops
 * sectors with no entities from the list and the map and deletes their folders.
 */
package world;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import debug.DSM;

import entities.Beamer.BeamerData;
import entities.BeamerConsole.BeamerConsoleData;
import entities.Diamond.DiamondData;
import entities.Entity.EntityData;
import entities.SkyElevatorBasket.SkyElevatorBasketData;
import entities.SkyElevatorMain.SkyElevatorMainData;
import entities.spawn.SectorChanger.SectorChangerData;
import entities.spawn.SectorLeaver.SectorLeaverData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import persistence.sectors.EntityParser;
import persistence.sectors.MapInfoParser;
import persistence.sectors.MapInfoParser.MapInfo;

import utils.ActionResolver;
import utils.FileUtils;

public class World {
	public static class SectorData {
		public final int x, y, w, h;
		public final List<SectorChangerData> sectorChangers = new LinkedList<SectorChangerData>();
		public final List<SectorLeaverData> sectorLeavers = new LinkedList<SectorLeaverData>();
		public final List<DiamondData> diamonds = new LinkedList<DiamondData>();
		public BeamerConsoleData beamerConsole;
		public BeamerData beamer;
		public SkyElevatorMainData skyElevatorMainData;
		public SkyElevatorBasketData skyElevatorBasketData;
		/**
		 * Counts every parsed entity, including types that get no field here.
		 */
		public int numEntities;
		public MapInfo mapInfo;
		public SectorData(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
		
		public String getFoldername() {
			// x and y are padded to three digits: x 5, y 12, w 2, h 1 gives "s005_012_2_1".
			return "s"+String.format("%03d", x)+"_"+String.format("%03d", y)+"_"+w+"_"+h;
		}
	}
	
	private static List<SectorData> sectors = new LinkedList<SectorData>();
	private static Map<Integer, Map<Integer, SectorData>> sectorMap = new HashMap<Integer, Map<Integer,SectorData>>();
	
	public static void generate(ActionResolver ar) {
		
		sectorMap.clear();
		sectors.clear();
		// && binds tighter than ||, so the folder scan always runs on Android and runs on desktop
		// only when external loading is on; otherwise the list file is read.
		if(DSM.isLoadExternalFile() && Gdx.app.getType() == ApplicationType.Desktop || Gdx.app.getType() == ApplicationType.Android) {
			FileHandle fh = FileUtils.internal("sectors/");
			for(FileHandle f : fh.list()) {
				if(f.isDirectory()) {
					String n = f.name();
					// Drops the leading letter and splits the rest, so "s005_012_2_1" gives 5, 12,
					// 2, 1; folders that do not split into exactly four parts are skipped.
					n = n.substring(1);
					String[] ex = n.split("_");
					if(ex.length == 4) {
						int x = Integer.valueOf(ex[0]);
						int y = Integer.valueOf(ex[1]);
						int w = Integer.valueOf(ex[2]);
						int h = Integer.valueOf(ex[3]);
						SectorData sd = new SectorData(x, y, w, h);
						sectors.add(sd);
					}
				}
			}
			if(Gdx.app.getType() == ApplicationType.Desktop) {
				// On desktop the scanned names are written one per line to the list file that the
				// else branch reads.
				String out = "";
				for(SectorData sd : sectors) {
					out += sd.getFoldername();
					out += "\n";
				}
				FileHandle outFH = Gdx.files.absolute(DSM.getAbsoluteSectorPath()+"/sectors");
				outFH.writeString(out, false);
			}
		}else{
			FileHandle inFH = Gdx.files.internal("sectors/sectors");
			String in = inFH.readString();
			String[] sectorStrings = in.split("\n");
			for(String s : sectorStrings) {
				String n = s.substring(1);
				String[] ex = n.split("_");
				int x = Integer.valueOf(ex[0]);
				int y = Integer.valueOf(ex[1]);
				int w = Integer.valueOf(ex[2]);
				int h = Integer.valueOf(ex[3]);
				sectors.add(new SectorData(x, y, w, h));
			}
		}
		
		for(SectorData sd : sectors) {
			EntityParser ep = new EntityParser();
			List<EntityData> led = ep.read(sd.getFoldername());
			for(EntityData ed : led) {
				// The list fields collect every entity of their type; for the single fields, a
				// later entity of the same type replaces an earlier one.
				if(ed instanceof SectorChangerData) sd.sectorChangers.add((SectorChangerData) ed);
				else if(ed instanceof SectorLeaverData) sd.sectorLeavers.add((SectorLeaverData)ed);
				else if(ed instanceof DiamondData) sd.diamonds.add((DiamondData)ed);
				else if(ed instanceof BeamerConsoleData) sd.beamerConsole = (BeamerConsoleData)ed;
				else if(ed instanceof BeamerData) sd.beamer = (BeamerData)ed;
				else if(ed instanceof SkyElevatorMainData) sd.skyElevatorMainData = (SkyElevatorMainData)ed;
				else if(ed instanceof SkyElevatorBasketData) sd.skyElevatorBasketData = (SkyElevatorBasketData)ed;
			}
			MapInfoParser mp = new MapInfoParser(ar.createXMLReader());
			mp.read(sd.getFoldername());
			sd.mapInfo = mp.getInfo();
			sd.numEntities = led.size();
			// A sector with w 2 and h 1 at (5, 12) fills cells (5, 12) and (6, 12); a cell that is
			// already taken is printed before the assertion.
			for(int i = sd.x; i < sd.x+sd.w;i++) {
				for(int j = sd.y; j < sd.y+sd.h;j++) {
					if(!sectorMap.containsKey(i)) sectorMap.put(i, new HashMap<Integer, SectorData>());
					if(sectorMap.get(i).containsKey(j)) System.out.println(i + " " + j);
					assert(!sectorMap.get(i).containsKey(j));
					sectorMap.get(i).put(j, sd);
				}
			}
		}
	}
	
	public static SectorData getSectorData(int x, int y) {
		// Check sectorExists first: an unknown x makes the inner lookup throw even with assertions
		// off.
		assert(sectorMap.containsKey(x));
		assert(sectorMap.get(x).containsKey(y));
		assert(sectorMap.get(x).get(y) != null);
		return sectorMap.get(x).get(y);
	}
	
	public static boolean sectorExists(int x, int y) {
		if(sectorMap.containsKey(x)
				&& sectorMap.get(x).containsKey(y)
					&& sectorMap.get(x).get(y) != null
						) {
			return true;
		}else{
			return false;
		}
	}
	
	public static List<SectorData> getSectorList() {
		return sectors;
	}

	public static void removeEmptySectors() {
		Iterator<SectorData> it = sectors.iterator();
		while(it.hasNext()) {
			SectorData sd = it.next();
			if(sd.numEntities == 0) {
				// Removing through the iterator keeps the loop valid; the folder name is appended
				// directly to the sector path.
				it.remove();
				for(int x = sd.x; x < sd.x+sd.w;x++) {
					for(int y = sd.y; y < sd.y+sd.h;y++) {
						sectorMap.get(x).remove(y);
					}
				}
				Gdx.files.absolute(DSM.getAbsoluteSectorPath()+sd.getFoldername()).deleteDirectory();
			}
		}
		
	}
}
