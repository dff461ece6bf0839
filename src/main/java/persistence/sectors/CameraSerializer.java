/*
 * Captures attractors and pushers in a container when constructed, then writes it as c.xml into
 * the sector folder.
 */
package persistence.sectors;

import camera.Attractor;
import camera.Pusher;

import java.util.Collection;

public class CameraSerializer
{
	private final String folderName;
	private final CameraContainer cc;
	
	public CameraSerializer(String folderName, Collection<Attractor> attractors, Collection<Pusher> pushers)
	{
		this.folderName = folderName;
		// Snapshot taken now: collections changed after construction are not written.
		this.cc = new CameraContainer(attractors, pushers);
	}
	
	public void write(String absSectorPath)
	{
		SectorFiles.write(absSectorPath, folderName, "c.xml", cc, false);
	}
}
