/*
 * Script step holding a dialog id and the avatar's side, image and name as required attributes.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class DialogSO extends ScriptObject {
	@Attribute
	public String id;

	@Attribute
	public boolean avatarRight;

	@Attribute
	public String avatar;

	@Attribute
	public String avatarName;

	/**
	 * Boxed so that a missing attribute reads as null, not 0.
	 */
	@Attribute(required = false)
	public Float avatarScalefactor;
}
