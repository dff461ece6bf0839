/*
 * Script step carrying a single required name attribute read from XML.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class AddHUDLayoutSO extends ScriptObject {
	@Attribute
	public String name;
}
