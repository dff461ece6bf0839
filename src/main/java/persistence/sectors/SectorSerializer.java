/*
 * Writes the current sector to the debug absolute sector directory by calling the map, entity,
 * camera and background serializers in that order; only the map write gets the extra true flag.
 */
package persistence.sectors;

import debug.DSM;

public class SectorSerializer
{
	private final EntitySerializer es;
	private final MapSerializer ms;
	private final CameraSerializer cs;
	private final BGSerializer bs;
	
	public SectorSerializer(EntitySerializer es, MapSerializer ms, CameraSerializer cs, BGSerializer bs)
	{
		this.es = es;
		this.ms = ms;
		this.cs = cs;
		this.bs = bs;
	}
	
	public void serialize()
	{
		ms.write(DSM.getAbsoluteSectorPath(), true);
		es.write(DSM.getAbsoluteSectorPath());
		cs.write(DSM.getAbsoluteSectorPath());
		bs.write(DSM.getAbsoluteSectorPath());
	}
}
