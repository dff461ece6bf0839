/*
 * Script object carrying a single required enable flag as an XML attribute.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class HighlightSO extends ScriptObject {
	@Attribute
	public boolean enable;
}
