/*
 * Script step carrying one required long sid attribute read from XML.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class RemoveSO extends ScriptObject {
	@Attribute
	public long sid;
}
