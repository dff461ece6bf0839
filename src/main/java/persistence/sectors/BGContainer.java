/*
 * simple-xml root "background" that wraps an optional BG, so a sector's background can be read and
 * written as one object.
 */
package persistence.sectors;

import bg.BG;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "background")
public class BGContainer
{
	@Element(required = false)
	public BG bg;
	
	public BGContainer() {}
	
	public BGContainer(BG bg)
	{
		this.bg = bg;
	}
}
