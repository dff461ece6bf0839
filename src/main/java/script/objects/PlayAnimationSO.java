/*
 * Script object naming an animation for a sid; both are required.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class PlayAnimationSO extends ScriptObject {
	@Attribute
	public long sid;

	@Attribute
	public String animation;
}
