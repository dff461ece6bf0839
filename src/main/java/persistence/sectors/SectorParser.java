/*
 * Loads one sector by running the map, entity, camera and background parsers on its folder and
 * gathering their results.
 */
package persistence.sectors;

import entities.Entity;

import java.util.List;

import map.Map;

import world.World;

public class SectorParser
{
	/**
	 * Plain result holder; the entity list, camera and background get empty defaults from their
	 * parsers when files are missing.
	 */
	public static class SectorParseResult
	{
		public Map m;
		public List<Entity.EntityData> ed;
		public CameraContainer cc;
		public BGContainer bgc;
	}
	
	private final MapParser mp;
	private final EntityParser ep;
	private final CameraParser cp;
	private final BGParser bp;
	
	public SectorParser(MapParser mp, EntityParser ep, CameraParser cp, BGParser bp)
	{
		this.mp = mp;
		this.ep = ep;
		this.cp = cp;
		this.bp = bp;
	}
	
	public SectorParseResult parse(World.SectorData sd)
	{
		final String folder = sd.getFoldername();
		final SectorParseResult r = new SectorParseResult();
		// The map parser holds state: read loads the folder, then createMap builds from it, so
		// these two calls must stay in this order.
		mp.read(folder);
		r.m = mp.createMap(sd);
		r.ed = ep.read(folder);
		r.cc = cp.read(folder);
		r.bgc = bp.read(folder);
		return r;
	}
}
