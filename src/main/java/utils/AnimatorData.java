/*
 * simple-xml record of one named animation cut from an image, read from an animation element; all
 * nine attributes are required, so a missing one fails the read.
 */
package utils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "animation")
public class AnimatorData {
	@Attribute
	public String name;
	@Attribute
	public String imageFilename;
	@Attribute
	public int numFrames;
	@Attribute
	public float frameTime;
	@Attribute
	public boolean repeat;
	@Attribute
	public int width;
	@Attribute
	public int height;
	@Attribute
	public int offsetX;
	@Attribute
	public int offsetY;
}
