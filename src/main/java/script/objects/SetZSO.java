/*
 * Script step pairing an int z with a sid; both are required attributes.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class SetZSO extends ScriptObject {
	@Attribute
	public int z;

	@Attribute
	public long sid;
}
