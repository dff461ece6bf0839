/*
 * Creates the stored files for a new, empty sector at the given sector coordinates. It builds
 * default data and writes it all with one SectorSerializer call.
 */
package world;

import bg.BGGreen;

import camera.Attractor;
import camera.Pusher;

import entities.Entity;

import java.util.ArrayList;

import map.Block;
import map.Map;
import map.Tile;

import persistence.sectors.BGSerializer;
import persistence.sectors.CameraSerializer;
import persistence.sectors.EntitySerializer;
import persistence.sectors.MapSerializer;
import persistence.sectors.SectorSerializer;

import utils.ActionResolver;

public class WorldUtils {
	/** writes a 1x1 sector with an empty map, no entities, no camera data and a green background */
	public static void createEmptySector(int sx, int sy, ActionResolver ar) {
		World.SectorData sd = new World.SectorData(sx, sy, 1, 1);
		// All four serializers get this folder, so their output lands in the same sector location.
		String folder = sd.getFoldername();
		Tile[][] tiles = new Tile[Block.SIZE][Block.SIZE];
		// Fills a Block.SIZE square; each tile gets its own indices i and j as its first two
		// arguments and zero for every other value.
		for (int i = 0; i < Block.SIZE; i++)
			for (int j = 0; j < Block.SIZE; j++)
				tiles[i][j] = new Tile(i, j, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		// The map's XML writer comes from the ActionResolver, and serialize runs the entity, map,
		// camera and background serializers given here.
		new SectorSerializer(
				new EntitySerializer(folder, new ArrayList<Entity.EntityData>()),
				new MapSerializer(folder, new Map(sd, tiles, "", "", false), ar.createXMLWriter()),
				new CameraSerializer(folder, new ArrayList<Attractor>(), new ArrayList<Pusher>()),
				new BGSerializer(folder, new BGGreen())).serialize();
	}
}
