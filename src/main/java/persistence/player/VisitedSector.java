/*
 * Records one visited sector's x and y, read and written as XML attributes through the annotated
 * constructor.
 */
package persistence.player;

import org.simpleframework.xml.Attribute;

public class VisitedSector {
	@Attribute
	public final int x;
	@Attribute
	public final int y;

	public VisitedSector(@Attribute(name = "x") int x, @Attribute(name = "y") int y) {
		this.x = x;
		this.y = y;
	}
}
