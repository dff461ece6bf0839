/*
 * simple-xml root "camera" that holds a sector's attractor and pusher lists; either list may be
 * missing from the file and then stays empty.
 */
package persistence.sectors;

import camera.Attractor;
import camera.Pusher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "camera")
public class CameraContainer
{
	@ElementList(required = false)
	private List<Attractor> attractors = new ArrayList<Attractor>();
	@ElementList(required = false)
	private List<Pusher> pushers = new ArrayList<Pusher>();
	
	public CameraContainer() {}
	
	/**
	 * Copies the elements into this container's own lists, so later adds or removes on the
	 * caller's collections are not saved.
	 */
	public CameraContainer(Collection<Attractor> attractors, Collection<Pusher> pushers)
	{
		this.attractors.addAll(attractors);
		this.pushers.addAll(pushers);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public Collection<Attractor> getAttractors()
	{
		return attractors;
	}
	
	public Collection<Pusher> getPushers()
	{
		return pushers;
	}
}
