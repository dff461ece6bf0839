/*
 * Writes a 3×2 tile map, together with its initial script, music and dark flag, to a sector
 * folder. It then reads the map back with MapParser and compares every tile layer, and reads the
 * map info with MapInfoParser. A Simulator and a RailManager are registered with the service
 * locator before any map is built, and the locator is cleared at the end so later tests start
 * empty.
 */
package persistence.sectors;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.physics.box2d.Box2D;

import debug.DSM;

import map.Map;
import map.Tile;

import org.junit.jupiter.api.Test;

import physics.Simulator;

import rail.RailManager;

import servicelocator.SL;

import world.World;

import xml.java.JavaXMLReader;
import xml.java.JavaXMLWriter;

class MapFilesTest extends SectorTestEnv {
	@Test
	void mapRoundTripThroughMapParserAndMapInfoParser() {
		// Box2D's native library has to be loaded before the Simulator is constructed.
		Box2D.init();
		SL.clear();
		SL.register(Simulator.class, new Simulator());
		SL.register(RailManager.class, new RailManager());
		// a floor with a step on the right; every other layer differs per tile
		final Tile[][] tiles = new Tile[3][2];
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 2; y++) {
				tiles[x][y] = new Tile(x, y, y == 0 || x == 2 ? 1 : 0, 0, 2 + y, x == 0 && y == 1 ? 1 : 0, y == 0 ? x : 0, 0, y == 0 ? 4 : 0, 0, x + 3 * y);
				// Only tile (1,1) gets stone 1. The value is set on the field after construction,
				// and every other tile has stone 0.
				tiles[x][y].stone = x == 1 && y == 1 ? 1 : 0;
			}
		final World.SectorData sd = new World.SectorData(5, 6, 1, 1);
		new MapSerializer(sd.getFoldername(), new Map(sd, tiles, "intro", "green", true), new JavaXMLWriter()).write(DSM.getAbsoluteSectorPath(), true);

		final MapParser mp = new MapParser(new JavaXMLReader(null));
		// read has to come before createMap, which builds the Map for the given sector data from
		// what read loaded.
		mp.read(sd.getFoldername());
		final Map m = mp.createMap(sd);
		assertEquals("intro", m.initialScript);
		assertEquals("green", m.music);
		assertTrue(m.dark);
		assertEquals(3, m.getWidth());
		assertEquals(2, m.getHeight());
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 2; y++) {
				final Tile a = tiles[x][y], b = m.tiles[x][y];
				assertArrayEquals(new int[] { a.solid, a.stone, a.tileset, a.variation, a.backdrop1, a.backdrop2, a.backdrop3, a.backdrop4 },
						new int[] { b.solid, b.stone, b.tileset, b.variation, b.backdrop1, b.backdrop2, b.backdrop3, b.backdrop4 }, x + "," + y);
			}

		final MapInfoParser ip = new MapInfoParser(new JavaXMLReader(null));
		ip.read(sd.getFoldername());
		assertEquals(2, ip.getInfo().tileset);
		// Clearing the locator means the Simulator and RailManager registered here do not leak
		// into other tests.
		SL.clear();
	}
}
